/*
 * Runs a two-step sign-in. The username first goes to an SSO lookup. Its answer either reveals the
 * password field for a password login or opens SsoActivity for an external sign-in. login picks
 * the step from the password field's visibility, so that field's state carries the flow from one
 * tap to the next. Both paths end in goToNext, which routes by how many airports BusinessPresenter
 * returns, and each request's subscription is kept in mCompositeDisposable.
 */
package com.dravelin.agoa.ui.activities

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.remote.response.SsoResponse
import com.dravelin.agoa.misc.observers.TrmActionObservableObserver
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.presenters.LoginPresenter
import com.dravelin.agoa.utils.visible
import javax.inject.Inject

class LoginActivity : TrmActivity() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter
    @Inject
    lateinit var mLoginPresenter: LoginPresenter

    /**
     * Request code that onActivityResult matches to recognise the return from SsoActivity.
     */
    internal val SSO_ACTIVITY_RESULT = 3243
    private val username: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.username) }
    internal val password: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.password) }
    private val login: AppCompatButton by lazy { findViewById<AppCompatButton>(R.id.login) }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int = R.layout.activity_login

    override fun getFragmentWrapper(): Int = 0

    override fun afterCreate() {
        login.setOnClickListener { login() }
        // Submits on the keyboard's Done action or on any key-down event, such as a hardware
        // Enter; returning true marks the action as handled.
        username.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN)) {
                login()
                true
            } else false
        }
        password.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN)) {
                login()
                true
            } else false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful SSO return moves on; a cancelled or failed one leaves the user on this
        // screen.
        if (requestCode == SSO_ACTIVITY_RESULT && resultCode == Activity.RESULT_OK) {
            goToNext()
        }
    }

    private fun login() {
        hideKeyboard()
        // Whether the field shows selects the step: visible means a password login, hidden sends
        // the username to the SSO lookup.
        if (password.visibility == View.VISIBLE) {
            loginWithPassword()
        } else {
            loginWithSso()
        }
    }

    internal fun goToNext() {
        // Any count other than one, including zero, opens the substation list; with exactly one
        // airport, first() is sure to exist and its turnaround list opens directly.
        if (mBusinessPresenter.getAirports().size != 1) {
            startActivity(SubstationsActivity::class.java)
        } else {
            startActivity(TurnaroundsActivity.getInstance(this, mBusinessPresenter.getAirports().first()))
        }
    }

    private fun loginWithSso() {
        val observable = mLoginPresenter.sso(username.text.toString())
        mCompositeDisposable.add(observable.subscribeWith(object : TrmActionObservableObserver<SsoResponse>(login) {
            override fun onNext(t: SsoResponse) {
                // Tarmac auth means the account signs in with a password on this screen; otherwise
                // the returned url, if present, opens in SsoActivity, and a null url does nothing.
                if (t.tarmacAuthSystem) {
                    password.visible()
                    password.requestFocus()
                } else t.url?.let {
                    startActivityForResult(SsoActivity.getInstance(this@LoginActivity, it), SSO_ACTIVITY_RESULT)
                }
            }
        }))
    }

    private fun loginWithPassword() {
        val observable = mLoginPresenter.login(username.text.toString(), password.text.toString())
        mCompositeDisposable.add(observable.subscribeWith(object : TrmActionObservableObserver<Boolean>(login) {
            override fun onNext(t: Boolean) {
                goToNext()
            }
        }))
    }

}
