package com.dravelin.agoa.ui.activities;

import com.dravelin.agoa.presenters.DevicePresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for TurnaroundsActivity. It
 * assigns the field directly, so mDevicePresenter must stay visible to this package and must not
 * become private or final.
 */
public final class TurnaroundsActivity_MembersInjector {
    public static void injectMDevicePresenter(TurnaroundsActivity instance,
            DevicePresenter mDevicePresenter) {
        instance.mDevicePresenter = mDevicePresenter;
    }
}
