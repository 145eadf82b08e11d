package com.dravelin.agoa.ui.fragments.turnaround.core;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for AbstractTurnaroundFragment. It
 * assigns the field directly, so mBusinessPresenter must stay visible to this package and must not
 * become private or final. The Kotlin property is protected, so its field is protected too, which
 * Java lets this class reach because it shares the package.
 */
public final class AbstractTurnaroundFragment_MembersInjector {
    public static void injectMBusinessPresenter(AbstractTurnaroundFragment instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
