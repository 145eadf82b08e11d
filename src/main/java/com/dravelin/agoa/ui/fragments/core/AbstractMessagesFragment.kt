/*
 * Provides a shared chat-style screen with a message list, a text field with a send button, and a
 * horizontal strip of attached files. Subclasses supply sending, refreshing, deleting and the
 * hint, and decide whether writing, photo sending and deleting are allowed. afterCreate wires the
 * views to adapters and listeners. After that, picked files flow from onActivityResult into
 * mFiles, the strip and the send button state, and send hands the text and mFiles to sendMessage
 * before emptying mFiles. The activity's bottom menu is hidden while the fragment is resumed and
 * shown again on pause.
 */
package com.dravelin.agoa.ui.fragments.core

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmLoggedFragment
import com.dravelin.agoa.data.model.CommentOrMessage
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.ui.activities.ElementActivity
import com.dravelin.agoa.ui.adapters.comments.CommentsAdapter
import com.dravelin.agoa.ui.adapters.comments.FilesAdapter
import com.dravelin.agoa.ui.dialogs.ListChoiceDialog
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible
import java.io.File
import javax.inject.Inject

abstract class AbstractMessagesFragment: TrmLoggedFragment() {
    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter
    @Inject
    lateinit var mDevicePresenter: DevicePresenter

    /**
     * Assigned in afterCreate, so reading these lateinit fields earlier throws.
     */
    protected lateinit var mLayoutManager: LinearLayoutManager
    protected lateinit var mAdapter: CommentsAdapter
    protected lateinit var mFilesAdapter: FilesAdapter

    /**
     * Each view is looked up on first access, so these may be read only once mView has a
     * view, e.g. from afterCreate onward.
     */
    protected val photo: AppCompatImageView by lazy { mView.findViewById<AppCompatImageView>(R.id.photo) }
    protected val send: AppCompatImageView by lazy { mView.findViewById<AppCompatImageView>(R.id.send) }
    protected val photoWrapper: View by lazy { mView.findViewById<View>(R.id.photoWrapper) }
    protected val comment: AppCompatEditText by lazy { mView.findViewById<AppCompatEditText>(R.id.comment) }
    protected val recyclerview: RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.recyclerview) }
    protected val refresh: SwipyRefreshLayout? by lazy { mView.findViewById<SwipyRefreshLayout>(R.id.refresh) }
    protected val writeWrapper: View by lazy { mView.findViewById<View>(R.id.writeWrapper) }
    protected val files: RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.files) }
    /**
     * Links the picker started by pickPhoto to the result handled in onActivityResult.
     */
    private val IMAGE_PICKER_REQUEST_CODE = 10000

    /**
     * Holds files picked but not yet sent; both the files strip visibility and the send button
     * state are derived from it.
     */
    protected var mFiles: MutableList<File> = arrayListOf()

    /**
     * canWriteMessage and canSendPhoto are read only in afterCreate, and canDeleteMessage on each
     * showActions call; by default all three allow.
     */
    open fun canWriteMessage(): Boolean = true
    open fun canSendPhoto(): Boolean = true
    open fun canDeleteMessage(): Boolean = true
    abstract fun sendMessage(message: String?, files: List<File>)
    abstract fun refreshData()
    abstract fun getHint(): Int
    abstract fun deleteMessage(message: CommentOrMessage)

    override fun getLayout(): Int = R.layout.fragment_turnaround_comments

    override fun onResume() {
        super.onResume()
        mActivity.hideBottomMenu()
    }

    override fun onPause() {
        super.onPause()
        mActivity.showBottomMenu()
    }

    override fun afterCreate() {
        // The first callback opens pictures for a message, and the second offers copy or delete
        // choices for it.
        mAdapter = CommentsAdapter(mActivity, mUser, { onImageClick(it) }, { showActions(it) })
        mFilesAdapter = FilesAdapter({ removeFile(it) })
        mLayoutManager = LinearLayoutManager(mActivity)
        // Items are laid out from the top; reaching the newest message is left to goToLast and the
        // layout listener.
        mLayoutManager.stackFromEnd = false

        recyclerview.layoutManager = mLayoutManager
        recyclerview.itemAnimator = null
        recyclerview.adapter = mAdapter
        files.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        files.adapter = mFilesAdapter

        send.setOnClickListener { send() }
        photo.setOnClickListener { pickPhoto() }
        // Visibility is set once here, so overriding the flags has an effect only if they already
        // return the wanted value when afterCreate runs.
        photo.visible(canSendPhoto())
        writeWrapper.visible(canWriteMessage())
        photoWrapper.visible(canSendPhoto())

        comment.setHint(getHint())

        // Only afterTextChanged does work, re-evaluating the send button after every edit.
        comment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSendButton()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Sets the initial button state, e.g. disabled for an empty field with no files.
        updateSendButton()
        // Keep the last message in view when the list gets shorter, e.g. when the keyboard opens
        recyclerview.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                // Posting the scroll runs it after the current layout pass rather than inside the
                // change callback.
                recyclerview.postDelayed({
                    recyclerview.scrollToPosition(mAdapter.itemCount - 1);
                }, 10)
            }
        }
        // findViewById gives null when the layout has no refresh view, and the safe call then
        // skips the listener.
        refresh?.setOnRefreshListener { refreshData() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored, and unknown request codes match no
        // branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                IMAGE_PICKER_REQUEST_CODE -> showFiles(TrmUtils.getFilesFromPicker(data))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // For request code 9921 the picker is opened again only when the first grant result is
            // granted; a denial or an empty result does nothing.
            9921 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPhoto()
            }
        }
    }

    private fun pickPhoto() {
        TrmUtils.onImagePicker(this, IMAGE_PICKER_REQUEST_CODE)
    }

    private fun onImageClick(message: CommentOrMessage) {
        // A click on a message whose picture is null, empty or blank does nothing.
        if (message.picture.isNullOrBlank()) {
            return
        }

        // Passes the ids of every adapter item whose picture is non-null, in list order, together
        // with the clicked message's id.
        mActivity.startActivity(ElementActivity.getPicturesInstance(mActivity,
                arrayListOf(*mAdapter.list.filter { it.picture != null }.map { it.id }.toTypedArray()),
                message.id))
    }

    private fun showActions(message: CommentOrMessage) {
        // Copy is offered only for messages with text, and Delete only when the subclass allows
        // it; with neither, no dialog is created.
        val list = arrayListOf<String>()
        if (message.message != null) {
            list.add(getString(R.string.copy))
        }
        if (canDeleteMessage()) {
            list.add(getString(R.string.delete))
        }

        if (!list.isEmpty()) {
            // The chosen label is compared with the same string resources that built the list, so
            // both branches depend on those strings being distinct.
            ListChoiceDialog(mActivity, list) {
                when (it) {
                    getString(R.string.delete) -> deleteMessage(message)
                    getString(R.string.copy) -> copyMessage(message)
                }
            }
        }
    }

    private fun copyMessage(message: CommentOrMessage) {
        TrmUtils.copyToClip(mActivity, message.message, getString(R.string.copy_to_clip))
    }

    private fun updateSendButton() {
        // Enabled when the text has at least one character or a file is attached; e.g. empty text
        // with one file still enables it.
        send.isEnabled = ((comment.text.toString().length > 0) || mFiles.isNotEmpty())
        files.visible(mFiles.isNotEmpty())
    }

    private fun showFiles(list: List<File>) {
        // New picks are appended, so repeated picks accumulate and duplicates are kept.
        mFiles.addAll(list)
        mFilesAdapter.setFiles(mFiles)
        updateSendButton()
    }

    private fun removeFile(index: Int) {
        // Indexes outside mFiles are ignored.
        if (index >= 0 && index < mFiles.size) {
            mFiles.removeAt(index)
            mFilesAdapter.setFiles(mFiles)
            updateSendButton()
        }
    }

    private fun send() {
        // sendMessage receives the live mFiles list, which is emptied as soon as the call returns,
        // so an implementation that needs the files later must copy them; the text field is not
        // cleared here.
        sendMessage(comment.text.toString(), mFiles)
        mFiles.clear()
        updateSendButton()
        goToLast()
    }

    /**
     * Does nothing when the list is empty; smooth scrolling is the default, and passing false
     * jumps instantly.
     */
    protected fun goToLast(smooth: Boolean = true) {
        if (mAdapter.itemCount > 0) {
            if (smooth) {
                recyclerview.smoothScrollToPosition(mAdapter.itemCount - 1)
            } else {
                recyclerview.scrollToPosition(mAdapter.itemCount - 1)
            }
        }
    }
}
