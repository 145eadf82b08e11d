package com.dravelin.agoa.ui.fragments.substation.chat;

import com.dravelin.agoa.presenters.ChatPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for
 * SubstationChatChannelsFragment. It assigns the field directly, so mChatPresenter must stay
 * visible to this package and must not become private or final.
 */
public final class SubstationChatChannelsFragment_MembersInjector {
    public static void injectMChatPresenter(SubstationChatChannelsFragment instance,
            ChatPresenter mChatPresenter) {
        instance.mChatPresenter = mChatPresenter;
    }
}
