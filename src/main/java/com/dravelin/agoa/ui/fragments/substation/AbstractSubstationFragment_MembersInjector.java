package com.dravelin.agoa.ui.fragments.substation;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for AbstractSubstationFragment. It
 * assigns the field directly, so mBusinessPresenter must stay visible to this package and must not
 * become private or final.
 */
public final class AbstractSubstationFragment_MembersInjector {
    public static void injectMBusinessPresenter(AbstractSubstationFragment instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
