/*
 * BaseAdapter for a list of favorited articles. Each getView call inflates a new row, binds its
 * views, and tags the row with its article. While isSelector is on, each row shows a selector
 * icon, and the chosen icon appears when mDeleteSelector contains that article. Taps go to one
 * listener: a selector tap passes the article, and a tap on the article body passes the row
 * position. Changes to isSelector or the selection list show up only when the list next calls
 * getView.
 */
package com.ixdeto.thebeast.view.my.favorite.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.FavoriteArticleBean
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * @des 我的收藏适配器
 */

class FavoriteArticleAdapter(private val context: Context, private val mArticleSelector: ArrayList<FavoriteArticleBean.SimpleArticle>, private var mDeleteSelector: ArrayList<FavoriteArticleBean.SimpleArticle>)
    : BaseAdapter() {

    /**
     * Edit mode, read in loadData to show or hide the selector icon on each row.
     */
    var isSelector = false

    override fun getItem(position: Int): Any {
        return mArticleSelector[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mArticleSelector.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is never reused, so each call inflates a new row and builds a new holder.
        val view = LayoutInflater.from(context).inflate(R.layout.item_favorite_article, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.iv_selector = view.findViewById(R.id.iv_selector) as ImageView
        viewHolder.sdv_article = view.findViewById(R.id.sdv_article) as SimpleDraweeView
        viewHolder.lly_article = view.findViewById(R.id.lly_article) as LinearLayout
        // The title view is looked up with an id from the library's R class, not the app's.
        viewHolder.tv_title = view.findViewById(com.luck.picture.lib.R.id.tv_title) as TextView
        viewHolder.tv_brief = view.findViewById(R.id.tv_brief) as TextView
        // The tag holds the row's article, so a selector tap reports the article itself, not its
        // position.
        viewHolder.itemView.tag = mArticleSelector[position]

        /** ****************************************点击事件*****************************************/
        // 监听选择按钮
        viewHolder.iv_selector.setOnClickListener {view ->
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(view, viewHolder.itemView.tag as FavoriteArticleBean.SimpleArticle)
            }
        }
        // 监听跳转按钮
        viewHolder.lly_article.setOnClickListener {view ->
            if (onItemClickListener != null) {
                // Passes the position captured when this row was built.
                onItemClickListener!!.onItemProduct(view, position)
            }
        }
        /** ****************************************数据加载*****************************************/
        loadData(viewHolder, position)
        return view
    }

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            lateinit var iv_selector: ImageView
            lateinit var sdv_article: SimpleDraweeView
            lateinit var lly_article: LinearLayout
            lateinit var tv_title: TextView
            lateinit var tv_brief: TextView
        }
    }


    private fun loadData(viewHolder: ViewHolder, position: Int) {
        val articleBean = mArticleSelector[position]
        // 是否为编辑
        if (isSelector) {
            viewHolder.iv_selector.visibility = View.VISIBLE
            viewHolder.iv_selector.setImageResource(R.mipmap.ic_selector_normal)
            // 已选中
            if (mDeleteSelector.size > 0 && mDeleteSelector.contains(mArticleSelector[position])) {
                viewHolder.iv_selector.setImageResource(R.mipmap.ic_selector_choose)
            }
        }else {
            viewHolder.iv_selector.visibility = View.GONE
        }
        // When item is null, only the selector state is set, and the image, title and brief stay
        // as inflated.
        if (articleBean.item == null) return
        // 设置文章图片尺寸
        val caculateWidth = UIUtils.getScreenWidth(context)- UIUtils.dip2px(10.0) *2
        viewHolder.sdv_article.layoutParams =  LinearLayout.LayoutParams(caculateWidth , (caculateWidth*0.57).toInt()).apply {
            // A 10dp left margin centres the image between the two 10dp gaps.
            this.setMargins(UIUtils.dip2px(10.0),0,0,0)
        }
        // The image loads only when a feature image URL is present.
        if (articleBean.item!!.featureImage != null ) {
            LoadBitmapUtils.loadBitmap(viewHolder.sdv_article, articleBean.item!!.featureImage!!)
        }
        if (articleBean.item!!.title != null && articleBean.item!!.title!!.isNotEmpty()) {
            viewHolder.tv_title.text = articleBean.item!!.title
        }else {
            // A title that is null or empty hides the view instead of showing blank text.
            viewHolder.tv_title.visibility = View.GONE
        }
        if (articleBean.item!!.brief != null && articleBean.item!!.brief!!.isNotEmpty()) {
            viewHolder.tv_brief.text = articleBean.item!!.brief
        }else {
            viewHolder.tv_brief.visibility = View.GONE
        }
    }

    /**
     * 设置选中列表
     */
    fun productSelector(mDeleteList: ArrayList<FavoriteArticleBean.SimpleArticle>) {
        // Stores the caller's list itself, so later changes the caller makes to it are seen on the
        // next bind.
        mDeleteSelector = mDeleteList
    }

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, article: FavoriteArticleBean.SimpleArticle)

        fun onItemProduct(view: View, position: Int)
    }

    /**
     * Keeps a single listener, which replaces any earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }
}
