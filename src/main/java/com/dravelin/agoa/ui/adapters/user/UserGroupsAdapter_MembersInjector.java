package com.dravelin.agoa.ui.adapters.user;

import com.dravelin.agoa.presenters.BusinessPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for UserGroupsAdapter. It assigns
 * the field directly, so mBusinessPresenter must stay visible to this package and must not become
 * private or final.
 */
public final class UserGroupsAdapter_MembersInjector {
    public static void injectMBusinessPresenter(UserGroupsAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
