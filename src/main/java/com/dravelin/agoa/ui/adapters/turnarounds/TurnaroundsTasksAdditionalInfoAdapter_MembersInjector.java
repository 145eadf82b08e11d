package com.dravelin.agoa.ui.adapters.turnarounds;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for
 * TurnaroundsTasksAdditionalInfoAdapter. It assigns the field directly, so mBusinessPresenter must
 * stay visible to this package and must not become private or final.
 */
public final class TurnaroundsTasksAdditionalInfoAdapter_MembersInjector {
    public static void injectMBusinessPresenter(TurnaroundsTasksAdditionalInfoAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
