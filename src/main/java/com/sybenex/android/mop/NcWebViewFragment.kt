package com.sybenex.android.mop

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.internal.view.CloseImageView
import com.sybenex.android.mop.utils.NcResultBuilder
import com.sybenex.android.mop.utils.ResourceUtils
import com.sybenex.android.mop.utils.UriBuilder
import java.net.URLEncoder

/**
 * Third-party sign-in in a web view (hosted by NcActivity), used to link that account to the
 * signed-in user. The auth web returns to ncmop://nc_authn_token?authn_token&auth_provider_code;
 * the account is then linked and the result goes once to WEB_LOGIN as an NcResult. Close and back
 * answer USER_CANCELED.
 */
class NcWebViewFragment : BaseNcFragment() {

    private var webView: WebView? = null
    private var loginType: NcLoginType? = null
    /**
     * Shared by report and onDestroy; once it is true, no further result is sent.
     */
    private var reported = false

    override fun getLayoutResId(): Int = ResourceUtils.getLayoutResId(mContext, "ncmop_fragment_webview")

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView() {
        // A missing or unrecognised type leaves null here, and the page then loads with the
        // Unknown code, e.g. .../unknown/login/authntoken.
        loginType = NcLoginType.get(arguments?.getString(EXTRA_KEY_LOGIN_TYPE))
        mRootView.findViewById<CloseImageView>(ResourceUtils.getIdResId(mContext, "close"))
            ?.setClickListener(object : CloseImageView.OnCloseImageClickListener {
                override fun onClicked() {
                    report(NcResultBuilder.buildError(NcDomain.Undefined.code, NcError.Error.USER_CANCELED))
                }
            })
        webView = mRootView.findViewById<WebView>(ResourceUtils.getIdResId(mContext, "webview"))?.apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Returning true keeps the web view from loading the ncmop link; any other URL
                // returns false and loads normally.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    handleUri(request.url)
            }
            loadUrl(buildThirdPartyAuthWebUrl(loginType ?: NcLoginType.Unknown, SCHEME_NC_MOP))
        }
    }

    /**
     * True when the link is the auth web's return, which this screen handles.
     */
    internal fun handleUri(uri: Uri): Boolean {
        if (!SCHEME_NC_MOP.equals(uri.scheme, true) || !HOST_NC_AUTHN_TOKEN.equals(uri.host, true)) return false
        // report runs whenever done is called; for a link missing its token, that happens before
        // this method returns.
        linkExternalAccount(uri, loginType) { report(it) }
        return true
    }

    override fun onBackPressed(): Boolean {
        report(NcResultBuilder.buildError(NcDomain.Undefined.code, NcError.Error.USER_CANCELED))
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the screen goes away before any report, the caller still receives USER_CANCELED
        // exactly once.
        if (!reported) {
            reported = true
            InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN,
                NcResultBuilder.buildError(NcDomain.Undefined.code, NcError.Error.USER_CANCELED))
        }
    }

    private fun report(result: NcResult) {
        if (reported) return
        // The flag is set before the callback and finish, so the later onDestroy sends nothing
        // more.
        reported = true
        InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, result)
        finish()
    }

    companion object {
        const val EXTRA_KEY_LOGIN_TYPE = "extra_key_login_type"
        const val SCHEME_NC_MOP = "ncmop"
        const val HOST_NC_AUTHN_TOKEN = "nc_authn_token"

        /**
         * {thirdpartyAuthWebUrl}/{code}/login/authntoken?return_uri={scheme}://nc_authn_token&app_id
         */
        @JvmStatic
        fun buildThirdPartyAuthWebUrl(loginType: NcLoginType, returnScheme: String): String =
            UriBuilder.create()
                .path("${NcEnvironment.get().thirdpartyAuthWebUrl}/${loginType.code}/login/authntoken")
                .param("return_uri", URLEncoder.encode("$returnScheme://$HOST_NC_AUTHN_TOKEN", "UTF-8"))
                .param("app_id", NcPlatformSdk.getAppIdInternal())
                .toString()

        /**
         * Links the account that the auth web returned (authn_token, auth_provider_code) to the
         * signed-in user.
         */
        @JvmStatic
        fun linkExternalAccount(uri: Uri, loginType: NcLoginType?, done: (NcResult) -> Unit) {
            val authnToken = uri.getQueryParameter("authn_token")
            // The provider code from the link wins; without it, the screen's login type is used,
            // so authn_token=abc with loginType Google links as "google".
            val code = uri.getQueryParameter("auth_provider_code") ?: loginType?.code
            // An empty or missing token, or no code from either source, answers
            // INVALID_RESPONSE_DATA without sending any request.
            if (authnToken.isNullOrEmpty() || code.isNullOrEmpty()) {
                done(NcResultBuilder.buildError(NcDomain.Undefined.code, NcError.Error.INVALID_RESPONSE_DATA))
                return
            }
            // The link is posted with the stored session and the app id from NcPlatformSdk.
            AuthRequest.postAccountMyExternalAccount(NcPreference.getSession(), code, authnToken, NcPlatformSdk.getAppIdInternal(),
                object : BaseHttpRequest.Listener {
                    // Success carries the response's data; failure hands the whole response to
                    // buildError.
                    override fun onResponse(response: HttpResponse) {
                        done(NcResultBuilder.buildSuccess(response.data))
                    }

                    override fun onError(response: HttpResponse) {
                        done(NcResultBuilder.buildError(NcDomain.Undefined.code, response))
                    }
                }).execute(MetaData.get())
        }
    }
}
