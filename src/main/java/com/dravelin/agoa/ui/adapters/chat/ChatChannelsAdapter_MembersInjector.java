package com.dravelin.agoa.ui.adapters.chat;

import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.ChatPresenter;

/**
 * Holds only the static setters that DaggerTrmAppComponent calls for ChatChannelsAdapter. They
 * assign the fields directly, so mBusinessPresenter and mChatPresenter must stay visible to this
 * package and must not become private or final.
 */
public final class ChatChannelsAdapter_MembersInjector {
    public static void injectMBusinessPresenter(ChatChannelsAdapter instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }

    public static void injectMChatPresenter(ChatChannelsAdapter instance,
            ChatPresenter mChatPresenter) {
        instance.mChatPresenter = mChatPresenter;
    }
}
