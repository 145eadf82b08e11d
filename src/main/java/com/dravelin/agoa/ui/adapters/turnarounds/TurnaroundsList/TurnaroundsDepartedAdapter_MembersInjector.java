package com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for TurnaroundsDepartedAdapter. It
 * assigns the field directly, so mBusinessPresenter must stay visible to this package and must not
 * become private or final.
 */
public final class TurnaroundsDepartedAdapter_MembersInjector {
    public static void injectMBusinessPresenter(TurnaroundsDepartedAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
