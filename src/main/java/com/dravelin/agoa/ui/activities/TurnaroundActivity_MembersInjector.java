package com.dravelin.agoa.ui.activities;

import com.dravelin.agoa.presenters.DevicePresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for TurnaroundActivity. It assigns
 * the field directly, so mDevicePresenter must stay visible to this package and must not become
 * private or final.
 */
public final class TurnaroundActivity_MembersInjector {
    public static void injectMDevicePresenter(TurnaroundActivity instance,
            DevicePresenter mDevicePresenter) {
        instance.mDevicePresenter = mDevicePresenter;
    }
}
