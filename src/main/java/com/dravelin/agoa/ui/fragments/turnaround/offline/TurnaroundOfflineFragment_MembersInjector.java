/*
 * Sets the presenter fields of a TurnaroundOfflineFragment using three javax.inject providers
 * passed to create or the constructor. On each injectMembers call, the user presenter goes to
 * TrmLoggedFragment_MembersInjector and the business presenter to
 * AbstractTurnaroundFragment_MembersInjector. The device presenter goes to this class's own static
 * setter, and the three steps always run in that order.
 */
package com.dravelin.agoa.ui.fragments.turnaround.offline;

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
public final class TurnaroundOfflineFragment_MembersInjector implements MembersInjector<TurnaroundOfflineFragment> {
  private final Provider<UserPresenter> mUserPresenterProvider;

  private final Provider<BusinessPresenter> mBusinessPresenterProvider;

  private final Provider<DevicePresenter> mDevicePresenterProvider;

  public TurnaroundOfflineFragment_MembersInjector(Provider<UserPresenter> mUserPresenterProvider,
      Provider<BusinessPresenter> mBusinessPresenterProvider,
      Provider<DevicePresenter> mDevicePresenterProvider) {
    this.mUserPresenterProvider = mUserPresenterProvider;
    this.mBusinessPresenterProvider = mBusinessPresenterProvider;
    this.mDevicePresenterProvider = mDevicePresenterProvider;
  }

  // Static factory that only forwards to the constructor; callers receive the result typed as
  // MembersInjector.
  public static MembersInjector<TurnaroundOfflineFragment> create(
      Provider<UserPresenter> mUserPresenterProvider,
      Provider<BusinessPresenter> mBusinessPresenterProvider,
      Provider<DevicePresenter> mDevicePresenterProvider) {
    return new TurnaroundOfflineFragment_MembersInjector(mUserPresenterProvider, mBusinessPresenterProvider, mDevicePresenterProvider);
  }

  @Override
  public void injectMembers(TurnaroundOfflineFragment instance) {
    // Each get() runs just before its field is set, so an exception from a later provider leaves
    // the earlier fields already filled.
    TrmLoggedFragment_MembersInjector.injectMUserPresenter(instance, mUserPresenterProvider.get());
    AbstractTurnaroundFragment_MembersInjector.injectMBusinessPresenter(instance, mBusinessPresenterProvider.get());
    injectMDevicePresenter(instance, mDevicePresenterProvider.get());
  }

  public static void injectMDevicePresenter(TurnaroundOfflineFragment instance,
      DevicePresenter mDevicePresenter) {
    // Writes the field directly; because this setter is public and static, code can set the device
    // presenter without holding a provider.
    instance.mDevicePresenter = mDevicePresenter;
  }
}
