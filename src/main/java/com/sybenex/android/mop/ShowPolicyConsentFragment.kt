/*
 * Shows a full-screen policy consent dialog that the user cannot cancel, with a "see details" link
 * and two buttons. newInstance stores the policy type and URL in the fragment arguments, and
 * onCreateDialog reads them back before building the view. Either button saves the GDPR consent
 * status in NcPreference, fires POLICY_CONSENT_CALLBACK with the chosen mode, and then dismisses
 * the dialog. On a configuration change, the language code and resources are set again and the
 * content view is rebuilt from scratch.
 */
package com.sybenex.android.mop

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View

import androidx.core.os.bundleOf

import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

class ShowPolicyConsentFragment : BaseNcDialogFragment() {
    private val TAG = javaClass.simpleName

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_URL = "url"

        fun newInstance(
            type: NcPolicyType,
            url: String
        ): ShowPolicyConsentFragment {
            return ShowPolicyConsentFragment().apply {
                // onCreateDialog reads the type back with getSerializable and the URL with
                // getString, so these keys and value kinds must stay in step with those reads.
                arguments = bundleOf(
                    KEY_TYPE to type,
                    KEY_URL to url
                )
            }
        }
    }

    /**
     * Both are assigned in onCreateDialog before getSettingView runs; policyUrl is read only when
     * the details link is clicked.
     */
    private lateinit var policyType: NcPolicyType
    private lateinit var policyUrl: String

    /**
     * Any mode other than 1 is saved as NO. The callback still receives the raw mode, so a
     * listener sees (true, 0) or (true, 1).
     */
    private fun clickBtn(consentMode: Int) {
        //consentMode: 0-denied, 1-accepted
        NcPreference.putGdprConsentMode((if (consentMode == 1) NcPolicyConsentValue.YES else NcPolicyConsentValue.NO).status)
        InternalCallbackHelper.executeCallback(
            InternalCallbackHelper.CallbackId.POLICY_CONSENT_CALLBACK,
            true,
            consentMode
        )
    }

    /**
     * Builds a new view tree on each call, finding layouts and ids by name at runtime through
     * ResourceUtils. The outer container is required, but each inner view is styled and wired only
     * if it exists.
     */
    private fun getSettingView(): View {
        val layoutId = "ncmop_view_show_policy_consent"
        val view: View = ResourceUtils.getLayoutInflater(mContext, layoutId, null)

        val linearLayoutId = "ll_policy_consent"

        val NcContainerContentId = ResourceUtils.getIdResId(mContext, linearLayoutId)
        // The !! makes a layout without ll_policy_consent throw here, while the inner lookups
        // below use ?. and are skipped when missing.
        view.findViewById<NcLinearLayout>(NcContainerContentId)!!.apply {
            applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN)

            // 타이틀 텍스트뷰
            val titleViewId = "tv_policy_consent_title"
            val titleViewResId = ResourceUtils.getIdResId(mContext, titleViewId)
            findViewById<NcTextView>(titleViewResId)?.applyTextType(NcTextView.TextType.TITLE)

            // 서브 타이틀 텍스트뷰
            val subTitleViewId = "tv_policy_consent_subtitle"
            val subTitleViewResId = ResourceUtils.getIdResId(mContext, subTitleViewId)
            findViewById<NcTextView>(subTitleViewResId)?.applyTextType(NcTextView.TextType.TITLE)

            // 설명 텍스트뷰
            val descriptionViewId = "tv_policy_consent_description"
            val descriptionViewResId = ResourceUtils.getIdResId(mContext, descriptionViewId)
            findViewById<NcTextView>(descriptionViewResId)?.applyTextType(NcTextView.TextType.CONTENT)

            // See details 텍스트뷰
            val seeDetailsViewId = "tv_policy_consent_see_details"
            val seeDetailsViewResId = ResourceUtils.getIdResId(mContext, seeDetailsViewId)
            findViewById<NcTextView>(seeDetailsViewResId)?.apply {
                applyTextType(NcTextView.TextType.POINT)

                val stringBuilder = SpannableStringBuilder()

                val string = ResourceUtils.getString(mContext, "ncmop_policy_consent_see_details")
                stringBuilder.apply {
                    val spannable = UnderlineSpan()
                    // The builder is still empty, so startIndex is 0 and the underline covers the
                    // whole string; for an 11-character string, the span runs from 0 to 11.
                    val startIndex = length
                    append(string)
                    setSpan(spannable, startIndex, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // Wrapping the builder in SpannedString gives an immutable copy to set as the
                // text.
                val spannedString = SpannedString(stringBuilder)
                text = spannedString
                setOnClickListener {
                    // The cast requires mContext to be an Activity when the link is tapped.
                    NcPlatformSdk.openWebView(
                        mContext as Activity,
                        policyUrl,
                        false,
                        false,
                        null,
                        null
                    )
                }
            }

            // Not consent 버튼
            val notConsentViewResId = ResourceUtils.getIdResId(mContext, "btn_not_consent")
            findViewById<NcButton>(notConsentViewResId)?.apply {
                applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
                setOnClickListener {
                    // The consent status is saved and the callback fired before dismissing, so the
                    // result is reported before the dialog closes.
                    clickBtn(0)
                    dismiss()
                }
            }

            // Consent 버튼
            val consentViewResId = ResourceUtils.getIdResId(mContext, "btn_consent")
            findViewById<NcButton>(consentViewResId)?.apply {
                applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL)
                setOnClickListener {
                    clickBtn(1)
                    dismiss()
                }
            }
        }
        return view
    }
    
    /**
     * getSettingView reads strings and layouts through ResourceUtils, so the language code and
     * resources are set before the view is rebuilt. If dialog is null, nothing is replaced.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(mContext)

        dialog?.setContentView(getSettingView())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // BaseNcDialogFragment의 onCreateDialog 호출
        val dialog = super.onCreateDialog(savedInstanceState)

        // This must come before getSettingView so its resource lookups use the current language
        // code.
        AuthManagerNew.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(mContext)

        // Back presses and outside taps do not close the dialog; only the two buttons dismiss it
        // in this code.
        isCancelable = false

        // If the arguments are missing or hold the wrong type, the type falls back to UNKNOWN and
        // the URL to an empty string.
        policyType = arguments?.getSerializable(KEY_TYPE) as? NcPolicyType ?: NcPolicyType.UNKNOWN
        policyUrl = arguments?.getString(KEY_URL) ?: ""

        dialog.setContentView(getSettingView())

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
