package com.dravelin.agoa.ui.fragments.profile;

import com.dravelin.agoa.presenters.DevicePresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for ProfileInfoFragment. It
 * assigns the field directly, so mDevicePresenter must stay visible to this package and must not
 * become private or final.
 */
public final class ProfileInfoFragment_MembersInjector {
    public static void injectMDevicePresenter(ProfileInfoFragment instance,
            DevicePresenter mDevicePresenter) {
        instance.mDevicePresenter = mDevicePresenter;
    }
}
