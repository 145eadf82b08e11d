package com.dravelin.agoa.ui.fragments.misc;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for PicturesFragment. It assigns
 * the field directly, so mBusinessPresenter must stay visible to this package and must not become
 * private or final.
 */
public final class PicturesFragment_MembersInjector {
    public static void injectMBusinessPresenter(PicturesFragment instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
