package com.dravelin.agoa.ui.adapters.vendors;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for VendorAirlinesAdapter. It
 * assigns the field directly, so mBusinessPresenter must stay visible to this package and must not
 * become private or final.
 */
public final class VendorAirlinesAdapter_MembersInjector {
    public static void injectMBusinessPresenter(VendorAirlinesAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
