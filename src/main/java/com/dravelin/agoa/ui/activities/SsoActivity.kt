/*
 * Runs a sign-in page inside a WebView and turns its cookies into an app login. The page at the
 * URL passed in the launching intent loads with JavaScript and cookies enabled. Once a page whose
 * URL starts with the sso_redirect string finishes, the cookies for that URL are read, the
 * refresh_token value is pulled out and handed to the login presenter. A login result ends the
 * activity with RESULT_OK, while a missing token ends it with RESULT_CANCELED, so the caller
 * learns the outcome from the activity result.
 */
package com.dravelin.agoa.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.browser.customtabs.CustomTabsIntent

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.LoginPresenter

import javax.inject.Inject

class SsoActivity : TrmActivity() {
    companion object {
        val PARAM_URL = "param-url"
        /**
         * Builds the intent that starts this screen; the URL travels as the PARAM_URL extra and is
         * read back in initParams.
         */
        fun getInstance(context: Context, url: String): Intent {
            return Intent(context, SsoActivity::class.java).apply { putExtra(PARAM_URL, url) }
        }
    }

    @Inject
    lateinit var mLoginPresenter: LoginPresenter

    private lateinit var mUrl: String

    private val webview by lazy { findViewById<WebView>(R.id.webview) }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun initParams(): Boolean {
        // A missing extra becomes an empty string, so mUrl holds a non-null value when
        // launchWithWebview loads it.
        mUrl = intent.getStringExtra(PARAM_URL).orEmpty()
        return super.initParams()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Only logs whether a code query parameter arrived; the login itself runs from the cookie
        // path in the WebView client.
        intent?.data?.getQueryParameter("code").also {
            it?.let {
                Log.d("SsoActivity", "code received")
            } ?: run {
                Log.e("SsoActivity", "no code")
            }
        }
    }

    override fun afterCreate() {
        launchWithWebview()
    }

    private fun launchWithWebview() {
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The match ignores case and checks only the prefix, so any page under the
                // redirect address triggers the cookie check.
                if (url.toString().startsWith(getString(R.string.sso_redirect), true)) {
                    CookieManager.getInstance().getCookie(url).let { loadUser(it) }
                }
            }
        }

        webview.settings.javaScriptEnabled = true
        webview.settings.userAgentString =
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.6167.178 Mobile Safari/537.36"

        CookieManager.getInstance().setAcceptCookie(true)

        webview.loadUrl(mUrl)
    }

    private fun launchWithCustomTabs() {
        CustomTabsIntent.Builder()
            .build()
            .launchUrl(this, Uri.parse(mUrl))
    }


    private fun loadUser(cookies: String?) {
        val token = getRefreshTokenFromCookies(cookies)
        if (token.isNullOrEmpty()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            mCompositeDisposable.add(mLoginPresenter.loginWithRefresh(token)
                .subscribeWith(object : TrmObservableObserver<Boolean>() {
                    override fun onNext(results: Boolean) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            )
        }
    }

    /**
     * Cookies are split on ';' and then on '='. For 'a=1; refresh_token=xyz' the second pair trims
     * to 'refresh_token' and 'xyz' is returned. Null input, or no cookie with that name, gives
     * null.
     */
    private fun getRefreshTokenFromCookies(cookies: String?): String? {
        cookies?.split(";")?.forEach {
            val cookie = it.split("=")
            if (cookie.getOrNull(0)?.trim() == "refresh_token") {
                return cookie.getOrNull(1)
            }
        }
        return null
    }

    override fun getFragmentWrapper(): Int {
        return 0
    }

    override fun getLayout(): Int {
        return R.layout.activity_webview
    }
}
