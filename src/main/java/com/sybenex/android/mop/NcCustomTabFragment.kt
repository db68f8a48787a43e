/*
 * Runs one browser sign-in round trip. The first resume opens the auth URL, and after that at most
 * one result goes through InternalCallbackHelper. That result comes from the return link, from a
 * failure to open the browser, or, when the user returns without a link, as a cancel. The opened,
 * paused and reported flags enforce this order, and each result path finishes the host.
 */
package com.sybenex.android.mop

import android.content.Intent
import android.net.Uri
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.utils.NcResultBuilder

/**
 * Third-party sign-in in the browser (hosted by NcSingleTopActivity). The auth web returns to
 * ncmop<packageName>://nc_authn_token, which NcSingleTopActivity hands to onReturnUri. Linking
 * answers WEB_LOGIN with an NcResult; the client-code flow answers WEB_CLIENT_CODE with
 * (true, code) or (false, errorCode). Coming back without a return link is USER_CANCELED.
 */
class NcCustomTabFragment : BaseNcFragment() {

    private var opened = false
    private var paused = false
    private var reported = false

    private val isClientCode: Boolean get() = arguments?.getBoolean(EXTRA_KEY_IS_CLIENT_CODE) ?: false
    private val loginType: NcLoginType? get() = NcLoginType.get(arguments?.getString(NcWebViewFragment.EXTRA_KEY_LOGIN_TYPE))

    override fun getLayoutResId(): Int = -1

    override fun onResume() {
        super.onResume()
        if (!opened) {
            opened = true
            openBrowser()
        } else if (paused && !reported) {
            // A resume after a pause with nothing yet reported means the user came back without
            // the return link. onReturnUri must run before this resume, or a real return would be
            // counted as USER_CANCELED.
            reportError(NcError.Error.USER_CANCELED)
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    private fun openBrowser() {
        val scheme = NcWebViewFragment.SCHEME_NC_MOP + requireContext().packageName
        val url = NcWebViewFragment.buildThirdPartyAuthWebUrl(loginType ?: NcLoginType.Unknown, scheme)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            reportError(NcError.Error.BROWSER_NOT_FOUND)
        }
    }

    fun onReturnUri(uri: Uri) {
        // Any return link that arrives after a result has been sent is ignored.
        if (reported) return
        if (isClientCode) {
            val code = uri.getQueryParameter("code")
            reported = true
            if (code.isNullOrEmpty()) {
                // A missing or non-numeric error parameter falls back to INVALID_RESPONSE_DATA.
                // For example, error=7 sends (false, 7), while error=abc sends false with that
                // fallback code.
                val errorCode = uri.getQueryParameter("error")?.toIntOrNull() ?: NcError.Error.INVALID_RESPONSE_DATA.errorCode
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_CLIENT_CODE, false, errorCode)
            } else {
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_CLIENT_CODE, true, code)
            }
            finish()
        } else {
            // reported is set before the asynchronous link call, so a resume during linking can't
            // add a cancel; the host finishes only once the link result arrives.
            reported = true
            NcWebViewFragment.linkExternalAccount(uri, loginType) {
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, it)
                finish()
            }
        }
    }

    private fun reportError(error: NcError.Error) {
        reported = true
        if (isClientCode) {
            InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_CLIENT_CODE, false, error.errorCode)
        } else {
            InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN,
                NcResultBuilder.buildError(NcDomain.Undefined.code, error))
        }
        finish()
    }

    companion object {
        const val EXTRA_KEY_IS_CLIENT_CODE = "extra_key_is_client_code"
    }
}
