package com.dravelin.agoa.ui.fragments.misc;

import com.dravelin.agoa.presenters.DevicePresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for ImageFragment. It assigns the
 * field directly, so mDevicePresenter must stay visible to this package and must not become
 * private or final.
 */
public final class ImageFragment_MembersInjector {
    public static void injectMDevicePresenter(ImageFragment instance,
            DevicePresenter mDevicePresenter) {
        instance.mDevicePresenter = mDevicePresenter;
    }
}
