/*
 * Shows a full-screen dialog WebView that loads a login, sign-up, third-party authentication or
 * caller-supplied page, chosen by the `action` and `actionCode` arguments, and turns the page's
 * navigations into SDK callbacks. initialize() reads the arguments Bundle, configures the WebView
 * through setupWebView() and picks how the first URL is built. BaseWebViewClient then intercepts
 * navigations: http/https links go to the WebView or an external app, "ncmop" links go to
 * processUrl, and other schemes become Android intents. Token, consent and upload results come
 * back through executeCallback, onActivityResult and the multipart upload, and finish() marks the
 * flow complete before dismissing. Page load time is measured between shouldOverrideUrlLoading and
 * onPageFinished through loadingStartMap, which also drives the start and end logs.
 */
package com.sybenex.android.mop

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.UnsupportedSchemeException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.MultiPartClient
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.extensions.logd
import com.sybenex.android.mop.extensions.loge
import com.sybenex.android.mop.extensions.logw
import com.sybenex.android.mop.internal.EventReceiverHandler
import com.sybenex.android.mop.internal.ImageFileUploadHelper
import com.sybenex.android.mop.internal.InternalCallbackHelper.CallbackId
import com.sybenex.android.mop.internal.InternalCallbackHelper.executeCallback
import com.sybenex.android.mop.internal.InternalCallbackHelper.executeUserCanceled
import com.sybenex.android.mop.internal.view.CloseImageView
import com.sybenex.android.mop.utils.ResourceUtils
import com.sybenex.android.mop.utils.UriBuilder
import com.android.volley.VolleyError

import java.net.URISyntaxException
import java.net.URLEncoder
import java.util.LinkedHashMap

import org.json.JSONException

class NcWebViewDialogFragment : BaseNcDialogFragment() {
    private var webView: WebView? = null
    /**
     * Flow selector read from EXTRA_KEY_ACTION (0 when the key is absent); -1 before initialize. A
     * failed SSO token request sets it back to -1, so onDestroy's per-action branches no longer
     * match.
     */
    private var action = -1
    /**
     * Chooses which callback id the back key and the login_token link report to;
     * ACTION_CODE_UNKNOWN (199) aborts initialize with an UNKNOWN error.
     */
    private var actionCode = -1
    /**
     * Set to false when actions 1, 8 and 7 load, and back to true in onDestroy when one of those
     * actions closes without finish().
     */
    private var useCutoutArea = true
    /**
     * When false, onDialogFragmentBackPressed consumes the back key and the close button without
     * reporting or closing anything.
     */
    private var backKeyEvent = true
    /**
     * Parsed from "extra_key_login_type". It selects the third-party auth URL and is the fallback
     * login type code when the return link has no auth_provider_code.
     */
    private var loginType: NcLoginType? = null
    private var closeImageView: CloseImageView? = null
    /**
     * Keeps the open_finder link between launching the gallery and onActivityResult, because the
     * upload needs its size, extensions and service_parameter values. It is cleared only after an
     * upload passes the pre-checks.
     */
    private var finderUri: Uri? = null
    private var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Pending result callback for the page's file input. A previous one is answered with null
     * before it is replaced, and onActivityResult clears it after answering.
     */
    private var filesPathCallback: ValueCallback<Array<Uri>>? = null

    private var metaData: MetaData? = null

    /**
     * Start times keyed by the exact URL string seen in shouldOverrideUrlLoading. onPageFinished
     * removes the entry, so a duration and end log are produced only when the finished URL matches
     * that string exactly.
     */
    private val loadingStartMap = LinkedHashMap<String, Long>()

    /**
     * Attaches full-screen custom views to the activity's decor view and answers file inputs with
     * an image chooser.
     */
    private inner class NcWebChromeClient : WebChromeClient() {
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null

        override fun onProgressChanged(view: WebView?, newProgress: Int) {}

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            // A second show request while a custom view is attached hides the current one instead
            // of showing the new view.
            if (customView != null) {
                onHideCustomView()
                return
            }
            val activity = activity ?: return

            customView = view
            customViewCallback = callback

            val window = activity.window
            val decorView = window.decorView
            // Only a FrameLayout decor view can host the custom view; otherwise nothing is
            // attached, but the system UI is still switched.
            if (decorView is FrameLayout) {
                decorView.addView(customView, FrameLayout.LayoutParams(-1, -1))
            }
            // setSystemUI is called with true while the custom view is shown; onHideCustomView
            // restores the value of NcEnvironment's isImmersiveModeEnabled.
            Utils.setSystemUI(window, true)
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            val activity = activity ?: return

            val window = activity.window
            val decorView = window.decorView
            if (decorView is FrameLayout) {
                decorView.removeView(customView)
            }
            customView = null
            Utils.setSystemUI(window, NcEnvironment.get().isImmersiveModeEnabled)

            // Tells WebView the custom view is gone only after it is detached, then drops the
            // callback so a later hide does not signal again.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            logd(TAG, "onShowFileChooser (API Version: ${Build.VERSION.SDK_INT})")
            // An earlier pending chooser is answered with null first, since WebView expects each
            // file chooser callback to be invoked once.
            filesPathCallback?.onReceiveValue(null)
            filesPathCallback = filePathCallback
            imageChooser()
            // Returning true tells WebView that the result will arrive through filesPathCallback,
            // which onActivityResult answers for REQUEST_CODE_INPUT_FILE.
            return true
        }

        private fun imageChooser() {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = TYPE_IMAGE
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            startActivityForResult(chooserIntent, REQUEST_CODE_INPUT_FILE)
        }
    }

    /**
     * Shared navigation handling. Subclasses only supply processUrl, which receives "ncmop" links
     * whose host is neither close nor alert.
     */
    private abstract inner class BaseWebViewClient : WebViewClient() {
        protected abstract fun processUrl(uri: Uri)

        private fun extractObsoleteParamFromUri(str: String): String {
            var url = str
            try {
                // ext_browser / wv_close 파라미터 제거
                // 파라미터 제거 후 남는 "?&" 는 "?" 로 보정하고, 끝에 남는 "?" 는 제거
                val pRegex = "(&?ext_browser=yes|&?ext_browser=no|&?wv_close=yes|&?wv_close=no)"
                val ncLogsRegex = "(\\?&)"
                url = url.replace(pRegex.toRegex(), "")
                url = url.replace(ncLogsRegex.toRegex(), "\\?")
                url = url.trim()

                // An empty string throws here. Like any exception in this block it is logged, and
                // the string as processed so far is returned.
                val lastParameterChar = url[url.length - 1]
                if ('?' == lastParameterChar) {
                    url = url.substring(0, url.length - 1)
                }

                url = Uri.parse(url).toString()
            } catch (e: Exception) {
                loge(TAG, "extractObsoleteParamFromUri: ", e)
            }

            return url
        }

        /**
         * Parses a non-web link into an Intent, using URI_INTENT_SCHEME for "intent:" links and
         * flag 0 otherwise. It returns false, letting WebView load the URL itself, only when
         * parsing fails, or when no activity handles the intent and it names no package.
         */
        private fun sendUrlActionIntent(urlString: String, flag: Int): Boolean {
            val intent: Intent
            intent = try {
                Intent.parseUri(urlString, flag)
            } catch (e: URISyntaxException) {
                loge(TAG, "sendUrlActionIntent: ", e)
                return false
            }
            // BROWSABLE plus cleared component and selector means only activities accepting
            // browsable links can receive it, not an explicit target written into the link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            try {
                activity?.let { activity ->
                    activity.startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                // If nothing handles the intent but it names a package, the store page for that
                // package opens and the link counts as handled.
                val packageName = intent.getPackage()
                if (packageName.isNullOrEmpty()) {
                    return false
                }

                Utils.showAppStore(activity, packageName)
            }
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Every page start shows the spinner and onPageFinished hides it, including pages not
            // intercepted by shouldOverrideUrlLoading.
            showProgress()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            dismissProgress()
            val currentTimeMillis = System.currentTimeMillis()
            // A URL with no recorded start maps to 0, which skips both the duration log and the
            // end log.
            val startTimeMillis = loadingStartMap.remove(url) ?: 0L
            if (startTimeMillis != 0L) {
                val delta = currentTimeMillis - startTimeMillis
                logd(TAG, "PageLoading::onPageFinished: $delta" + "ms: $url")
                url?.let { sendScvLogEnd(it) }
            }
            if ((action == 1 || action == 8 || action == 7) && url != null) {
                try {
                    val encedeedUrl = URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8")
                    if (url.contains(encedeedUrl)) {
                        focusEmailInput(view)
                    }
                } catch (e: UnsupportedSchemeException) {
                    loge(TAG, "onPageFinished: ", e)
                }
            }
        }

        private fun focusEmailInput(view: WebView?) {
            // The injected script walks all input elements and focuses the first whose type
            // attribute is "email".
            view?.loadUrl("javascript:var inputs = document.getElementsByTagName(\"input\"); " + "for(var i = 0; i < inputs.length; i++) {if( inputs[i].getAttribute(\"type\") == \"email\")" + " { inputs[i].focus(); break;} }")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A request without a URL gets the default handling; every other request is recorded
            // and logged before dispatch.
            val uri = request?.url ?: return super.shouldOverrideUrlLoading(view, request)
            logd(TAG, "WEB OverUrl: $uri")
            val currentTimeMillis = System.currentTimeMillis()
            val urlStr = uri.toString()
            // Stores the start time under the URL string so onPageFinished can compute the
            // duration, then sends the start log with the same string.
            loadingStartMap[urlStr] = currentTimeMillis
            logd(TAG, "PageLoading::shouldOverrideUrlLoading: $currentTimeMillis: $urlStr")
            sendScvLogStart(urlStr)
            // Lowercases a non-empty scheme so "HTTPS" matches "https"; a null or empty scheme is
            // kept and falls to the last branch.
            val scheme = if (uri.scheme.isNullOrEmpty()) uri.scheme else uri.scheme?.lowercase()
            when (scheme) {
                "http", "https" -> {
                    // Missing flags become "", so the checks below treat them like any value other
                    // than "yes".
                    val extBrowser = uri.getQueryParameter("ext_browser") ?: ""
                    val wvClose = uri.getQueryParameter("wv_close") ?: ""

                    val urlFix = extractObsoleteParamFromUri(urlStr)

                    // ext_browser=yes opens the cleaned URL in another app through ACTION_VIEW;
                    // anything else loads the cleaned URL here. In both cases true is returned, so
                    // WebView never loads the original URL with its flags.
                    when (extBrowser.lowercase()) {
                        "yes" -> {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlFix))
                            activity?.startActivity(intent)
                        }
                        else -> loadUrl(urlFix, false)
                    }

                    // Checked after the load or launch, so one link can both open a page and close
                    // the dialog.
                    when (wvClose.lowercase()) {
                        "yes" -> finish()
                    }
                    return true
                }
                "ncmop" -> {
                    val host = uri.host

                    if ("close" == host) {
                        finish()
                        return true
                    }
                    if ("alert" == host) {
                        val alertDialog = NcAlertDialog(activity)
                        alertDialog.setTitle(uri.getQueryParameter("title"))
                        alertDialog.setMessage(uri.getQueryParameter("content"))
                        alertDialog.setPositiveButton(getString(ResourceUtils.getStringResId(activity, "ncmop_common_confirm")), null)
                        alertDialog.show()
                        return true
                    }

                    // All other ncmop hosts, including links with no host, go to the subclass and
                    // are reported as handled.
                    processUrl(uri)
                    return true
                }
                "intent" -> return sendUrlActionIntent(urlStr, Intent.URI_INTENT_SCHEME)
                else -> return sendUrlActionIntent(urlStr, 0)
            }
        }
    }

    private inner class NcWebViewClient : BaseWebViewClient() {
        override fun processUrl(uri: Uri) {
            val host = uri.host
            // The login_token host comparison ignores case. A missing or empty authn_token closes
            // the dialog with no callback.
            if(LOGIN_TOKEN.equals(host, ignoreCase = true)) {
                val token = uri.getQueryParameter("authn_token")
                val adPush = uri.getQueryParameter("ad_push_enable")
                val nightPush = uri.getQueryParameter("night_push_enable")
                val consentValue = uri.getQueryParameter("consent_value")

                if (token.isNullOrEmpty()) {
                    finish()
                    return
                }

                showProgress()

                // Only ACTION_CODE_PLAYNC_LOGIN reports the token. The login type code comes from
                // action: 8 maps to NpEmail, 7 to NpPhone, and anything else to the default type.
                when(actionCode) {
                    ACTION_CODE_PLAYNC_LOGIN -> {
                        val loginTypeCode = when (action) {
                            8 -> NcLoginType.NpEmail.code
                            7 -> NcLoginType.NpPhone.code
                            else -> NcLoginType.Plaync.code
                        }

                        savePushData(adPush, nightPush)
                        // Consent is passed on with UrlBuilder.addGdprPolicy, so it is stored only
                        // while that shared flag is true.
                        consentValue?.let { value ->
                            saveConsentValue(UrlBuilder.addGdprPolicy, value)
                        }

                        executeCallback(CallbackId.PLAYNC_LOGIN, true, token, loginTypeCode)

                        dismissProgress()
                        finish()
                    }
                }
            } else if (OPEN_EXTERNAL_BROWSER.equals(host, ignoreCase = true)) {
                //external Browser
                val url = uri.getQueryParameter("url")
                // For open_external_browser, the "url" query value opens through ACTION_VIEW, and
                // the dialog closes only when wv_close is "yes" in any letter case.
                val wvClose = uri.getQueryParameter("wv_close")

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)

                if ("yes".equals(wvClose, ignoreCase = true)) {
                    finish()
                }
            } else if (OPEN_FINDER.equals(host, ignoreCase = true)) {
                // The link is kept for onActivityResult. Only type=image (any case) opens the
                // gallery picker; other types do nothing beyond storing the link.
                finderUri = uri
                logd(TAG, "File Upload Button Scheme Uri[uri=$finderUri]")
                val fileUploadType = finderUri?.getQueryParameter("type")
                val serviceType = finderUri?.getQueryParameter("service_type")
                if ("image".equals(fileUploadType, ignoreCase = true)) {
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image")
                    // Only service_type "inquiry" uses REQUEST_INQUIRY_GALLERY, which triggers the
                    // upload. Any other value uses request code 0, which onActivityResult does not
                    // handle.
                    val requestCode = if ("inquiry" == serviceType) REQUEST_INQUIRY_GALLERY else 0
                    startActivityForResult(intent, requestCode)
                }
            } else if (SIGN_UP.equals(host, ignoreCase = true)) {
                // The sign-up link is handled only when action is 104. The token is reported on
                // SIGN_UP, or NO_DATA when it is missing, and consent is saved according to
                // AuthManager's flag before closing.
                val token = uri.getQueryParameter("login_token")
                val adPush = uri.getQueryParameter("ad_push_enable")
                val nightPush = uri.getQueryParameter("night_push_enable")
                val consentValue = uri.getQueryParameter("consent_value")

                if (action == 104) {
                    savePushData(adPush, nightPush)
                    if(token.isNullOrEmpty()) {
                        logd(TAG, "loginToken is null or empty.")
                        executeCallback(CallbackId.SIGN_UP, false, NcError.Error.NO_DATA.errorCode)
                    } else {
                        executeCallback(CallbackId.SIGN_UP, true, token)
                    }

                    consentValue?.let { value ->
                        saveConsentValue(AuthManager.get().addGdprPolicy, value)
                    }

                    dismissProgress()
                    finish()
                }
            } else if ("nc_authn_token".equals(host, ignoreCase = true)) {
                // processed by nc auth server finished
                val uriAuthnToken = uri.getQueryParameter("authn_token")
                // Logs whether a token arrived, never the token itself.
                logd(TAG, "uri authn_token: ${if (uriAuthnToken.isNullOrEmpty()) "empty" else "received"}")

                val uriLoginType = uri.getQueryParameter("auth_provider_code")
                logd(TAG, "uri loginType: $uriLoginType")

                val loginType: String
                // Without auth_provider_code, the login type from the arguments is used, or
                // Unknown. An unrecognised code is logged and reported as Unknown's code.
                if(uriLoginType.isNullOrEmpty()) {
                    loginType = this@NcWebViewDialogFragment.loginType?.code ?: NcLoginType.Unknown.code
                } else {
                    val nct = NcLoginType.get(uriLoginType)
                    val code = nct?.code
                    if (code != null) {
                        loginType = code
                    } else {
                        loge(TAG, "Invalid loginType: $uriLoginType")
                        loginType = NcLoginType.Unknown.code
                    }
                }

                // Reports on WEB_LOGIN with the arguments true, false, the token as received
                // (possibly null) and the login type code.
                response(true, false, uriAuthnToken, loginType)
            } else if(!host.isNullOrEmpty()) {
                EventReceiverHandler.onReceive(0, uri)
                val wvClose = uri.getQueryParameter("wv_close")
                when(wvClose?.lowercase()) {
                    "yes" -> finish()
                }
            }
        }

        /**
         * Wraps the WEB_LOGIN callback in the spinner, shown with both flags false, then hides the
         * spinner and closes; the arguments are forwarded unchanged.
         */
        private fun response(vararg os: Any?) {
            showProgress(false, false)
            executeCallback(CallbackId.WEB_LOGIN, *os)
            dismissProgress()
            finish()
        }
    }

    /**
     * isFinished is set before dismissing so onDestroy can tell a completed flow from a plain
     * close. For actions 1, 7 and 8 a close without it reports user-cancel.
     */
    private fun finish() {
        isFinished = true
        dismiss()
    }

    /**
     * Runs inside getSettingView during onCreateDialog, after webView and closeImageView are
     * found, because setupWebView and the close button visibility need them. Missing arguments
     * close the dialog.
     */
    private fun initialize() {
        arguments?.let {
            // 인자로 전달된 MetaData, 없으면 SDK 초기화 시 설정되는 MetaData 값 사용
            metaData = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(EXTRA_KEY_CUSTOM_METADATA, MetaData::class.java)
            } else {
                it.getSerializable(EXTRA_KEY_CUSTOM_METADATA) as? MetaData
            }
            metaData = metaData ?: MetaData.get()
            // EXTRA_KEY_ACTION reads 0 when absent, while the action code defaults to -1 and so
            // never matches ACTION_CODE_UNKNOWN.
            action = it.getInt(EXTRA_KEY_ACTION)
            actionCode = it.getInt(EXTRA_KEY_ACTION_CODE, -1)
            logd("initialize: ${action}, $actionCode, $metaData")

            // Action 99 or action code 199 reports UNKNOWN on WEB_LOGIN and closes before the
            // WebView is configured.
            if (action == 99 || actionCode == ACTION_CODE_UNKNOWN) {
                executeCallback(CallbackId.WEB_LOGIN, false, NcError.Error.UNKNOWN.errorCode)
                dismissProgress()
                finish()
                return

            } else {
                // This map is only used by the 1/3/7/8 branch, where UrlBuilder.build appends it
                // to the login URL.
                @Suppress("UNCHECKED_CAST")
                val params = it.getSerializable("extra_params") as? Map<String, String>
                loginType = NcLoginType.get(it.getString("extra_key_login_type", ""))

                setupWebView()

                val showCloseBtnButton = it.getBoolean(EXTRA_KEY_SHOW_CLOSE_BTN, true)
                // The close button shows unless the caller passed false; back-key handling
                // likewise defaults to enabled.
                closeImageView?.visibility = if (showCloseBtnButton) View.VISIBLE else View.GONE

                backKeyEvent = it.getBoolean(EXTRA_KEY_BACK_KEY_EVENT, true)

                when (action) {
                    50, 104 -> {
                        // Only action 50 appends PlatformSdkManager's webExtraParams, and only
                        // when loading directly; action 104 loads the URL as given.
                        val extraParams = action == 50
                        val url = it.getString(EXTRA_KEY_CUSTOM_URL)
                        val authRequired = it.getBoolean(EXTRA_KEY_CUSTOM_AUTH_REQUIRED)

                        if (url.isNullOrEmpty()) {
                            logd(TAG, "The url cannot be null or empty.")
                            finish()
                            return
                        }

                        // With authRequired, the caller URL becomes the return URL of the SSO link
                        // built in loadUrlWithSso.
                        if (authRequired) {
                            loadUrlWithSso(url)
                        } else {
                            loadUrl(url, extraParams)
                        }
                    }

                    // Both groups load the third-party auth page for loginType with
                    // connectedAccount false, so the return scheme is plain "ncmop".
                    4, 5, 6, 9 -> {
                        loadUrl(buildThirdPartyAuthWebUrl(this.loginType, false).toString(), false)
                    }
                    12, 13, 14, 15 -> {
                        loadUrl(buildThirdPartyAuthWebUrl(this.loginType, false).toString(), false)
                    }

                    // Actions 1, 3, 7 and 8 load UrlBuilder.build with action code -1, so no
                    // action_code parameter is appended; actions not listed leave the WebView
                    // empty.
                    1, 3, 7, 8 -> {
                        if(listOf(1, 8, 7).contains(action)) {
                            useCutoutArea = false
                        }

                        loadUrl(UrlBuilder.build(action, params, -1), false)
                    }

                    else -> {}
                }
            }
        } ?: finish()
    }


    /**
     * Wraps the string in a UriBuilder and optionally appends the SDK's extra web parameters. It
     * does nothing once onDestroy has nulled the WebView.
     */
    private fun loadUrl(url: String, extraParams: Boolean) {
        val uri = UriBuilder.create().path(url)
        if (extraParams) {
            uri.param(PlatformSdkManager.get().webExtraParams)
        }

        val urlStr = uri.toString()

        webView?.let { webview ->
            logd(TAG, "WEB LoadUrl: $urlStr")
            webview.loadUrl(urlStr)
        }
    }

    /**
     * Builds "<thirdpartyAuthWebUrl>/<login type code>/login/authntoken" with return_uri and
     * app_id; a null login type uses Unknown's code.
     */
    private fun buildThirdPartyAuthWebUrl(loginType: NcLoginType?, connectedAccount: Boolean): UriBuilder {
        val loginType = loginType ?: NcLoginType.Unknown
        val url = NcEnvironment.get().thirdpartyAuthWebUrl

        val prefixScheme = if(connectedAccount) {
            NcPlatformSdk.getApplicationContext().run {
                "$SCHEME_NC_MOP$packageName"
            }
        } else {
            SCHEME_NC_MOP
        }

        var returnUrl = "$prefixScheme://nc_authn_token"
        try {
            returnUrl = URLEncoder.encode(returnUrl, "UTF-8")
        } catch (e: UnsupportedSchemeException) {
            loge(TAG, "buildThirdPartyAuthWebUrl: ", e)
        }


        // The URL has no query yet; UriBuilder adds the parameters that follow.
        val requestUrl = "$url/${loginType.code}/login/authntoken"

        val uriBuilder = UriBuilder.create().path(requestUrl)
        uriBuilder.param("return_uri", returnUrl)
        uriBuilder.param("app_id", NcPlatformSdk.getAppId())


        // Ncj and Nct add the same package-based scheme as getCustomScheme plus callback_type. One
        // other type adds an encoded "env=<value>" custom_params entry only when NcEnvironment's
        // network environment setting is non-empty.
        when(loginType) {
            NcLoginType.Ncj, NcLoginType.Nct -> {
                uriBuilder.param("custom_scheme", getCustomScheme())
                uriBuilder.param("callback_type", "callback_available")
            }
            NcLoginType.PlayStation -> {
                if (!TextUtils.isEmpty(NcEnvironment.get().playstationNetworkEnvironment)) {
                    try {
                        uriBuilder.param("custom_params", URLEncoder.encode("env=${NcEnvironment.get().playstationNetworkEnvironment}", "UTF-8"))
                    } catch (e: UnsupportedSchemeException) {
                        loge(TAG, "You could not encode PlayStationNetworkEnvironment.", e)
                    }
                }
            }

            else -> {}
        }

        return uriBuilder
    }

    /**
     * Requests an authn token for the environment's app id with this dialog's metaData. Failure
     * reports the HttpResponse on OPEN_WEB_VIEW, and the reset of action stops onDestroy from also
     * reporting success for action 50.
     */
    private fun loadUrlWithSso(returnUrl: String) {
        showProgress()
        AuthManager.get().authnToken(NcEnvironment.get().playncAppId, object : BaseHttpRequest.Listener {
            override fun onError(e: HttpResponse) {
                executeCallback(CallbackId.OPEN_WEB_VIEW, false, e)
                action = -1
                dismissProgress()
                finish()
            }

            override fun onResponse(response: HttpResponse) {
                dismissProgress()
                // Missing response data or a missing field yields an empty token, which is still
                // passed to getSsoUrl.
                val token = response.getData()?.optString("authn_token") ?: ""
                loadUrl(PlatformSdkManager.get().getSsoUrl(token, returnUrl), false)
            }
        }, metaData)
    }

    /**
     * Inflates the layout, reapplies the language, finds the views and routes the close button
     * through the same path as the back key. It then runs initialize, so the first load starts
     * while the dialog is being created.
     */
    private fun getSettingView(): View {
        val fm = ResourceUtils.getLayoutInflater(mContext, "ncmop_fragment_webview", null)

        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal())
        mProgressSpinner?.setDimBehind(false)

        webView = fm.findViewById<WebView>(ResourceUtils.getIdResId(activity, "webview"))
        closeImageView = fm.findViewById<CloseImageView>(ResourceUtils.getIdResId(activity, "close"))
        closeImageView?.setClickListener(object : CloseImageView.OnCloseImageClickListener {
            override fun onClicked() {
                onDialogFragmentBackPressed()
            }
        })
        initialize()
        return fm
    }

    /**
     * Applied on every resume so the dialog window fills the screen, with a transparent background
     * and no dimming.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal())
        // Apply resource
        ResourceUtils.setResource(mContext)
        dialog.window?.run {
            // Hardware acceleration is set on the dialog window before the WebView content is
            // attached.
            setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        dialog.setContentView(getSettingView())
        // Acts on key-up only; key-down returns false, so one press is handled once.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                return@setOnKeyListener onDialogFragmentBackPressed()
            }
            false
        }
        return dialog
    }

    /**
     * Shared by the back key and the close button, and always returns true to consume the key. It
     * reports USER_CANCELED on the callback matching actionCode (other codes report nothing), then
     * finish() sets isFinished so onDestroy adds no second cancel.
     */
    private fun onDialogFragmentBackPressed(): Boolean {
        if (!backKeyEvent) {
            return true
        }
        when (actionCode) {
            ACTION_CODE_PLAYNC_LOGIN -> {
                executeCallback(CallbackId.PLAYNC_LOGIN, false, NcError.Error.USER_CANCELED.errorCode)
            }
            ACTION_CODE_XBOX_LOGIN, ACTION_CODE_PLAY_STATION_LOGIN,
            ACTION_CODE_STEAM_LOGIN, ACTION_CODE_VK_LOGIN,
            ACTION_CODE_APPLE_LOGIN, ACTION_CODE_NINTENDO_ACCOUNT_LOGIN -> {
                executeCallback(CallbackId.WEB_LOGIN, false, NcError.Error.USER_CANCELED.errorCode)
            }
            ACTION_CODE_SIGN_UP -> {
                executeCallback(CallbackId.SIGN_UP, false, NcError.Error.USER_CANCELED.errorCode)
            }
        }
        finish()
        return true
    }

    /**
     * The WebView is stopped, cleared and destroyed, then nulled so later loadUrl and JavaScript
     * calls do nothing.
     */
    override fun onDestroy() {
        logd(TAG, "onDestroy: $action")

        webView?.run {
            stopLoading()
            removeAllViews()
            clearView() // clear the webview from memory
            destroy()
        }
        webView = null

        // Actions 1, 7 and 8 report a user cancel only when closed without finish(). Action 50
        // reports OPEN_WEB_VIEW success on every destroy unless an SSO failure has already reset
        // action.
        when (action) {
            1, 7, 8 -> {
                if (!isFinished) {
                    useCutoutArea = true
                    executeUserCanceled(CallbackId.PLAYNC_LOGIN)
                }
            }
            50 -> {
                executeCallback(CallbackId.OPEN_WEB_VIEW, true)
            }
        }
        super.onDestroy()
    }

    /**
     * Null when the result Intent carries no data string.
     */
    private fun getResultUri(data: Intent?): Uri? = data?.dataString?.let { Uri.parse(it) }

    /**
     * Uploads a gallery pick for the inquiry page using the size, extensions and service_parameter
     * values from finderUri.
     */
    private fun handleInquiryFileUpload(result: Uri) {
        val size = finderUri?.getQueryParameter("size") ?: ""
        val extensions = finderUri?.getQueryParameter("extensions") ?: ""
        val serviceParameter = finderUri?.getQueryParameter("service_parameter")
        val uploadUrl: String = try {
            // upload_url is taken from the service_parameter JSON; malformed JSON leaves "" after
            // logging.
            NcJSONObject(serviceParameter).optString("upload_url", "")
        } catch (e: JSONException) {
            loge(TAG, "uploadUrl handleInquiryFileUpload: ", e)
            ""
        }

        val imageFileUploadHelper = ImageFileUploadHelper(result, size, extensions, uploadUrl)

        // 0: 업로드 가능, 음수: 업로드 전 검사 오류
        var canUpload = false
        // Pre-check results: 0 allows the upload; -1 shows the generic failure; -2 to -4 show
        // "cannot find file"; -5 lists the allowed extensions; -6 shows the size in whole
        // megabytes. Any other value shows nothing and skips the upload. Example: a 5.5 MB file
        // (5,767,168 bytes) divided by 1,048,576 shows 5.
        when (imageFileUploadHelper.checkBeforeImageFileUpload().toInt()) {
            -1 -> {
                showFailDialog()
            }
            -2, -3, -4 -> {
                showCannotFindFileDialog()
            }
            -5 -> {
                showInvalidExtensionDialog(imageFileUploadHelper.getExtensions())
            }
            -6 -> {
                showSizeOverflowDialog(imageFileUploadHelper.fileSize / ONE_MEGABYTE)
            }
            0 -> {
                canUpload = true
            }
        }

        if (!canUpload) {
            return
        }
        showProgress()

        try {
            imageFileUploadHelper.sendImageFile(object : MultiPartClient.IResponseHandler {
                override fun onResponse(response: String) {
                    dismissProgress()
                    logd(TAG, "Multipart onResponse[response=$response]")
                    try {
                        // A null "successed" value ends in the failure dialog; each known error
                        // string maps to its own inquiry error or dialog, and unknown strings show
                        // the generic failure.
                        val result = NcJSONObject(response).optString("successed") ?: return showFailDialog()
                        when (result) {
                            "true" -> {
                                // On "true" the raw response goes to the page's
                                // setUploadedFileInfo inside single quotes. Backslashes are
                                // doubled before quotes are escaped, so the added escapes are not
                                // doubled: it's becomes it\'s, and a\b becomes a\\b.
                                webView?.loadUrl("javascript:setUploadedFileInfo('${response.replace("\\", "\\\\").replace("'", "\\'")}')")
                            }
                            "INVALID_REQUEST" -> {
                                showFailDialog(NcError.Error.INQUIRY_INVALID_REQUEST)
                            }
                            "INVALID_TOKEN" -> {
                                showFailDialog(NcError.Error.INQUIRY_INVALID_TOKEN)
                            }
                            "EXPIRED_TOKEN" -> {
                                showFailDialog(NcError.Error.INQUIRY_EXPIRED_TOKEN)
                            }
                            "INVALID_CHANNEL" -> {
                                showFailDialog(NcError.Error.INQUIRY_INVALID_CHANNEL)
                            }
                            "EXCEED_FILE_SIZE" -> {
                                val sz = imageFileUploadHelper.fileSize / ONE_MEGABYTE
                                showSizeOverflowDialog(sz)
                            }
                            "EXCEED_MAX_UPLOAD" -> {
                                showFailDialog(NcError.Error.INQUIRY_EXCEED_MAX_UPLOAD)
                            }
                            "FILESERVER_ERROR" -> {
                                showFailDialog(NcError.Error.INQUIRY_FILESERVER_ERROR)
                            }
                            "INVALID_FILE_TYPE" -> {
                                showInvalidExtensionDialog(imageFileUploadHelper.getExtensions())
                            }
                            else -> {
                                showFailDialog()
                            }
                        }
                    } catch (e: JSONException) {
                        loge(TAG, "executeMultiPartRequest response JSONException", e)
                        showFailDialog()
                    }
                }

                // Network failures hide the spinner and show the generic failure dialog.
                override fun onErrorResponse(error: VolleyError) {
                    dismissProgress()
                    loge(TAG, "Volley Error: $error")
                    showFailDialog()
                }
            })
        } catch (e: Exception) {
            loge(TAG, "executeMultiPartRequest request Exception: ", e)
            showFailDialog()
        }

        // Reached only after an upload was attempted, since failed pre-checks return early.
        finderUri = null
    }

    private fun showCannotFindFileDialog() {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_cannot_find_file"))
    }

    private fun showSizeOverflowDialog(maxLength: Long) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_exceed_file_size", maxLength))
    }

    private fun showInvalidExtensionDialog(extensions: String) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_invalid_file_type", extensions))
    }

    /**
     * Shows the display form of the error code, UNKNOWN by default.
     */
    private fun showFailDialog(error: NcError.Error = NcError.Error.UNKNOWN) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_server_error", NcError.getDisplayError(error.errorCode)))
    }

    /**
     * The message is logged as an error, then shown in a notice dialog on the activity. Any
     * exception while building or showing it is logged instead.
     */
    private fun showAlertDialog(message: String) {
        loge(TAG, "showAlertDialog: $message")
        try {
            val alertDialogBuilder = AlertDialog.Builder(activity)
            alertDialogBuilder.setTitle(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice"))
            alertDialogBuilder.setMessage(message)
            alertDialogBuilder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm")) { dialog, which -> dialog.dismiss() }
            alertDialogBuilder.show()
        } catch (e: Exception) {
            loge(TAG, "showAlertDialog Exception: ", e)
        }
    }


    /**
     * Installs both clients and clears cache, history and form data, so each dialog starts with an
     * empty history. JavaScript and DOM storage are enabled because the injected focus script and
     * setUploadedFileInfo call run in the page. Password and form saving are off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView?.run {
            webChromeClient = NcWebChromeClient()
            webViewClient = NcWebViewClient()
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = true
            setVerticalScrollbarOverlay(true)
            clearCache(true)
            clearHistory()
            resumeTimers()
            clearFormData()
            settings.run {
                userAgentString = Utils.getCustomUserAgentForWebView(webView)
                logd(TAG, "Web User-Agent: $userAgentString")
                javaScriptEnabled = true
                savePassword = false
                saveFormData = false
                domStorageEnabled = true
            }
        }
    }

    /**
     * REQUEST_INQUIRY_GALLERY uploads the picked URI when an Intent is returned; a null URI shows
     * the cannot-find dialog, and a null Intent does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_INQUIRY_GALLERY && data != null) {
            val result = data.data
            if (result != null) {
                handleInquiryFileUpload(result)
            } else {
                logw(TAG, "Request Inquiry Gallery[uri is  null]")
                showCannotFindFileDialog()
            }
        }
        // A non-OK result or missing data answers the pending callbacks with null. The cannot-find
        // dialog appears only when data came back with a non-OK code.
        if (requestCode == REQUEST_CODE_INPUT_FILE) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                filesPathCallback?.onReceiveValue(null)
                filePathCallback?.onReceiveValue(null)

                if (data != null) {
                    loge(TAG, "result code: $resultCode, data : ${data.dataString}")
                    showCannotFindFileDialog()
                } else {
                    loge(TAG, "result code: $resultCode, data: null")
                }
            } else {
                logd(TAG, "data: ${data.dataString}")
                val result = getResultUri(data)
                if (result != null) {
                    logd(TAG, "resultUri: $result")
                    filesPathCallback?.onReceiveValue(arrayOf(result))
                        ?: showFailDialog()
                } else {
                    loge(TAG, "resultUri is null")
                    showCannotFindFileDialog()
                }
            }
            // Both callbacks are cleared after each chooser result, so the next chooser starts
            // with none pending.
            filesPathCallback = null
            filePathCallback = null
        }
    }

    /**
     * Example: package "com.example.app" gives "ncmopcom.example.app".
     */
    private fun getCustomScheme(): String {
        return SCHEME_NC_MOP + NcPlatformSdk.getApplicationContext().packageName
    }

    private fun savePushData(adPush: String?, nightPush: String?) {}

    /**
     * Acts only when the flag is true and at least one pair was parsed. It stores the GDPR entry's
     * status, or UNKNOWN's status when that key is absent, then clears UrlBuilder.addGdprPolicy so
     * the login_token path stops saving until the flag is set again.
     */
    private fun saveConsentValue(addGdprConsentValue: Boolean, value: String) {
        val consentValues = consentValueToMap(value)
        if (addGdprConsentValue && consentValues.isNotEmpty()) {
            try {
                val gdprStatus = consentValues[NcPolicyType.GDPR.getType()] ?: NcPolicyConsentValue.UNKNOWN.status
                NcPreference.putGdprConsentMode(gdprStatus)
                UrlBuilder.addGdprPolicy = false
            } catch (e: Exception) {
                loge(TAG, "saveConsentValue: ", e)
            }
        }
    }

    /**
     * Parses comma-separated "key_number" pairs into an insertion-ordered map of consent statuses.
     * Example: "k1_1,k2_0,bad" maps k1 and k2 to the statuses for 1 and 0; "bad" has one part and
     * is skipped. A repeated key keeps the last value.
     */
    private fun consentValueToMap(value: String): Map<String, Int> {
        val map: LinkedHashMap<String, Int> = linkedMapOf()

        val split: List<String> = value.split(",")
        for (data in split) {
            val list: List<String> = data.split("_")
            // Items with more or fewer than one "_" are skipped; a non-numeric second part throws
            // NumberFormatException from toInt.
            if (list.size == 2) {
                NcPolicyConsentValue.toPolicyConsentValue(list[1].toInt()).status.let { status ->
                    map[list[0]] = status
                }
            }
        }

        return map
    }

    /**
     * Start log sent with this dialog's metaData, browser "webview" and the URL.
     */
    private fun sendScvLogStart(url: String) {
        ApiLogManager.get().npLogStart(metaData,
            NcJSONObject().apply {
                put("browser", "webview")
                put("url", url)
            }
        )
    }

    private fun sendScvLogEnd(url: String) {
        // Without metaData the sequence id is 1; the end log always passes true and the URL's
        // host.
        val sequenceId = metaData?.nextLogSequenceId() ?: 1
        val meta = metaData

        ApiLogManager.get().npLogEnd(
            sequenceId,
            Uri.parse(url).host,
            url,
            true,
            NcJSONObject().apply {
                put("browser", "webview")
                put("url", url)
            },
            meta
        )
    }

    companion object {
        private val TAG = NcWebViewDialogFragment::class.java.simpleName

        private const val EXTRA_KEY_ACTION_CODE = "action_code"
        private const val EXTRA_KEY_ACTION = "extra_action"
        private const val EXTRA_KEY_CUSTOM_METADATA = "extra_key_custom_metadata"
        private const val EXTRA_KEY_CUSTOM_URL = "extra_key_custom_url"
        private const val EXTRA_KEY_CUSTOM_AUTH_REQUIRED = "extra_key_custom_auth_required"
        private const val EXTRA_KEY_SHOW_CLOSE_BTN = "extra_key_show_close_btn"
        private const val EXTRA_KEY_BACK_KEY_EVENT = "extra_key_back_key_event"

        /**
         * Request codes matched in onActivityResult; code 0 from open_finder is not among them.
         */
        private const val REQUEST_INQUIRY_GALLERY = 101
        private const val REQUEST_CODE_INPUT_FILE = 102
        /**
         * Divisor that turns byte sizes into whole megabytes for the size dialog.
         */
        private const val ONE_MEGABYTE = 1024 * 1024
        private const val TYPE_IMAGE = "image/*"

        private const val SCHEME_NC_MOP = "ncmop"
        /**
         * Return address of the login pages; its URL-encoded form is searched for in
         * onPageFinished.
         */
        private const val SCHEME_LOGIN_TOKEN = "ncmop://login_token"

        private const val LOGIN_TOKEN = "login_token"
        private const val OPEN_EXTERNAL_BROWSER = "open_external_browser"
        private const val OPEN_FINDER = "open_finder"
        private const val SIGN_UP = "sign-up"

        /**
         * An argument with this action code makes initialize fail with UNKNOWN.
         */
        private const val ACTION_CODE_UNKNOWN = 199

        private const val ACTION_CODE_PLAYNC_LOGIN = 101
        private const val ACTION_CODE_SIGN_UP = 104
        private const val ACTION_CODE_APPLE_LOGIN = 107
        private const val ACTION_CODE_VK_LOGIN = 109
        private const val ACTION_CODE_PLAY_STATION_LOGIN = 110
        private const val ACTION_CODE_XBOX_LOGIN = 111
        private const val ACTION_CODE_STEAM_LOGIN = 112
        private const val ACTION_CODE_NINTENDO_ACCOUNT_LOGIN = 114

        /**
         * Packs action, action code, URL, auth flag and metadata. Close button, back key, login
         * type and extra params are not set, so initialize uses visible, enabled, an empty login
         * type string and no params.
         */
        @JvmStatic
        fun newInstance(action: Int, actionCode: Int, url: String, authRequired: Boolean, meta: MetaData): NcWebViewDialogFragment {
            val bundle = Bundle()
            bundle.putInt(EXTRA_KEY_ACTION, action)
            bundle.putInt(EXTRA_KEY_ACTION_CODE, actionCode)
            bundle.putString(EXTRA_KEY_CUSTOM_URL, url)
            bundle.putBoolean(EXTRA_KEY_CUSTOM_AUTH_REQUIRED, authRequired)
            bundle.putSerializable(EXTRA_KEY_CUSTOM_METADATA, meta)

            return NcWebViewDialogFragment().apply {
                arguments = bundle
            }
        }
    }


    /**
     * Builds login page URLs. addGdprPolicy is shared state read by the login_token handler and
     * cleared by saveConsentValue.
     */
    object UrlBuilder {
        var addGdprPolicy = false

        private fun buildPlayncLoginUrl(endPoint: String, action: Int): String {
            val baseUrl = NcEnvironment.get().loginWebUrl + endPoint
            var encedeedUrl: String? = null
            try {
                encedeedUrl = URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8")
            } catch (e: UnsupportedSchemeException) {
                loge(TAG, "buildPlayncLoginUrl: ", e)
            }

            val uriBuilder = UriBuilder.create().path(baseUrl)

            if (action == 7) {
                uriBuilder.param("login_type", "np_phone")
            } else if(action == 8) {
                uriBuilder.param("login_type", "np_email")
            }
            uriBuilder.param("app_id", NcPlatformSdk.getAppIdInternal())
            uriBuilder.param("target_app_id", NcPlatformSdk.getAppIdInternal())
            uriBuilder.param("return_url", encedeedUrl)
            uriBuilder.param("hide_external_login_button", "true")
            uriBuilder.param(PlatformSdkManager.get().webExtraParams)


            val requestUrl = uriBuilder.toString()

            logd(TAG, "requestUrl: $requestUrl")
            return requestUrl
        }

        /**
         * Builds the query by hand:
         * "<loginWebUrl><endPoint>?app_id=<id>&target_app_id=<id>&return_url=ncmop%3A%2F%2Flogin_token".
         */
        private fun buildLoginUrl(endPoint: String): String {
            val result = StringBuilder()
            result.append(NcEnvironment.get().loginWebUrl)
            result.append(endPoint)
            try {
                result.append("?")
                result.append("app_id=")
                result.append(NcPlatformSdk.getAppIdInternal())
                result.append("&")
                result.append("target_app_id=")
                result.append(NcPlatformSdk.getAppIdInternal())
                result.append("&")
                result.append("return_url=")
                result.append(URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8"))
            } catch (e: UnsupportedSchemeException) {
                result.loge(TAG, "buildLoginUrl: ", e)
            }
            return result.toString()
        }

        /**
         * Actions 1, 7 and 8 use the sign-in page with login_type, 2 and 3 use the hand-built URL,
         * and any other action starts from "". The params map is appended next.
         */
        fun build(action: Int, params: Map<String, String>?, actionCode: Int): String {
            val url = when (action) {
                1, 7, 8 -> buildPlayncLoginUrl("/nclogin/signin", action)
                2 -> buildLoginUrl("/login/facebook/signin")
                3 -> buildLoginUrl("/login/google/signin")
                else -> null
            }
            // 추가 파라미터 처리
            var builtUrl = Utils.addParameterToUrl(url ?: "", params)
            // 액션코드 파라미터 추가는 무조건 맨 마지막에 해야 합니다.
            if (actionCode > 0) {
                // Example: actionCode 101 adds action_code=101; 0 or negative codes, such as the
                // -1 passed from initialize, add nothing.
                val extraParams = linkedMapOf<String, String>()
                extraParams.put("action_code", actionCode.toString())
                builtUrl = Utils.addParameterToUrl(builtUrl, extraParams)
            }
            return builtUrl
        }
    }
}
