package com.dravelin.agoa.ui.adapters.turnarounds;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for
 * TurnaroundsOfflineTaskListAdapter. It assigns the field directly, so mBusinessPresenter must
 * stay visible to this package and must not become private or final.
 */
public final class TurnaroundsOfflineTaskListAdapter_MembersInjector {
    public static void injectMBusinessPresenter(TurnaroundsOfflineTaskListAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
