/*
 * Binds a list of SystemConfigBean.Menu entries to list rows, inflating layout_menu_uc once per
 * row and caching its child views in a ViewHolder kept on the row's tag. getView uses the entry's
 * link value to set the row height, margins, title size and weight, and then to show or hide the
 * description, share icon and score views. Each if/else pair sets every property it touches, so a
 * recycled row never keeps the look of the entry it showed before.
 */
package com.ixdeto.thebeast.view.main.adapter

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.SystemConfigBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.UIUtils

/**
 * The list is kept by reference, not copied, so edits made through the caller's reference are seen
 * by getCount and getView on their next call.
 */
class MenuUCAdapter(
    private val mContext: Context,
    /**
     * 菜单项
     */
    private val mMenuUCArrayList: ArrayList<SystemConfigBean.Menu>
) : BaseAdapter() {

    override fun getCount(): Int {
        return mMenuUCArrayList.size
    }

    override fun getItem(position: Int): Any {
        return mMenuUCArrayList[position]
    }

    /**
     * The row position doubles as the id, so an id follows the position and not the menu entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // convertView is either a recycled row or null; the local var lets a freshly inflated row
        // take its place.
        var convertView = convertView
        var viewHolder : ViewHolder? = null
        val menu = mMenuUCArrayList[position]

        // Only newly inflated rows run the findViewById lookups; a recycled row reuses the holder
        // on its tag, so every row passed back in must have been built here.
        if (convertView == null) {
            // Passing parent with false takes layout params from the parent without attaching the
            // row, which is left to the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_uc, parent, false)
            viewHolder = ViewHolder()
            viewHolder.tvMenuucTitle = convertView.findViewById<View>(R.id.tv_menuuc_title) as TextView
            viewHolder.tvMenuucDesc = convertView.findViewById<View>(R.id.tv_menuuc_desc) as TextView
            viewHolder.layoutMenuuc = convertView.findViewById<View>(R.id.layout_menuuc) as RelativeLayout
            viewHolder.imgMenuucIcon = convertView.findViewById<View>(R.id.img_menuuc_icon) as ImageView
            viewHolder.tvMenuucScore = convertView.findViewById<View>(R.id.tv_menuuc_score) as TextView
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder!!.tvMenuucTitle!!.text = menu.text

        // item区块高度dp
        val params = viewHolder!!.layoutMenuuc!!.layoutParams as LinearLayout.LayoutParams
        // The cast requires layout_menuuc's parent to be a LinearLayout. The four links here get
        // compact 34dp rows with a normal 16sp title and no margins; ACCOUNT_INFO adds 16dp above,
        // CONNECT_SERVICE adds 16dp below, and any other link gets a 44dp row with a bold 20sp
        // title.
        if (menu.link == Constant.MENUUC_LINK.SERVICE_ONLINE
            || menu.link == Constant.MENUUC_LINK.SERVICE_ON_PHONE
            || menu.link == Constant.MENUUC_LINK.SCAN
            || menu.link == Constant.MENUUC_LINK.UNBOXING){
            params.height = UIUtils.dp2px(34)
            params.setMargins(0,0,0,0)
            viewHolder.tvMenuucTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
            viewHolder.tvMenuucTitle!!.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            // Assigning the params back makes the row lay out again with the new height and
            // margins.
            viewHolder!!.layoutMenuuc!!.layoutParams = params
        }else if (menu.link == Constant.MENUUC_LINK.ACCOUNT_INFO){
            params.height = UIUtils.dp2px(34)
            params.setMargins(0,UIUtils.dp2px(16),0,0)
            viewHolder.tvMenuucTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
            viewHolder.tvMenuucTitle!!.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            viewHolder!!.layoutMenuuc!!.layoutParams = params
        }else if (menu.link == Constant.MENUUC_LINK.CONNECT_SERVICE){
            params.height = UIUtils.dp2px(34)
            params.setMargins(0,0,0,UIUtils.dp2px(16))
            viewHolder.tvMenuucTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
            viewHolder.tvMenuucTitle!!.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            viewHolder!!.layoutMenuuc!!.layoutParams = params
        }else {
            params.height = UIUtils.dp2px(44)
            params.setMargins(0,0,0,0)
            viewHolder.tvMenuucTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_SP,20F)
            viewHolder.tvMenuucTitle!!.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            viewHolder!!.layoutMenuuc!!.layoutParams = params
        }

        // 若menu.unDealCount表示数量不为0则将数量显示在tvMenuucDesc
        // 特殊处理订单通知和在线客服, 拼接文案提示
        if (menu.link == Constant.MENUUC_LINK.ORDER_LIST && menu.unDealCount > 0) {
            // The count is formatted into the string resource as text; a zero or negative count
            // falls through to the else branch.
            viewHolder!!.tvMenuucDesc!!.visibility = View.VISIBLE
            viewHolder!!.tvMenuucDesc!!.text = mContext.getString(R.string.menu_uc_undeal_order_count, menu.unDealCount.toString())

        }else if (menu.link == Constant.MENUUC_LINK.SERVICE_ONLINE && menu.unDealCount > 0){
            viewHolder!!.tvMenuucDesc!!.visibility = View.VISIBLE
            viewHolder!!.tvMenuucDesc!!.text = mContext.getString(R.string.menu_uc_undeal_message_count, menu.unDealCount.toString())
        }else {
            // Hiding the view here also covers a recycled row that still holds an older count.
            viewHolder!!.tvMenuucDesc!!.visibility = View.GONE
        }
        // The icon is shown only for SHARE_APP rows.
        viewHolder!!.imgMenuucIcon!!.visibility = if (menu.link == Constant.MENUUC_LINK.SHARE_APP) View.VISIBLE else View.GONE

        // LINE rows get a plain white background, and all other rows get the selector drawable.
        if (menu.link == Constant.MENUUC_LINK.LINE){
            viewHolder!!.layoutMenuuc!!.setBackgroundColor(UIUtils.getColor(R.color.white))
        }else{
            viewHolder!!.layoutMenuuc!!.setBackground(UIUtils.getDrawable(R.drawable.selector_bg_category_list_child))
        }

        // SCORE rows show unDealCount as the score, drawn in the font returned by FontLoader,
        // which is set again on each bind.
        if(menu.link == Constant.MENUUC_LINK.SCORE){
            viewHolder.tvMenuucScore!!.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
            viewHolder.tvMenuucScore!!.visibility = View.VISIBLE
            viewHolder.tvMenuucScore!!.text=menu.unDealCount.toString()
        }else{
            viewHolder.tvMenuucScore!!.visibility = View.GONE
        }

        // This cannot be null here, since the null case was replaced by an inflated row above.
        return convertView!!
    }

    companion object {
        /**
         * Being nested, not inner, the holder keeps no reference to the adapter; its fields stay
         * null until getView fills them.
         */
        class ViewHolder {
            var tvMenuucTitle: TextView? = null
            var tvMenuucDesc: TextView? = null
            var layoutMenuuc: RelativeLayout? = null
            var imgMenuucIcon: ImageView? = null
            var tvMenuucScore: TextView? = null
        }
    }

}
