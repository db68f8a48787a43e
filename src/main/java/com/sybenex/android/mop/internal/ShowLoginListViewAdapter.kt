/*
 * Turns a list of login provider entries into rows for a list view. Each row is built from a named
 * layout and a LoginItemView, in an oval or square style chosen once at construction. addItems
 * replaces the backing list, and getView reads that list by position. Each new row stores a
 * ViewHolder in its tag, so a recycled view that already shows the same entry is returned as it
 * is. Tapping a row maps the entry's provider name back to a provider type and passes it to the
 * listener.
 */
package com.sybenex.android.mop.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import com.sybenex.android.mop.NcLoginDialogFragment
import com.sybenex.android.mop.internal.view.LoginItemView
import com.sybenex.android.mop.utils.ResourceUtils

internal class ShowLoginListViewAdapter(val context: Context,
                                        val isOvalList: Boolean,
                                        val listener: NcLoginDialogFragment.OnLoginItemClickListener) : BaseAdapter() {

    private val displayList: MutableList<NcLoginDialogFragment.DisplayProviderType> = mutableListOf()

    companion object {
        data class ViewHolder(
                var view: View? = null,
                var data: NcLoginDialogFragment.DisplayProviderType? = null
        )
    }

    /**
     * The list is cleared first, so each call replaces every entry rather than appending.
     */
    fun addItems(itemList: List<NcLoginDialogFragment.DisplayProviderType>) {
        displayList.clear()
        displayList.addAll(itemList)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A null convertView gives a null holder; a recycled view's tag is cast straight to
        // ViewHolder, so recycled views are expected to come from this adapter.
        var holder = convertView?.let { it.tag as ViewHolder }

        // A recycled row is reused only when it already shows this exact entry; otherwise a fresh
        // row is inflated instead of rebinding the old one.
        if (holder != null && holder.data == displayList[position])
            return holder.view!!

        holder = ViewHolder()

        val data = displayList[position]
        val isGuest = data == NcLoginDialogFragment.DisplayProviderType.guest

        val (view, item) = if (isOvalList) {
            val layout = ResourceUtils.getLayoutInflater(context, "ncmop_view_third_party_login_item_oval", null)
            val item = LoginItemView.Builder(layout,
                    "ncmop_login_item_oval_view",
                    data.providerName,
                    isGuest,
                    shape = LoginItemView.Shape.OVAL)
                    .build()
            // The oval item is stretched to the full parent width, which needs its layout params
            // to be RelativeLayout params.
            val param = item.layoutParams as RelativeLayout.LayoutParams
            param.width = RelativeLayout.LayoutParams.MATCH_PARENT
            item.layoutParams = param
            layout to item as View
        } else {
            val layout = ResourceUtils.getLayoutInflater(context, "ncmop_view_third_party_login_item", null)
            // Unlike the oval style, the square style also gets a label resolved from the entry's
            // displayStringId.
            val item = LoginItemView.Builder(layout,
                    "ncmop_login_item_view",
                    data.providerName,
                    isGuest,
                    ResourceUtils.getString(context, data.displayStringId),
                    LoginItemView.Shape.SQUARE)
                    .build()
            layout to item
        }

        // The listener is set on the whole inflated layout, so a tap anywhere in the row counts.
        view.setOnClickListener {
            listener.onClicked(NcLoginDialogFragment.DisplayProviderType.providerOf(data.providerName))
        }

        holder.view = view
        holder.data = data
        // Tagging the row lets a later getView call with this view as convertView find the holder
        // and its entry.
        view.tag = holder

        return holder.view!!
    }

    override fun getItem(position: Int): Any = displayList[position]

    /**
     * The id is just the position, so the same id can point to a different entry after addItems.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = displayList.size
}
