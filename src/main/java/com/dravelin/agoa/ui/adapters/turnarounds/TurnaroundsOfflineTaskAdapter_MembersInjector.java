package com.dravelin.agoa.ui.adapters.turnarounds;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for TurnaroundsOfflineTaskAdapter.
 * It assigns the field directly, so mBusinessPresenter must stay visible to this package and must
 * not become private or final.
 */
public final class TurnaroundsOfflineTaskAdapter_MembersInjector {
    public static void injectMBusinessPresenter(TurnaroundsOfflineTaskAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
