/*
 * Fills the injectable presenter fields of a TurnaroundDetailsFragment from three javax.inject
 * providers held since construction. injectMembers takes one value from each provider in turn. The
 * user and business presenters are handed to static helpers of TrmLoggedFragment_MembersInjector
 * and AbstractTurnaroundFragment_MembersInjector, and the device presenter is written here by
 * injectMDevicePresenter.
 */
package com.dravelin.agoa.ui.fragments.turnaround.details;

import com.dravelin.agoa.core.TrmLoggedFragment_MembersInjector;
import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.DevicePresenter;
import com.dravelin.agoa.presenters.UserPresenter;
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TurnaroundDetailsFragment_MembersInjector implements MembersInjector<TurnaroundDetailsFragment> {
  // The providers are stored rather than their values, so each injectMembers call asks them again;
  // whether that yields a shared or a new presenter depends on how each provider is bound.
  private final Provider<UserPresenter> mUserPresenterProvider;

  private final Provider<BusinessPresenter> mBusinessPresenterProvider;

  private final Provider<DevicePresenter> mDevicePresenterProvider;

  public TurnaroundDetailsFragment_MembersInjector(Provider<UserPresenter> mUserPresenterProvider,
      Provider<BusinessPresenter> mBusinessPresenterProvider,
      Provider<DevicePresenter> mDevicePresenterProvider) {
    this.mUserPresenterProvider = mUserPresenterProvider;
    this.mBusinessPresenterProvider = mBusinessPresenterProvider;
    this.mDevicePresenterProvider = mDevicePresenterProvider;
  }

  public static MembersInjector<TurnaroundDetailsFragment> create(
      Provider<UserPresenter> mUserPresenterProvider,
      Provider<BusinessPresenter> mBusinessPresenterProvider,
      Provider<DevicePresenter> mDevicePresenterProvider) {
    return new TurnaroundDetailsFragment_MembersInjector(mUserPresenterProvider, mBusinessPresenterProvider, mDevicePresenterProvider);
  }

  @Override
  public void injectMembers(TurnaroundDetailsFragment instance) {
    // The three get() calls run in this order, so a provider that throws stops injection there and
    // leaves any later field in the sequence unset.
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, mUserPresenterProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, mBusinessPresenterProvider.get());
    injectMDevicePresenter(instance, mDevicePresenterProvider.get());
  }

  public static void injectMDevicePresenter(TurnaroundDetailsFragment instance,
      DevicePresenter mDevicePresenter) {
    // Assigns the argument as given, null included, with no check.
    instance.mDevicePresenter = mDevicePresenter;
  }
}
