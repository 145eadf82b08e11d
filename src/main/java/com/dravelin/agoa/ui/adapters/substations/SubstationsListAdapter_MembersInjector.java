package com.dravelin.agoa.ui.adapters.substations;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for SubstationsListAdapter. It
 * assigns the field directly, so mBusinessPresenter must stay visible to this package and must not
 * become private or final.
 */
public final class SubstationsListAdapter_MembersInjector {
    public static void injectMBusinessPresenter(SubstationsListAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
