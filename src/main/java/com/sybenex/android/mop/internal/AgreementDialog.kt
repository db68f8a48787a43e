/*
 * Shows a full-screen consent dialog whose rows, required or optional labels, detail links and
 * push-option toasts are all chosen by a display type, then reports the user's choices to a
 * registered callback. The init block relies on view already being set by setupUi. It runs
 * setDisplayType, which fills agreementCheckList and agreementTxtList in row order from
 * AGREEMENT_DISPLAY_TEXT_LIST, so index i of each list, of the table entry and of the
 * row_agreement_i views all refer to the same agreement. Checkbox changes go through
 * onCheckedChanged, which re-enables the start button once every required box is checked and
 * queues timestamped toasts. Either button ends in clickStart, which builds a JSON result from the
 * boxes, completes and unregisters the ShowAgreement callback, and dismisses.
 */
package com.sybenex.android.mop.internal

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import com.sybenex.android.mop.BaseNcDialog
import com.sybenex.android.mop.CallbackHelper
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.view.LimitedScrollView
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcCheckBox
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.NcResultBuilder
import com.sybenex.android.mop.utils.ResourceUtils

import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Built only through build, since the constructor is private. termsUrl and privacyUrl are opened
 * by onLinkClick for rows 0 and 1. The dialog is its own click and checked-change listener, so
 * onClick and onCheckedChanged receive events from every button and checkbox that setInstance
 * wires.
 */
class AgreementDialog private constructor(context: Context, private val displayType: Int, private val termsUrl: String, private val privacyUrl: String) : BaseNcDialog(context, android.R.style.Theme_Translucent_NoTitleBar), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One agreement row. resourceText is appended to UI_STRING to form the string resource name.
     * required picks the required or optional prefix and its colour. linked adds a trailing detail
     * link through setLinkedSpanText.
     */
    private data class AgreementText(val resourceText: String, val required: Boolean, val linked: Boolean)

    /**
     * Root of the inflated layout, assigned in setupUi. Every findViewById and every lazy view
     * field reads it, so touching any of them before setupUi throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    /**
     * Checkboxes in row order, appended by setInstance. clickCheckBox, clickStart and
     * onCheckedChanged read fixed indices up to 3, which exist only when the display type defines
     * that many rows.
     */
    private val agreementCheckList: MutableList<NcCheckBox> by lazy { mutableListOf<NcCheckBox>() }
    /**
     * Text views in the same row order as agreementCheckList; internal, so it is reachable by row
     * index from elsewhere in the module.
     */
    internal val agreementTxtList: MutableList<TextView> by lazy { mutableListOf<TextView>() }
    private val agreementSub: TableRow by lazy { view.findViewById<TableRow>(ResourceUtils.getIdResId(context, "tablerow_agreement_sub"))!! }
    private val agreementAndStart: NcButton by lazy { view.findViewById<NcButton>(ResourceUtils.getIdResId(context, "btn_agreement_and_start"))!! }
    private val start: NcButton by lazy { view.findViewById<NcButton>(ResourceUtils.getIdResId(context, "btn_start"))!! }
    /**
     * Locale of the resources returned by ResourceUtils, used to format the timestamp appended to
     * each toast.
     */
    private val locale: Locale by lazy {
        ResourceUtils.getResource(context).configuration.locale
    }

    /**
     * Set only by onBackPressed and read through isUserCancelled(); the start path never sets it.
     */
    private var isUserCancelled: Boolean = false
    /**
     * Set by the agree-all button before anything else, so onClick ignores every later click,
     * including one on start.
     */
    private var startClicked: Boolean = false

    /**
     * Assigned in setDisplayType only for type 1 (the two non-cancel texts) and type 6 (all four).
     * Only those types' branches in onCheckedChanged read them, so other types never read an
     * unassigned lateinit.
     */
    private lateinit var pushAdDayToastText: String
    private lateinit var pushAdNightToastText: String
    private lateinit var pushAdDayCancelToastText: String
    private lateinit var pushAdNightCancelToastText: String

    /**
     * True from the moment showToastQueue shows a toast until the queue drains; showToast starts
     * the queue only while this is false.
     */
    private var toastQueueRunning = false
    /**
     * Pending toasts. The head stays queued while it is on screen and is removed only when its
     * 2000 ms slot ends.
     */
    private val toastQueue: Queue<Toast> = ConcurrentLinkedQueue()

    init {
        // Reads view at once, so the row setup happens during construction.
        setDisplayType(displayType)
    }

    /**
     * Checks every unchecked box, then submits. Each box that changes fires onCheckedChanged, so
     * start becomes enabled before clickStart reads the boxes, and type 6 can queue day and night
     * toasts here.
     */
    private fun clickAgreementAndStart() {
        startClicked = true
        for (checkbox in agreementCheckList) {
            if (!checkbox.isChecked) {
                checkbox.isChecked = true
            }
        }
        clickStart()
    }

    /**
     * Start is disabled first and re-enabled only when every required row is checked. Rows 0 and 1
     * are always required, and row 2 is also required for types 2 and 3, matching the required
     * flags in AGREEMENT_DISPLAY_TEXT_LIST. Example: type 2 with rows 0 and 1 checked keeps start
     * disabled until row 2 is checked.
     */
    private fun clickCheckBox() {
        start.isEnabled = false

        var checkedRequiredNum = agreementCheckList[0].isChecked && agreementCheckList[1].isChecked
        if (displayType == AGREEMENT_DISPLAY_TYPE_3 || displayType == AGREEMENT_DISPLAY_TYPE_2) {
            checkedRequiredNum = checkedRequiredNum && agreementCheckList[2].isChecked
        }
        if (checkedRequiredNum) {
            start.isEnabled = true
        }
    }

    /**
     * With no ShowAgreement callback registered, this only dismisses. Otherwise ad_push_enable
     * starts as "1" and is overwritten only for type 6. Type 1 adds night_push_enable from row 2,
     * type 5 puts newsletter_enable from row 2 under extras, and types 2 to 4 send only the
     * default. Example: type 6 with row 2 checked and row 3 unchecked gives push_options with
     * ad_push_enable "1" and night_push_enable "0".
     */
    private fun clickStart() {
        CallbackHelper.get().getCallback(CallbackHelper.CallbackId.ShowAgreement)?.let {
            val data = NcJSONObject()
            val pushOptions = NcJSONObject()

            pushOptions.put(RESPONSE_PUSH_AD, RESPONSE_ON)

            when (displayType) {
                AGREEMENT_DISPLAY_TYPE_1 -> pushOptions.put(RESPONSE_PUSH_AD_NIGHT, if (agreementCheckList[2].isChecked) RESPONSE_ON else RESPONSE_OFF)
                AGREEMENT_DISPLAY_TYPE_5 -> {
                    val extras = NcJSONObject().apply {
                        put(RESPONSE_NEWSLETTER, if (agreementCheckList[2].isChecked) RESPONSE_ON else RESPONSE_OFF)
                    }
                    data.put(RESPONSE_EXTRA, extras)
                }
                AGREEMENT_DISPLAY_TYPE_6 -> {
                    pushOptions.put(RESPONSE_PUSH_AD, if (agreementCheckList[2].isChecked) RESPONSE_ON else RESPONSE_OFF)
                    pushOptions.put(RESPONSE_PUSH_AD_NIGHT, if (agreementCheckList[3].isChecked) RESPONSE_ON else RESPONSE_OFF)
                }
            }

            data.put(RESPONSE_PUSH_OPTIONS, pushOptions)

            LogUtils.d(TAG, "result data: $data")
            it.onCompleted(NcResultBuilder.buildSuccess(data))
            // Because the callback is unregistered after completion, a second call finds no
            // callback and only dismisses.
            CallbackHelper.get().unregisterCallback(CallbackHelper.CallbackId.ShowAgreement)
        }
        this.dismiss()
    }

    /**
     * Builds the prefix placed before each row's text: the required or optional string resource in
     * brackets, followed by a space. The trailing space is covered by an ImageSpan of a blank
     * bitmap 5dp wide and 1px high, so the gap before the row text has a fixed width rather than
     * the font's space width. Required rows use the point colour, optional rows the content
     * colour.
     */
    private fun makeRequiredSpan(required: Boolean): SpannableString {

        val (text, fcSpan) = if (required) {
            Pair(String.format("[%s] ", ResourceUtils.getString(context, "${UI_STRING}required")),
                    ForegroundColorSpan(NcStyle.get().getTextPointColor()))
        } else {
            Pair(String.format("[%s] ", ResourceUtils.getString(context, "${UI_STRING}optional")),
                    ForegroundColorSpan(NcStyle.get().getTextContentColor()))
        }

        val bitmap = Bitmap.createBitmap(Utils.dpToPx(context, 5f), 1, Bitmap.Config.ARGB_8888)

        val spanableText = SpannableString(text)
        spanableText.setSpan(ImageSpan(context, bitmap), text.length - 1, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanableText.setSpan(fcSpan, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spanableText
    }

    /**
     * Treats id as a row index. 0 opens termsUrl and 1 opens privacyUrl in the platform web view;
     * the cast requires mContext to be an Activity and throws ClassCastException otherwise. 2
     * shows a separate popup whose agree and disagree buttons set or clear row 2's checkbox before
     * closing it. Any other id does nothing.
     */
    internal fun onLinkClick(id: Int) {
        when (id) {
            0 -> {
                NcPlatformSdk.openWebView(mContext as Activity, termsUrl, false, false, null)
            }

            1 -> NcPlatformSdk.openWebView(mContext as Activity, privacyUrl, false, false, null)

            2 -> {
                object : BaseNcDialog(context) {
                    override fun setupUi() {
                        // If the popup layout cannot be inflated, setupUi returns early and the
                        // popup is shown without content.
                        val popupView = ResourceUtils.getLayoutInflater(context, "ncmop_view_agreement_gdpr_popup", null)
                                ?: return

                        val scrollView = popupView.findViewById<ScrollView>(ResourceUtils.getIdResId(context, "scroll_view_agreement_gdpr"))
                        NcStyle.Utils.applyScrollBarStyle(context, scrollView)

                        popupView.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(context, "layout_box_agreement_gdpr"))!!
                                .applyLinearLayoutType(NcLinearLayout.LinearLayoutType.INNER_BOX)

                        popupView.findViewById<NcButton>(ResourceUtils.getIdResId(context, "btn_agree_agreement_gdpr"))!!.run {
                            applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT)

                            setOnClickListener {
                                // Setting the box fires onCheckedChanged, so start is re-evaluated
                                // just as it is for a direct tap.
                                agreementCheckList[2].isChecked = true
                                dismiss()
                            }
                        }

                        popupView.findViewById<NcButton>(ResourceUtils.getIdResId(context, "btn_disagree_agreement_gdpr"))!!.run {
                            applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT)

                            setOnClickListener {
                                agreementCheckList[2].isChecked = false
                                dismiss()
                            }

                        }

                        // The popup layout must contain tv_content1 through tv_content5; a missing
                        // one fails the non-null assertion.
                        for (index in 1..5) {
                            popupView.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "tv_content${index}_agreement_gdpr"))!!
                                    .applyTextType(NcTextView.TextType.TITLE)
                        }

                        setContentView(popupView)
                    }
                }.show()
            }
        }
    }

    /**
     * Sets each row's text to the prefix plus the row's string resource. One ClickableSpan over
     * the whole text toggles the matching checkbox, so tapping the text acts like tapping the box.
     * A type missing from the map has a size of 0 and sets nothing. Linked rows also get a detail
     * link appended before their first draw.
     */
    private fun setAgreementTexts(agreementType: Int) {

        (AGREEMENT_DISPLAY_TEXT_LIST[agreementType]?.size ?: 0).let {
            for (index in 0 until it) {
                AGREEMENT_DISPLAY_TEXT_LIST[agreementType]?.get(index)?.let {

                    val uiText = ResourceUtils.getString(context, "${UI_STRING}${it.resourceText}")
                    val startSpan = makeRequiredSpan(it.required)

                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            agreementCheckList[index].isChecked = !agreementCheckList[index].isChecked
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // Turns off the underline that ClickableSpan draws by default, so the
                            // row text looks plain.
                            ds.isUnderlineText = false
                        }

                    }.run {
                        val spannableText = SpannableString(TextUtils.concat(startSpan, uiText))
                        spannableText.setSpan(this, 0, spannableText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                        agreementTxtList[index].apply {
                            text = spannableText
                            // A TextView dispatches ClickableSpan clicks only through a movement
                            // method; this one handles touches on both the row span and the link
                            // span.
                            movementMethod = AgreementTextMovementMethod()
                        }

                        if (it.linked) {
                            setLinkedSpanText(spannableText, index)
                        }
                    }

                } ?: run {
                    agreementTxtList[index].visibility = View.GONE
                }
            }
        }
    }

    private fun setDisplayType(agreementType: Int) {
        // setInstance must run first, because it fills the lists that setAgreementTexts indexes.
        setInstance(agreementType)
        setAgreementTexts(agreementType)

        // Only types 1 and 6 show the sub row and load toast texts. Type 1 loads no cancel texts
        // because it never toasts on uncheck.
        when (agreementType) {
            AGREEMENT_DISPLAY_TYPE_1 -> {
                view.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "txt_agreement_sub_0"))!!.apply {
                    applyTextType(NcTextView.TextType.CONTENT)
                    text = ResourceUtils.getString(context, "${UI_STRING}game_service_sub_text_deprecated")
                }

                agreementSub.visibility = View.VISIBLE
                pushAdDayToastText = ResourceUtils.getString(context, "${UI_STRING}toast_push_option_ad")
                pushAdNightToastText = ResourceUtils.getString(context, "${UI_STRING}toast_push_option_ad_night")
            }

            AGREEMENT_DISPLAY_TYPE_6 -> {
                view.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "txt_agreement_sub_0"))!!.apply {
                    applyTextType(NcTextView.TextType.CONTENT)
                    text = ResourceUtils.getString(context, "${UI_STRING}game_service_sub_text")
                }

                agreementSub.visibility = View.VISIBLE
                pushAdDayToastText = ResourceUtils.getString(context, "${UI_STRING}toast_push_option_ad_day")
                pushAdNightToastText = ResourceUtils.getString(context, "${UI_STRING}toast_push_option_ad_night")
                pushAdDayCancelToastText = ResourceUtils.getString(context, "${UI_STRING}toast_push_option_ad_day_cancel")
                pushAdNightCancelToastText = ResourceUtils.getString(context, "${UI_STRING}toast_push_option_ad_night_cancel")
            }
        }
    }

    /**
     * For each row of the display type, makes row_agreement_i, chk_agreement_i and txt_agreement_i
     * visible and appends the checkbox and text view, so list index equals i. Start stays disabled
     * until clickCheckBox enables it, and the content scroll area is capped at 200dp in height.
     */
    private fun setInstance(agreementType: Int) {
        view.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "txt_title"))!!.apply {
            applyTextType(NcTextView.TextType.TITLE)
            text = ResourceUtils.getString(context, "${UI_STRING}title")
        }

        view.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "txt_sub_title"))!!.apply {
            applyTextType(NcTextView.TextType.TITLE)
            text = ResourceUtils.getString(context, "${UI_STRING}sub_title")
        }

        (AGREEMENT_DISPLAY_TEXT_LIST[agreementType]?.size ?: 0).let {

            for (i in 0 until it) {
                view.findViewById<TableRow>(ResourceUtils.getIdResId(context, "row_agreement_$i"))!!.visibility = View.VISIBLE

                view.findViewById<NcCheckBox>(ResourceUtils.getIdResId(context, "chk_agreement_$i"))!!.also {
                    it.isClickable = true
                    agreementCheckList.add(it)
                }
                // Because the listener is registered here, every later change, including ones made
                // in code, reaches onCheckedChanged.
                agreementCheckList[i].setOnCheckedChangeListener(this)
                agreementCheckList[i].visibility = View.VISIBLE

                view.findViewById<NcTextView>(ResourceUtils.getIdResId(context, "txt_agreement_$i"))!!.also {
                    it.applyTextType(NcTextView.TextType.TITLE)
                    agreementTxtList.add(it)
                }
                agreementTxtList[i].visibility = View.VISIBLE
            }
        }

        agreementAndStart.apply {
            applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL)
            text = ResourceUtils.getString(context, "${UI_STRING}btn_all_check_and_start")
            setOnClickListener(this@AgreementDialog)
        }

        start.apply {
            applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
            text = ResourceUtils.getString(context, "${UI_STRING}btn_start")
            setOnClickListener(this@AgreementDialog)
            isEnabled = false
        }

        view.findViewById<LimitedScrollView>(ResourceUtils.getIdResId(context, "scrollview_agreement_content"))!!.also {
            it.setMaxHeight(Utils.dpToPx(it.context, 200f))
            NcStyle.Utils.applyScrollBarStyle(context, it)
        }
    }

    /**
     * Used only by type 6. A checked box shows the day text and an unchecked box the day cancel
     * text; showNightPushToast does the same for the night texts.
     */
    private fun showAdPushToast(isChecked: Boolean) {
        if (isChecked) showToast(pushAdDayToastText) else showToast(pushAdDayCancelToastText)
    }

    private fun showNightPushToast(isChecked: Boolean) {
        if (isChecked) showToast(pushAdNightToastText) else showToast(pushAdNightCancelToastText)
    }

    /**
     * Appends a dash and the current time in DATE_FORMAT, formatted with the resource locale, then
     * enqueues the toast. The queue is started only when idle, so rapid checkbox changes are shown
     * one at a time.
     */
    private fun showToast(alertMsg: String) {
        val current = Utils.getFullDateTimeForDateFormat(System.currentTimeMillis(), DATE_FORMAT, locale)
        toastQueue.add(Toast.makeText(context, "$alertMsg - $current", Toast.LENGTH_SHORT))
        if (!toastQueueRunning) {
            showToastQueue()
        }
    }

    /**
     * Shows the queue head. 2000 ms later, on a Handler bound to the calling thread's Looper, the
     * head is removed and either the next head is shown or toastQueueRunning is cleared. The
     * delayed callback calls this method again for each remaining toast.
     */
    private fun showToastQueue() {
        synchronized(this) {
            toastQueueRunning = true
            if (toastQueue.size > 0) {
                toastQueue.peek()?.show()
                val toastDuration = 2000
                Handler().postDelayed({
                    toastQueue.remove()
                    if (toastQueue.size == 0) {
                        toastQueueRunning = false
                    } else {
                        showToastQueue()
                    }
                }, toastDuration.toLong())
            }
        }
    }

    /**
     * Marks the dismissal as a user cancel. This path never calls clickStart, so no result reaches
     * the callback.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        isUserCancelled = true
    }

    /**
     * Re-evaluates the start button for every change, then picks a toast by which box changed.
     * Type 1 toasts only when row 0 or row 2 becomes checked. Type 6 toasts rows 2 and 3 both on
     * check and on uncheck, using the cancel texts for uncheck. Other types show no toast.
     */
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        clickCheckBox()
        when (displayType) {
            AGREEMENT_DISPLAY_TYPE_1 -> {
                if (button == agreementCheckList[0]) {
                    if (isChecked) showToast(pushAdDayToastText)
                } else if (button == agreementCheckList[2]) {
                    if (isChecked) showToast(pushAdNightToastText)
                }
            }
            AGREEMENT_DISPLAY_TYPE_6 -> {
                if (button == agreementCheckList[2])
                    showAdPushToast(isChecked)
                else if (button == agreementCheckList[3])
                    showNightPushToast(isChecked)
            }
        }
    }

    /**
     * Once the agree-all button has been used, every click is ignored. Until then, the start
     * button is held back only by its disabled state.
     */
    override fun onClick(view: View) {
        if (startClicked) {
            return
        }

        if (view == agreementAndStart) clickAgreementAndStart() else if (view == start) clickStart()
    }

    /**
     * Assigns view, which everything in setDisplayType depends on, so this must run before the
     * init block.
     */
    override fun setupUi() {
        view = ResourceUtils.getLayoutInflater(context, "ncmop_view_agreement", null)
        view.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(context, "linearlayout_agreement_top_and_content"))!!
                .applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN)

        view.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(context, "linearlayout_agreement_content_table"))!!
                .applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX)

        setContentView(view)
    }

    // 텍스트뷰에 클릭영역을 지정해준다.
    private fun setLinkedSpanText(content: CharSequence, index: Int) {
        // Waits for the first pre-draw, when lineCount reflects the laid-out text, and removes the
        // listener so the work runs only once per row.
        agreementTxtList[index].apply {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)

                    // Line count before the link is appended; it is passed with the original
                    // content to AgreementLayoutListener.
                    var refLineCount = lineCount
                    val bitmap = Bitmap.createBitmap(Utils.dpToPx(this@AgreementDialog.context, 5f), 1, Bitmap.Config.ARGB_8888)
                    // The link is a space, the detail string and ">". The leading space becomes a
                    // blank 5dp image gap, matching the gap in makeRequiredSpan.
                    var linkTxt = String.format(" %s>", ResourceUtils.getString(this@AgreementDialog.context, "${UI_STRING}detail"))
                    val spanLinkTxt = SpannableString(linkTxt)

                    spanLinkTxt.setSpan(ImageSpan(this@AgreementDialog.context, bitmap), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The underline covers the gap and the detail text but stops before the
                    // trailing ">"; the whole link is then drawn at 84% size.
                    spanLinkTxt.setSpan(UnderlineSpan(), 0, spanLinkTxt.length - 1, 0)
                    spanLinkTxt.setSpan(RelativeSizeSpan(0.84f), 0, spanLinkTxt.length, 0)
                    // Carries the row index so that a tap on the link can be tied back to this
                    // row.
                    spanLinkTxt.setSpan(AgreementLinkSpan(this@AgreementDialog, index), 0, spanLinkTxt.length, 0)
                    spanLinkTxt.setSpan(ForegroundColorSpan(NcStyle.get().getTextContentColor()), 0, spanLinkTxt.length, 0)

                    viewTreeObserver.also {
                        it.addOnGlobalLayoutListener(AgreementLayoutListener(this@AgreementDialog, index, refLineCount, content, spanLinkTxt))
                    }

                    text = TextUtils.concat(content, spanLinkTxt)
                    // Returning true lets this draw pass go ahead with the new text.
                    return true
                }
            })
        }
    }

    /**
     * True only after back was pressed, which lets the caller tell a back-out from a submitted
     * agreement.
     */
    fun isUserCancelled(): Boolean {
        return isUserCancelled
    }

    companion object {
        private val TAG: String = AgreementDialog::class.java.simpleName
        private const val RESPONSE_EXTRA = "extras"
        private const val RESPONSE_NEWSLETTER = "newsletter_enable"
        private const val RESPONSE_PUSH_AD = "ad_push_enable"
        private const val RESPONSE_PUSH_AD_NIGHT = "night_push_enable"
        private const val RESPONSE_PUSH_OPTIONS = "push_options"
        /**
         * Flags are sent as the strings "1" and "0", not as booleans.
         */
        private const val RESPONSE_ON = "1"
        private const val RESPONSE_OFF = "0"
        /**
         * Prefix of every string resource name this dialog loads; row names come from
         * AgreementText.resourceText.
         */
        private const val UI_STRING = "ncmop_agreement_ui_"

        private const val DATE_FORMAT = "yyyy.MM.dd HH:mm"

        const val AGREEMENT_DISPLAY_TYPE_1 = 1
        const val AGREEMENT_DISPLAY_TYPE_2 = 2
        const val AGREEMENT_DISPLAY_TYPE_3 = 3

        /**
         * Type 4 has only the two required rows, so no type-specific branch in clickStart,
         * setDisplayType or onCheckedChanged applies to it.
         */
        private const val AGREEMENT_DISPLAY_TYPE_4 = 4
        const val AGREEMENT_DISPLAY_TYPE_5 = 5
        const val AGREEMENT_DISPLAY_TYPE_6 = 6

        /**
         * Row definitions per display type. Array position is the row index used by the checkbox
         * and text lists, and a type missing from the map produces no rows.
         */
        private val AGREEMENT_DISPLAY_TEXT_LIST = mapOf(
                AGREEMENT_DISPLAY_TYPE_1 to arrayOf(
                        AgreementText("game_service", true, true),
                        AgreementText("privacy", true, true),
                        AgreementText("push_option_ad_night", false, false)
                ),
                AGREEMENT_DISPLAY_TYPE_2 to arrayOf(
                        AgreementText("game_service", true, true),
                        AgreementText("privacy", true, true),
                        AgreementText("transfer_personal_information", true, true)
                ),
                AGREEMENT_DISPLAY_TYPE_3 to arrayOf(
                        AgreementText("game_service", true, true),
                        AgreementText("privacy", true, true),
                        AgreementText("transfer_personal_information", true, false)
                ),
                AGREEMENT_DISPLAY_TYPE_4 to arrayOf(
                        AgreementText("game_service", true, true),
                        AgreementText("privacy", true, true)
                ),
                AGREEMENT_DISPLAY_TYPE_5 to arrayOf(
                        AgreementText("game_service", true, true),
                        AgreementText("privacy", true, true),
                        AgreementText("newsletter", false, false)
                ),
                AGREEMENT_DISPLAY_TYPE_6 to arrayOf(
                        AgreementText("game_service", true, true),
                        AgreementText("privacy", true, true),
                        AgreementText("push_option_ad_day", false, false),
                        AgreementText("push_option_ad_night", false, false)
                )
        )

        @JvmStatic
        @JvmOverloads
        fun build(context: Context, displayType: Int, termsUrl: String = "", privacyUrl: String = ""): AgreementDialog {
            return AgreementDialog(context, displayType, termsUrl, privacyUrl)
        }
    }
}
