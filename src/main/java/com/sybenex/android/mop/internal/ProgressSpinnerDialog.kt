package com.sybenex.android.mop.internal

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.LogUtils

/** API를 이용하는 중에 사용자가 대기하도록 화면 정중앙에 스피너를 보여주는 다이얼로그입니다. */
internal class ProgressSpinnerDialog : Dialog {
    /**
     * All three views are created in initialize(), which both constructors run, so every setter
     * may be called right after construction.
     */
    private lateinit var progress: ProgressBar
    private lateinit var textView: TextView
    private lateinit var layout: LinearLayout
    /**
     * A single instance, so the object unregistered later is the same one registered in show().
     */
    private val activityLifecycleCallbacks: ActivityLifecycleCallbacks by lazy {
        ActivityLifecycleCallbacks()
    }

    /**
     * 컨텍스트를 사용해 ProgressDialog를 생성합니다.
     * parameter
     * compatible.mop.Activity와 같이 Context를 상속한 컨포넌트 또는 ${ApplicationContext}
     */
    constructor(context: Context) : this(context, Style.NORMAL)

    /**
     * 컨텍스트와 System theme에 정의되어 있는 progressBarStyle를 설정하여 ProgressDialog를 생성합니다.
     * parameter
     * context : compatible.mop.Activity와 같이 Context를 상속한 컨포넌트 또는 ${ApplicationContext}
     * style : [.progressBarStyle], [.progressBarStyleInverse], [.progressBarStyleLarge], [.progressBarStyleSmall], [.progressBarStyleLargeInverse], [.progressBarStyleSmallInverse]
     */
    constructor(context: Context, style: Int) : super(context) {
        initialize(style)
    }

    private fun initialize(style: Int) {
        // Must come before addContentView(): Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background leaves only the spinner, the optional text and the dim
        // behind them visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setDimBehind(true)

        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        progress = ProgressBar(context, null, style)
        progress.layoutParams = params

        // Starts hidden. show() decides its visibility from whether any text has been set by then.
        textView = TextView(context).apply {
            visibility = View.GONE
            layoutParams = params
            setTextColor(Color.WHITE)
            // Padding is in pixels: a 10 px gap above the text in the default vertical layout.
            setPadding(0, DEFAULT_PADDING, 0, 0)
        }

        layout = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            addView(progress)
            addView(textView)
        }

        addContentView(layout, params)
    }

    class Style {
        companion object {
            /**
             * Theme attribute ids, not style resources. They are passed to ProgressBar as its
             * default style attribute.
             */
            const val NORMAL = android.R.attr.progressBarStyle

            const val INVERSE = android.R.attr.progressBarStyleInverse

            const val LARGE = android.R.attr.progressBarStyleLarge

            const val LARGE_INVERSE = android.R.attr.progressBarStyleLargeInverse

            const val SMALL = android.R.attr.progressBarStyleSmall

            const val SMALL_INVERSE = android.R.attr.progressBarStyleSmallInverse
        }
    }

    /**
     * The activity that the dialog was made for; the dialog's own context wraps it.
     */
    private val hostActivity: Activity?
        get() = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the registration made in show(), so the application stops calling back into a
        // dialog that has left the screen.
        hostActivity?.application?.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Re-applied each time the dialog gains focus, using the current immersive mode
            // setting.
            Utils.setSystemUI(window, NcEnvironment.get().isImmersiveModeEnabled)
        }
    }

    fun setDimBehind(dim: Boolean) {
        try {
            if (dim) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            } else {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        } catch (e: IllegalArgumentException) {
            LogUtils.w(TAG, "IllegalArgumentException: ", e)
        }
    }

    /**
     * ProgressBar와 TextView의 레이아웃 방향을 설정합니다.
     * parameter
     * orientation : LinearLayout#HORIZONTAL, LinearLayout#VERTICAL 중 하나를 설정합니다. 기본은 LinearLayout#VERTICAL 입니다.
     */
    fun setOrientation(orientation: Int) {
        // The 10 px gap goes to the left of the text when side by side and above it when stacked.
        if (orientation == LinearLayout.HORIZONTAL) {
            textView.setPadding(DEFAULT_PADDING, 0, 0, 0)
        } else {
            textView.setPadding(0, DEFAULT_PADDING, 0, 0)
        }
        layout.orientation = orientation
    }

    /**
     * parameter
     * resId : 설정할 drawable의 리소스 식별자입니다.
     */
    fun setProgressDrawable(resId: Int) {
        progress.progressDrawable = context.resources.getDrawable(resId)
    }

    /**
     * parameter
     * d : progress bar에 설정학 싶은 drawable을 설정합니다.
     */
    fun setProgressDrawable(d: Drawable) {
        progress.progressDrawable = d
    }

    /**
     * 스피너 진행 여부에 대한 시각 여부를 설정합니다.
     * parameter
     * visibility : true 면 표시, false 이면 숨깁니다.
     */
    fun setProgressVisible(visibility: Boolean) {
        if (visibility) {
            progress.visibility = View.VISIBLE
        } else {
            // INVISIBLE, not GONE, so the spinner keeps its space and the text does not move.
            progress.visibility = View.INVISIBLE
        }
    }

    /**
     * 표시하고자 하는 text를 설정합니다.
     * parameter
     * resId : 식별자를 정의하여 strings.xml에 정의한 string을 설정합니다. 이때 "@"는 제외해야 합니다.
     */
    fun setText(resId: Int) {
        textView.setText(resId)
    }

    /**
     * 표시하고자 하는 text를 설정합니다.
     * parameter
     * text : 표시될 text를 설정합니다.
     */
    fun setText(text: String) {
        textView.text = text
    }

    /**
     * 텍스트의 색상을 설정합니다.
     * parameter
     * color : 정의되어 있는 색상을 설정합니다. ("@"는 제외 필수)
     */
    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    /**
     * 텍스트의 색상을 설정합니다.
     * parameter
     * colors : 설정할 색상 목록입니다.
     */
    fun setTextColor(colors: ColorStateList) {
        textView.setTextColor(colors)
    }

    /**
     * 텍스트 크기를 설정합니다.
     * parameter
     * size : 기본 단위는 ${TypedValue#COMPLEX_UNIT_SP}입니다. 필요 시 ${ProgressSpinnerDialog#setTextSize(int, float)}을 참조하여 주십시오.
     */
    fun setTextSize(size: Float) {
        textView.textSize = size
    }

    /**parameter
     * unit : 단위를 설정합니다.
     * **TypedValue#COMPLEX_UNIT_PX
     * **TypedValue#COMPLEX_UNIT_DIP
     * **TypedValue#COMPLEX_UNIT_SP
     * **TypedValue#COMPLEX_UNIT_PT
     * **TypedValue#COMPLEX_UNIT_IN
     * **TypedValue#COMPLEX_UNIT_MM
     * parameter
     * size : 설정하고자 하는 크기를 설정합니다.
     */
    fun setTextSize(unit: Int, size: Float) {
        textView.setTextSize(unit, size)
    }

    /**
     * Only the destroyed event is used. It closes the dialog together with the activity that owns
     * it.
     */
    private inner class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            hostActivity?.let { owner ->
                LogUtils.d(TAG, "onActivityDestroyed (Activity)mContext: "
                        + owner.localClassName
                        + ", paramActivity: " + activity.localClassName)
                // Activities are compared by class name, not by instance. A destroyed activity of
                // the same class also dismisses this dialog, and one of a different class is
                // ignored.
                if (owner.localClassName != activity.localClassName) {
                    return
                }
            }
            this@ProgressSpinnerDialog.dismiss()
            // Removed here as well, so the callback does not outlive the first matching destroy.
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun show() {
        // Decided only at show time. Text set while the dialog is already showing stays hidden if
        // it was empty here.
        textView.visibility = if (TextUtils.isEmpty(textView.text)) View.GONE else View.VISIBLE
        try {
            // Any exception from showing is logged rather than thrown. The lifecycle callback is
            // then never registered.
            super.show()
            hostActivity?.application?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        } catch (e: Exception) {
            LogUtils.w(TAG, "Exception: ", e)
        }
    }

    companion object {
        private const val DEFAULT_PADDING = 10
        private val TAG = ProgressSpinnerDialog::class.java.simpleName
    }
}
