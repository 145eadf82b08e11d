package com.dravelin.agoa.ui.fragments.misc;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for PictureFragment. It assigns
 * the field directly, so mBusinessPresenter must stay visible to this package and must not become
 * private or final.
 */
public final class PictureFragment_MembersInjector {
    public static void injectMBusinessPresenter(PictureFragment instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
