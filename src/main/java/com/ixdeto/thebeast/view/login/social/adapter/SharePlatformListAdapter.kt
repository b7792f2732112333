/*
 * Shows one row per share platform entry in a RecyclerView. Each entry's target string picks a
 * logo, a label and a click handler, and the handler passes the entry to the matching
 * SelectPlatformCallBack method. The owner sets the callback as a public field; while it is null,
 * clicks do nothing. Each logo is given an equal share of the screen width less 30dp, split by the
 * number of entries.
 */
package com.ixdeto.thebeast.view.login.social.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.JSShareBean.JSSharePlatformBean
import com.ixdeto.thebeast.utils.UIUtils
import java.util.ArrayList

class SharePlatformListAdapter(
    private val mContext: Context,
    private val list: ArrayList<JSSharePlatformBean>
) : RecyclerView.Adapter<SharePlatformListAdapter.Companion.SharePlatformViewHolder>() {

    /**
     * This is nullable and set after construction, and every click handler calls it with a safe
     * call.
     */
    var selectPlatformCallBack: SelectPlatformCallBack? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharePlatformViewHolder {
        return SharePlatformViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.layout_item_share_platform_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SharePlatformViewHolder, position: Int) {
        // A target other than these four strings sets nothing, so a recycled holder keeps the
        // image, text and click listener from its previous binding.
        when (list[position].target) {
            "WEIBO" -> {
                //微博
                holder.imgPlatformLogo.setImageResource(R.drawable.ic_sina_black)
                holder.tvPlatformName.text = UIUtils.getString(R.string.sina)
                holder.itemView.setOnClickListener {
                    // The listener captures the position from bind time and reads the entry at
                    // that index when clicked.
                    selectPlatformCallBack?.selectWeibo(list[position])

                }
            }
            "QQ" -> {
                //QQ
                holder.imgPlatformLogo.setImageResource(R.drawable.ic_qq_black)
                holder.tvPlatformName.text = "QQ"
                holder.itemView.setOnClickListener {
                    selectPlatformCallBack?.selectQQ(list[position])
                }
            }
            "WECHAT" -> {
                //微信
                holder.imgPlatformLogo.setImageResource(R.drawable.ic_weixin_black)
                holder.tvPlatformName.text = UIUtils.getString(R.string.weixin)
                holder.itemView.setOnClickListener {
                    selectPlatformCallBack?.selectWechat(list[position])

                }
            }
            "MOMENT" -> {
                //朋友圈
                holder.imgPlatformLogo.setImageResource(R.drawable.ic_friend_circle_black)
                holder.tvPlatformName.text = UIUtils.getString(R.string.friend_circle)
                holder.itemView.setOnClickListener {
                    selectPlatformCallBack?.selectFriendCircle(list[position])
                }
            }
        }
        // The cast requires the logo's parent in the item layout to be a LinearLayout; any other
        // parent throws ClassCastException here.
        val params = holder.imgPlatformLogo.layoutParams as LinearLayout.LayoutParams
        // Binding only happens for positions below getItemCount, which is list.size, so this guard
        // holds whenever this line runs. Example: on a 1080px screen where 30dp is 90px, with 4
        // entries each logo is (1080 - 90) / 4 = 247px wide.
        if (list.size > 0) {
            params.width = (UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(30)) / list.size
        }
        holder.imgPlatformLogo.layoutParams = params
    }

    companion object {

        /**
         * Looks up both views once when the holder is created, so binding does not repeat
         * findViewById.
         */
        class SharePlatformViewHolder(
            itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            val imgPlatformLogo: ImageView = itemView.findViewById(R.id.imgPlatformLogo)
            val tvPlatformName: TextView = itemView.findViewById(R.id.tvPlatformName)
        }
    }

    /**
     * There is one method per target the adapter recognises, and each receives the entry that was
     * tapped.
     */
    interface SelectPlatformCallBack {
        fun selectWeibo(jsSharePlatformBean: JSSharePlatformBean)
        fun selectQQ(jsSharePlatformBean: JSSharePlatformBean)
        fun selectWechat(jsSharePlatformBean: JSSharePlatformBean)
        fun selectFriendCircle(jsSharePlatformBean: JSSharePlatformBean)
    }
}
