package com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for TurnaroundsInProgressAdapter.
 * It assigns the field directly, so mBusinessPresenter must stay visible to this package and must
 * not become private or final.
 */
public final class TurnaroundsInProgressAdapter_MembersInjector {
    public static void injectMBusinessPresenter(TurnaroundsInProgressAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
