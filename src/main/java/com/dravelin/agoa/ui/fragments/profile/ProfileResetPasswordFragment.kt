/*
 * Lets the user change their password. The reset button hides the keyboard and passes the raw
 * texts of the three fields to mUserPresenter.resetPassword, and a result ends the session through
 * the activity. The subscription goes into mCompositeDisposable so it is disposed with the
 * fragment's other subscriptions.
 */
package com.dravelin.agoa.ui.fragments.profile

import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedFragment
import com.dravelin.agoa.misc.observers.TrmActionObservableObserver

class ProfileResetPasswordFragment : TrmLoggedFragment() {

    private val current     by lazy {mView.findViewById<AppCompatEditText>(R.id.current)}
    private val password     by lazy {mView.findViewById<AppCompatEditText>(R.id.password)}
    private val confirmation by lazy {mView.findViewById<AppCompatEditText>(R.id.confirmation)}
    private val reset        by lazy {mView.findViewById<Button>(R.id.reset)}

    override fun getLayout(): Int =
        R.layout.fragment_profile_reset_password

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        reset.setOnClickListener{
            resetPassword()
        }
    }

    override fun presentData() {
        mActivity.setTitle(R.string.reset_password)
    }

    private fun resetPassword(){
        mActivity.hideKeyboard()
        // The field texts are not checked locally. Any check, such as whether the confirmation
        // matches, is left to the presenter.
        mCompositeDisposable.add(
            mUserPresenter.resetPassword(current.text.toString(), password.text.toString(), confirmation.text.toString())
                .subscribeWith(object : TrmActionObservableObserver<Boolean>(reset){
                    // Errors are not handled here but by the base observer. Any emitted result
                    // logs the user out, whatever the value of t.
                    override fun onNext(t: Boolean) {
                        mActivity.logout()
                    }
                })
        )
    }

}
