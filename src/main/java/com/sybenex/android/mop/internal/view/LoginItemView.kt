/*
 * Provides a RelativeLayout that a Builder finds inside an already inflated view by id name and
 * fills with a login button for one provider. createUI inflates a box or oval child layout and
 * takes the icon and background views from it. Nintendo and Steam get drawables named after the
 * provider and return early. Other providers get an icon named from the lowercased provider name,
 * with an "_ncv" variant for NpEmail when the environment asks for it. Guest-enabled items then
 * get a pressed/enabled background. Each build call adds another child layout, so it is meant to
 * run once per view.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcLoginType
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.ResourceUtils
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import java.util.Locale

class LoginItemView : RelativeLayout {
  enum class Shape {
    SQUARE, OVAL
  }

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  ) {
    // Both shorter constructors delegate here, so this call runs on every construction path.
    ResourceUtils.setResource(context)
  }

  /**
   * A null shape is treated like SQUARE, because only OVAL is tested below; displayText is shown
   * only in the box layout.
   */
  data class Builder(
    val view: View,
    val id: String,
    val providerName: String,
    var guestEnabled: Boolean = false,
    var displayText: String? = null,
    var shape: Shape? = null
  ) {
    private val loginItemView: LoginItemView

    init {
      val context: Context = view.context
      // The id is a resource name resolved at runtime, and the !! throws if the view does not
      // contain that id.
      loginItemView = view.findViewById(ResourceUtils.getIdResId(context, id))!!
    }

    fun build(): LoginItemView {
      loginItemView.createUI(providerName, shape, displayText, guestEnabled)
      return loginItemView
    }
  }

  private fun createUI(
    providerName: String,
    shape: Shape?,
    displayText: String?,
    guestEnabled: Boolean
  ) {
    // Without an inflater service the item stays empty and nothing is added.
    if ((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) == null)) {
      return
    }

    val loginItemLayout: View = if (shape == Shape.OVAL) {
      ResourceUtils.getLayoutInflater(context, "ncmop_view_login_item_oval", null)
    } else {
      ResourceUtils.getLayoutInflater(context, "ncmop_view_login_item", null)
    }

    addView(loginItemLayout)

    val (iconImage, background) = if (shape == Shape.OVAL) {
      // addView gives the child RelativeLayout params, so this cast holds; the oval is stretched
      // to the full parent width.
      val param: LayoutParams = loginItemLayout.layoutParams as LayoutParams
      param.width = LayoutParams.MATCH_PARENT
      loginItemLayout.layoutParams = param
      val loginIconImage: View =
        loginItemLayout.findViewById(ResourceUtils.getIdResId(context, "login_item_button_icon_image"))!!
      val loginBackground: View =
        loginItemLayout.findViewById(ResourceUtils.getIdResId(context, "login_item_background"))!!

      (loginBackground as NcLinearLayout).applyLinearLayoutType(NcLinearLayout.LinearLayoutType.LOGIN_OVAL)
      Pair(loginIconImage, loginBackground)
    } else {
      val loginIconText = loginItemLayout.findViewById<TextView>(ResourceUtils.getIdResId(context, "login_item_button_icon_text"))!!
      loginIconText.text = displayText

      val loginIconImage: View = loginItemLayout.findViewById(ResourceUtils.getIdResId(context, "login_item_button_icon_image"))!!

      val loginBackground: View = loginItemLayout.findViewById(ResourceUtils.getIdResId(context, "login_item_background"))!!
      (loginBackground as NcLinearLayout).applyLinearLayoutType(NcLinearLayout.LinearLayoutType.LOGIN_BOX)
      Pair(loginIconImage, loginBackground)
    }

    val imageView: ImageView = iconImage as ImageView
    val linearLayout: LinearLayout = background as NcLinearLayout
    var setResource = false

    if (NcLoginType.Nintendo.code == providerName.lowercase(Locale.getDefault()) ||
      NcLoginType.Steam.code == providerName.lowercase(Locale.getDefault())
    ) {
      setResource = true
      // In the oval form the icon is hidden and the background carries the whole button image, for
      // example "ncmop_btn_login_steam_pressed" for provider "Steam".
      if (shape == Shape.OVAL) {
        imageView.visibility = View.GONE
        // StateListDrawable uses the first state that matches, so pressed is added before enabled
        // to win when both apply.
        val states = StateListDrawable()
        states.addState(
          intArrayOf(android.R.attr.state_pressed),
          ResourcesCompat.getDrawable(
            resources, ResourceUtils.getDrawableResId(
              context,
              ("ncmop_btn_login_" + providerName.lowercase(Locale.getDefault()) + "_pressed")
            ), null
          )
        )
        states.addState(
          intArrayOf(android.R.attr.state_enabled),
          ResourcesCompat.getDrawable(
            resources, ResourceUtils.getDrawableResId(
              context, ("ncmop_btn_login_"
                + providerName.lowercase(Locale.getDefault())) + "_enabled"
            ), null
          )
        )

        linearLayout.background = states
      } else {
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(
          ResourceUtils.getDrawableResId(
            context,
            ("ncmop_btn_login_" + providerName.lowercase(Locale.getDefault())) + "_enabled"
          )
        )
      }
    }

    // Nintendo and Steam skip the generic icon and guest handling below.
    if (setResource) {
      return
    }
    // For example, provider "Google" gives "ncmop_btn_login_google".
    var resourceName = "ncmop_btn_login_" + providerName.lowercase(Locale.getDefault())
    // NpEmail switches to the "_ncv" icon only when npEmailIconType equals "ncv" exactly.
    if (NcLoginType.get(providerName.lowercase(Locale.getDefault())) === NcLoginType.NpEmail
      && TextUtils.equals(NcEnvironment.get().npEmailIconType, "ncv")
    ) {
      resourceName =
        "ncmop_btn_login_" + providerName.lowercase(Locale.getDefault()) + "_ncv"
    }
    imageView.visibility = View.VISIBLE
    imageView.setImageResource(ResourceUtils.getDrawableResId(context, resourceName))
    // Non-guest items keep the background that applyLinearLayoutType set above.
    if (!guestEnabled) {
      return
    }
    if (shape == Shape.OVAL) {
      // The guest oval hides the icon that was set just above, and the background drawables take
      // its place.
      imageView.visibility = View.GONE
      val states = StateListDrawable()
      states.addState(
        intArrayOf(android.R.attr.state_pressed), context.resources.getDrawable(
          ResourceUtils.getDrawableResId(
            context, "ncmop_btn_bg_guest_pressed"
          )
        )
      )
      states.addState(
        intArrayOf(android.R.attr.state_enabled), context.resources.getDrawable(
          ResourceUtils.getDrawableResId(
            context, "ncmop_btn_bg_guest_enabled"
          )
        )
      )

      linearLayout.background = states
    } else {
      // The guest box keeps its icon visible on a grey rounded rectangle, darker (#939393) when
      // pressed and lighter (#b8b8b8) otherwise, with 2dp corners converted to pixels.
      val ncv_bg = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), DrawableCompat.wrap(
          GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setColor(Color.parseColor("#939393"))
            cornerRadius = Utils.dpToPx(context, 2f).toFloat()
          }
        ))
        addState(intArrayOf(android.R.attr.state_enabled), DrawableCompat.wrap(
          GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setColor(Color.parseColor("#b8b8b8"))
            cornerRadius = Utils.dpToPx(context, 2f).toFloat()
          }
        ))
      }
      linearLayout.background = ncv_bg
    }
  }
}
