package com.dravelin.agoa.ui.fragments.profile;

import com.dravelin.agoa.presenters.DevicePresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for ProfileTimezoneFragment. It
 * assigns the field directly, so mDevicePresenter must stay visible to this package and must not
 * become private or final.
 */
public final class ProfileTimezoneFragment_MembersInjector {
    public static void injectMDevicePresenter(ProfileTimezoneFragment instance,
            DevicePresenter mDevicePresenter) {
        instance.mDevicePresenter = mDevicePresenter;
    }
}
