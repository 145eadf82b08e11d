package com.dravelin.agoa.ui.adapters.vendors;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for VendorsAdapter. It assigns the
 * field directly, so mBusinessPresenter must stay visible to this package and must not become
 * private or final.
 */
public final class VendorsAdapter_MembersInjector {
    public static void injectMBusinessPresenter(VendorsAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
