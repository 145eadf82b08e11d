package com.dravelin.agoa.ui.fragments.core;

import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.DevicePresenter;

/**
 * Holds only the static setters that DaggerTrmAppComponent calls for AbstractMessagesFragment.
 * They assign the fields directly, so mDevicePresenter and mBusinessPresenter must stay visible to
 * this package and must not become private or final.
 */
public final class AbstractMessagesFragment_MembersInjector {
    public static void injectMDevicePresenter(AbstractMessagesFragment instance,
            DevicePresenter mDevicePresenter) {
        instance.mDevicePresenter = mDevicePresenter;
    }

    public static void injectMBusinessPresenter(AbstractMessagesFragment instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
