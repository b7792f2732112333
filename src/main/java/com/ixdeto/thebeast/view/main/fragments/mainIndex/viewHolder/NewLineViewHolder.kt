/*
 * Turns a "new-line" module item into a divider line by converting its untyped data into a line
 * description and using it to set the line's width, height, margins and color; any other item
 * leaves the view as it was.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem

/**
 * 首页"new-line"模块的分割线，宽高、边距和颜色由模块数据决定
 */
class NewLineViewHolder(itemView: View):BaseMainViewHolder<BaseMainItem>(itemView) {

    private var viewLine:View
    private var lineData:MainPageDataBean.NewLineData? = null

    init {
        viewLine = itemView.findViewById(R.id.viewLine)
    }

    override fun onBind(position: Int, iItem: BaseMainItem) {
         if(iItem is MainPageDataBean.ModuleData){
            if(iItem.type == "new-line"){
                // Serializing the data back to JSON and parsing it again turns whatever generic
                // structure Gson first produced into the typed line bean.
                lineData = GsonUtils.mGson.fromJson<MainPageDataBean.NewLineData>(
                    GsonUtils.mGson.toJson(iItem.data), MainPageDataBean.NewLineData::class.java)
                lineData?.let {
                    val params = viewLine.layoutParams as RelativeLayout.LayoutParams
                    // Side paddings shrink the width: a 1080px screen with paddings of 48px each
                    // gives a 984px line.
                    params.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(it!!.leftPadding) - UIUtils.dp2px(it!!.rightPadding)
                    params.height = UIUtils.dp2px(it!!.lineHeight)
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    params.setMargins(0,UIUtils.dp2px(it!!.topPadding),0,UIUtils.dp2px(it!!.bottomPadding))
                    viewLine.setLayoutParams(params)
                    // parseColor throws IllegalArgumentException if the color string is not in a
                    // format it recognizes.
                    viewLine.setBackgroundColor(Color.parseColor(it!!.lineColor))
                }
            }
        }
    }
}
