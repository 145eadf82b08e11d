/*
 * Offers one toggle that adds an item to favourites or removes it, with the label and star icon
 * chosen by isInFavorite.
 */
package com.dravelin.agoa.ui.dialogs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dravelin.agoa.R

class FavoriteDialog(
    private val mContext: Context,
    private val isInFavorite: Boolean,
    private val mCallback: () -> Unit
) : TrmDialog(mContext) {

    private val text: TextView by lazy {
        mView.findViewById<TextView>(R.id.text)
    }

    private val icon: ImageView by lazy {
        mView.findViewById<ImageView>(R.id.icon)
    }

    private val wrapper: View by lazy {
        mView.findViewById<View>(R.id.wrapper)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_favorite
    }

    override fun afterInit() {
        text.text = if(isInFavorite) mContext.getString(R.string.remove_from_favorites) else mContext.getString(R.string.add_to_favorites)
        icon.setImageResource(if(isInFavorite) R.drawable.ic_star_full else R.drawable.ic_star)
        // Tapping the wrapper dismisses the dialog and then runs the callback; the callback gets
        // no argument, so the caller must know which way it toggles.
        wrapper.setOnClickListener {
            close()
            mCallback()
        }
    }
}
