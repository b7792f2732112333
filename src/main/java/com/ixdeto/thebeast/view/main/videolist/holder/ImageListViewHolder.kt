/*
 * Binds one reused list row that shows either a DiscoverBean post or a GoodsEvaluateBean item in
 * the same layout. onBind applies the bold font and the click callbacks, then picks onBindDiscover
 * or onBindUnboxing by the item's runtime type. Both paths can set up a paged image strip sized to
 * the screen width, with an "n/total" counter. Both store the description's expanded state on the
 * item and show the delete action from the item's actionList. Because a holder can be rebound to
 * either kind of item, each path sets the visibility of the views the other kind changes, such as
 * the product title and the comment icon.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.CustomExpandableTextView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.DiscoverImageListPagerAdapter
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

/**
 * Looks up every child view once, when the holder is created. After that, each bind only changes
 * their content, visibility and listeners.
 */
class ImageListViewHolder(
    itemView: View,
    private val mVideoItemClickListener: VideoItemClickListener) : BaseViewHolder<BaseItem>(itemView) {

    /**
     * Spacer above the row. Only onBindUnboxing sets it, hiding it for position 0 and showing it
     * for every other position.
     */
    private val viewTop: View = itemView.findViewById(R.id.viewTop)

    private val viewpagerContentMainImg: ViewPager = itemView.findViewById(R.id.viewpager_content_main_img)
    /**
     * The page listener this holder last added to the pager. Keeping it lets the next bind remove
     * it before adding a new one. Without that, a recycled holder would pile up listeners, and old
     * ones would keep writing the previous item's total into the counter.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    private var tvContentIndicator: TextView = itemView.findViewById(R.id.tv_content_indicator)
    private val imgCreaterAvatar: RoundImageView = itemView.findViewById(R.id.img_create_avatar)
    private val tvCreaterName: TextView = itemView.findViewById(R.id.tv_creater_name)
    private val imgContentShare: ImageView = itemView.findViewById(R.id.img_content_share)

    var imgContentFavorite: ImageView = itemView.findViewById(R.id.img_content_favorite)

    var tvContentFavoriteCount: TextView = itemView.findViewById(R.id.tv_content_favorite_count)

    private val tvContentDesc: CustomExpandableTextView = itemView.findViewById(R.id.tv_content_desc)
    private val tvContentCreateTime: TextView = itemView.findViewById(R.id.tv_content_create_time)

    private val layoutViewPager: RelativeLayout = itemView.findViewById(R.id.layoutViewPager)
    private val viewDiscoverItemBottom: LinearLayout = itemView.findViewById(R.id.viewDiscoverItemBottom)
    private val layoutTop: LinearLayout = itemView.findViewById(R.id.layoutTop)
    private val tvContentCommentCount: TextView = itemView.findViewById(R.id.tv_content_comment_count)
    private val imgContentComment: ImageView = itemView.findViewById(R.id.img_content_comment)
    private val layoutTimeAndDelete: LinearLayout = itemView.findViewById(R.id.layout_time_and_delete)
    private val tvContentDot: TextView = itemView.findViewById(R.id.tv_content_dot)
    private val tvContentDelete: TextView = itemView.findViewById(R.id.tv_content_delete)
    /**
     * Product line that only unboxing rows show. The discover path hides it.
     */
    private val tvUnboxingProductTitle: TextView = itemView.findViewById(R.id.tvUnboxingProductTitle)


    /**
     * The font and click listeners are set again on every bind. Each lambda captures the position
     * passed to this bind, so the callback reports that index until the row is bound again. An
     * item that is neither type gets only the font and listeners, and every other view keeps its
     * earlier content.
     */
    override fun onBind(position: Int, iItem: BaseItem) {
        val font = FontLoader.getFont("fonts/FunctionBold.ttf")
        tvContentIndicator.typeface = font
        tvContentFavoriteCount.typeface = font
        tvContentCommentCount.typeface = font
        tvCreaterName.typeface = font

        imgContentFavorite.setOnClickListener{mVideoItemClickListener.onStarClick(position)}
        imgContentShare.setOnClickListener{ mVideoItemClickListener.onShareClick(position) }
        tvContentDelete.setOnClickListener{mVideoItemClickListener.onDeleteClick(position)}
        imgCreaterAvatar.setOnClickListener{mVideoItemClickListener.onAuthorClick(position)}
        tvCreaterName.setOnClickListener{mVideoItemClickListener.onAuthorClick(position)}
        imgContentComment.setOnClickListener{mVideoItemClickListener.onDetailClick(position)}
        tvUnboxingProductTitle.setOnClickListener{mVideoItemClickListener.onProductLinkClick(position)}


        if(iItem is DiscoverBean) {
            onBindDiscover(position, iItem)
        }else if(iItem is GoodsEvaluateBean) {
            onBindUnboxing(position, iItem)
        }
    }

    /**
     * Fills the row from a discover post: images, publisher, star and comment counts, description,
     * top flag, delete action and time. It also hides the unboxing-only product line and shows the
     * comment icon.
     */
    private fun onBindDiscover(position:Int, iItem: DiscoverBean){
        // The annex type is compared without regard to case. With no annex, or another type, this
        // block leaves the pager and counter as they were.
        if (iItem.annex != null && DiscoverBean.DISCOVER_IMAGE.equals(iItem.annex!!.type, true)) {
            // The pager is only set up when there are at least two images. A list with one image
            // or none skips this block.
            if (iItem.annex!!.images != null && iItem.annex!!.images!!.size > 1) {
                var adapter = DiscoverImageListPagerAdapter(iItem.annex!!.images!!, false)
                adapter.setViewPager(viewpagerContentMainImg)
                viewpagerContentMainImg.adapter = adapter
                val data = iItem.annex!!.images!!.get(0) //获取第一张

                val params: RelativeLayout.LayoutParams = viewpagerContentMainImg.getLayoutParams() as RelativeLayout.LayoutParams
                if (data.width == 0 || data.height == 0) { //如果宽高为0，设置为高度和宽度一样
                    params.width = UIUtils.getScreenWidth(UIUtils.getContext())
                    params.height = params.width
                } else {
                    params.width = UIUtils.getScreenWidth(UIUtils.getContext())
                    // The first image's aspect ratio decides the pager height. For example, a 1080
                    // px screen and a 800x600 image give 1080 * 600 / 800 = 810. Multiplying
                    // before dividing means the integer result is only truncated once.
                    params.height = params.width * data.height / data.width
                }
                viewpagerContentMainImg.setLayoutParams(params)

                // The pager position is passed through the adapter's toRealPosition before it is
                // shown. A real index of 2 among 5 images displays "3/5".
                val listener = object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageSelected(position: Int) {
                        tvContentIndicator.text = (adapter.toRealPosition(position) + 1).toString() + "/" + iItem.annex!!.images!!.size
                    }
                }
                // The old listener is removed before the new one is added, so only one listener
                // from this holder is attached at a time.
                pageChangeListener?.let { viewpagerContentMainImg.removeOnPageChangeListener(it) }
                pageChangeListener = listener
                viewpagerContentMainImg.addOnPageChangeListener(listener)

                // The counter is set straight to the first page here, since the listener only
                // updates it when a page is selected later.
                tvContentIndicator.text = "1/" + iItem.annex!!.images!!.size
            }
        }
        if(iItem.publisher != null) {
            Glide.with(UIUtils.getContext()).load(iItem.publisher!!.avatarUrl ?: "")
                    .placeholder(R.drawable.img_round_avatar_default).into(imgCreaterAvatar)
            tvCreaterName.text = iItem.publisher!!.nickName
        }
        if (iItem.star != null) {
            // A count of zero hides the number, though its text is still set. The star icon shows
            // red when hasStar is true and white otherwise.
            tvContentFavoriteCount.visibility = if (iItem.star!!.count > 0) View.VISIBLE else View.GONE
            tvContentFavoriteCount.text = iItem.star!!.count.toString()
            imgContentFavorite.setImageResource(if (iItem.star!!.hasStar)  R.drawable.ic_star_red  else R.drawable.ic_star_white)
        }
        if (iItem.comment != null) {
            tvContentCommentCount.visibility = if (iItem.comment!!.count > 0) View.VISIBLE else View.GONE
            tvContentCommentCount.text = iItem.comment!!.count.toString()
        }

        // Null and "" both count as empty, but a string of only spaces is treated as having
        // content.
        val isEmptyDesc = if (iItem.content == null || iItem.content.isNullOrEmpty()) true else false
        if (isEmptyDesc) {
            tvContentDesc.visibility = View.GONE
        } else {
            tvContentDesc.visibility = View.VISIBLE
            // The text is laid out to the screen width minus 40 dp. The last argument is 1 when
            // the item was stored as expanded and 0 otherwise, so a rebound row reopens the way it
            // was left.
            tvContentDesc.updateForRecyclerView(iItem.content, UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dip2px(40), if (iItem.isContentExpanded) 1 else 0)
            // Each bind replaces the listener, so expand events reach the current item and report
            // this bind's position.
            tvContentDesc.setExpandListener(object : CustomExpandableTextView.OnExpandListener {
                override fun onExpand(view: CustomExpandableTextView) {
                    // Expansion is stored on the item so that rebinding keeps it open. onShrink
                    // clears the flag again.
                    iItem.isContentExpanded = true
                    mVideoItemClickListener.onExpand(position)
                }

                override fun onShrink(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = false
                }
            })
        }

        // The top layout shows only while the item's top flag is true.
        layoutTop.visibility = if (iItem.top) View.VISIBLE else View.GONE

        var actionList = iItem.actionList

        // Only the exact string "DELETE" in the list shows the delete action.
        if (actionList != null) {
            // The delete action and its separator dot are shown or hidden together. A null
            // actionList hides both.
            tvContentDelete.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
            tvContentDot.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
        } else {
            tvContentDelete.visibility = View.GONE
            tvContentDot.visibility = View.GONE
        }

        // A createTime of 0 is treated as having no time, and the label is hidden.
        if(iItem.createTime != 0L) {
            tvContentCreateTime.setVisibility(View.VISIBLE)
            tvContentCreateTime.setText(TimeUtils.formatnCustomDateByInterval(iItem.createTime))
        }else {
            tvContentCreateTime.setVisibility(View.GONE)
        }

        // 开箱视图隐藏
        tvUnboxingProductTitle.visibility = View.GONE

        // The comment icon is shown again here because onBindUnboxing hides it on the same reused
        // view.
        imgContentComment.visibility = View.VISIBLE
    }

    /**
     * Follows the same steps as onBindDiscover, with some differences. The evaluator fills the
     * author views, viewTop depends on position, and the product line shows price and name. The
     * comment count and icon are hidden, and layoutTop is left as it is.
     */
    private fun onBindUnboxing(position:Int, iItem: GoodsEvaluateBean){
        viewTop.visibility = if(position == 0) View.GONE else View.VISIBLE
        // Unboxing items are checked against the same image type constant that discover posts use.
        if (iItem.annex != null && DiscoverBean.DISCOVER_IMAGE.equals(iItem.annex!!.type, true)) {
            if (iItem.annex!!.images != null && iItem.annex!!.images!!.size > 1) {
                var adapter = DiscoverImageListPagerAdapter(iItem.annex!!.images!!, false)
                adapter.setViewPager(viewpagerContentMainImg)
                viewpagerContentMainImg.adapter = adapter
                val data = iItem.annex!!.images!!.get(0) //获取第一张
                val params: RelativeLayout.LayoutParams = viewpagerContentMainImg.getLayoutParams() as RelativeLayout.LayoutParams
                if (data.width == 0 || data.height == 0) { //如果宽高为0，设置为高度和宽度一样
                    params.width = UIUtils.getScreenWidth(UIUtils.getContext())
                    params.height = params.width
                } else {
                    params.width = UIUtils.getScreenWidth(UIUtils.getContext())
                    params.height = params.width * data.height / data.width
                }
                viewpagerContentMainImg.setLayoutParams(params)

                val listener = object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageSelected(position: Int) {
                        tvContentIndicator.text = (adapter.toRealPosition(position) + 1).toString() + "/" + iItem.annex!!.images!!.size
                    }
                }
                pageChangeListener?.let { viewpagerContentMainImg.removeOnPageChangeListener(it) }
                pageChangeListener = listener
                viewpagerContentMainImg.addOnPageChangeListener(listener)

                tvContentIndicator.text = "1/" + iItem.annex!!.images!!.size
            }
        }

        if(iItem.evaluator != null) {
            Glide.with(UIUtils.getContext()).load(iItem.evaluator!!.avatarUrl ?: "")
                    .placeholder(R.drawable.img_round_avatar_default).into(imgCreaterAvatar)
            tvCreaterName.text = iItem.evaluator!!.nickName
        }

        if (iItem.star != null) {
            tvContentFavoriteCount.visibility = if (iItem.star!!.count > 0) View.VISIBLE else View.GONE
            tvContentFavoriteCount.text = iItem.star!!.count.toString()
            // The result matches the discover path: a red star when hasStar is true, white
            // otherwise.
            if(iItem.star!!.hasStar) {
                imgContentFavorite.setImageResource(R.drawable.ic_star_red)
            }else {
                imgContentFavorite.setImageResource(R.drawable.ic_star_white)
            }
        }

        val isEmptyDesc = if (iItem.content == null || iItem.content.isNullOrEmpty()) true else false
        if (isEmptyDesc) {
            tvContentDesc.visibility = View.GONE
        } else {
            tvContentDesc.visibility = View.VISIBLE
            tvContentDesc.updateForRecyclerView(iItem.content, UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dip2px(40), if (iItem.isContentExpanded) 1 else 0)
            tvContentDesc.setExpandListener(object : CustomExpandableTextView.OnExpandListener {
                override fun onExpand(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = true
                    mVideoItemClickListener.onExpand(position)
                }

                override fun onShrink(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = false
                }
            })
        }

        var actionList = iItem.actionList

        if (actionList != null) {
            tvContentDelete.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
            tvContentDot.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
        } else {
            tvContentDelete.visibility = View.GONE
            tvContentDot.visibility = View.GONE
        }

        if (iItem.createTime != 0L) {
            tvContentCreateTime.visibility = View.VISIBLE
            tvContentCreateTime.text = TimeUtils.formatnCustomDateByInterval(iItem.createTime)
        } else {
            tvContentCreateTime.visibility = View.GONE
        }

        // The title is built from a leading space, the price text formatted by setMoneyFormat and
        // styled by getStyledText, then " | " and spvName. A null spvName would appear as the text
        // "null".
        tvUnboxingProductTitle.visibility = View.VISIBLE
        tvUnboxingProductTitle.text = TextUtils.concat(" ", PriceUtils.getStyledText(UIUtils.getContext(), PriceUtils.setMoneyFormat(iItem.price),
                tvUnboxingProductTitle, 0, true), " | " + iItem.spvName)

        // Unboxing rows never show a comment count, whatever data the item carries.
        tvContentCommentCount.visibility = View.GONE

        imgContentComment.visibility = View.GONE
    }
}
