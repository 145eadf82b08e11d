/*
 * Reads the web service and resource base URLs from string resources on each property access.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import com.dravelin.agoa.R

class KeysPresenter(private val mContext: Context) {
    val wsUrl: String
        get() {
            return mContext.getString(R.string.ws_url)
        }

    val resourceUrl: String
        get() {
            return mContext.getString(R.string.resource_url)
        }
}
