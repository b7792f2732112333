/*
 * Shows a profile-editing list in a RecyclerView, drawing each row from an EditProfileBean in
 * dataList as a section title, a text field row or an avatar row. getItemViewType turns each
 * bean's itemType into one of the three ITEM_TYPE constants, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder picks a bind method by the holder's class. Content and avatar
 * rows pass taps to the listener set through setDiscoverEditProfileItemClickListener. Content rows
 * choose which listener method to call by comparing the row's titleName with localized string
 * resources.
 */
package com.ixdeto.thebeast.view.discover.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.activity.DiscoverEditProfileActivity

import java.util.ArrayList

/**
 * 我的RecyclerViewAdapter
 */
class DiscoverProfileRecyclerViewAdapter(private val context: Context, private val dataList: ArrayList<DiscoverEditProfileActivity.Companion.EditProfileBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once from the adapter's context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * These are the values compared against EditProfileBean.itemType and returned as view types;
     * any other itemType is shown as a content row.
     */
    companion object {
        const val ITEM_TYPE_TITLE = 1
        const val ITEM_TYPE_CONTENT = 2
        const val ITEM_TYPE_AVATAR = 3

        /**
         * item标题
         */
        class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvTitle: TextView = view.findViewById<View>(R.id.tvTitle) as TextView
        }

        /**
         * item内容
         */
        class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * layoutContent is the tap target for the whole row, while tvDesc shows the value or a
             * hint.
             */
            var tvContentTitle: TextView = view.findViewById<View>(R.id.tvContentTitle) as TextView
            var tvDesc: TextView = view.findViewById<View>(R.id.tvDesc) as TextView
            var layoutContent: LinearLayout = view.findViewById<View>(R.id.layoutContent) as LinearLayout
        }

        /**
         * item头像
         */
        class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvContentTitle: TextView = view.findViewById<View>(R.id.tvContentTitle) as TextView
            var imgAvatar: RoundImageView = view.findViewById<View>(R.id.imgAvatar) as RoundImageView
        }
    }

    /**
     * Stays null until a listener is set; taps made before then run the click lambdas but call
     * nothing.
     */
    private var discoverEditProfileItemClickListener: DiscoverEditProfileItemClickListener? = null

    fun setDiscoverEditProfileItemClickListener(listener: DiscoverEditProfileItemClickListener) {
        this.discoverEditProfileItemClickListener = listener
    }

    /**
     * Only 1 and 2 are matched here, so any other viewType, including 3, inflates the avatar
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            ITEM_TYPE_TITLE -> {
                viewHolder = TitleViewHolder(layoutInflater.inflate(R.layout.layout_item_discover_edit_profile_title, parent, false))
            }

            ITEM_TYPE_CONTENT -> {
                viewHolder = ContentViewHolder(layoutInflater.inflate(R.layout.layout_item_discover_edit_profile_content, parent, false))
            }

            else -> {
                viewHolder = AvatarViewHolder(layoutInflater.inflate(R.layout.layout_item_discover_edit_profile_avatar, parent, false))
            }
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Dispatch goes by the holder's class, not by viewType, so each bind method gets its own
     * holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {

            is TitleViewHolder -> {
                bindTitleViewHolder(holder, position)
            }

            is ContentViewHolder -> {
                bindContentViewHolder(holder, position)
            }

            is AvatarViewHolder -> {
                bindAvatarViewHolder(holder, position)
            }

            else -> {

            }
        }
    }

    /**
     * For example, itemType 1 gives 1, itemType 3 gives 3, and itemType 0, 2 or 7 all give 2
     * (content).
     */
    override fun getItemViewType(position: Int): Int {

        return when {

            dataList[position].itemType == ITEM_TYPE_TITLE -> {
                ITEM_TYPE_TITLE
            }

            dataList[position].itemType == ITEM_TYPE_AVATAR -> {
                ITEM_TYPE_AVATAR
            }

            else -> {
                ITEM_TYPE_CONTENT
            }
        }
    }

    private fun bindTitleViewHolder(holder: TitleViewHolder, position: Int) {
        holder.tvTitle.text = dataList[position].titleName
        val layoutParams = holder.tvTitle.layoutParams as LinearLayout.LayoutParams
        // Holders are recycled, so the first bind stores the layout's own top margin in the tag
        // and later binds restore it from there.
        if (holder.tvTitle.tag == null) {
            holder.tvTitle.tag = layoutParams.topMargin
        }
        // Only adapter position 3 gets a 24dp top margin. Without restoring the cached margin in
        // the else branch, a holder reused from position 3 would keep the 24dp gap at other
        // positions.
        if (position == 3) {
            layoutParams.setMargins(0, UIUtils.dp2px(24), 0, 0)
        } else {
            layoutParams.topMargin = holder.tvTitle.tag as Int
        }
        holder.tvTitle.layoutParams = layoutParams
    }

    private fun bindContentViewHolder(holder: ContentViewHolder, position: Int) {

        holder.tvContentTitle.text = dataList[position].titleName

        // A non-empty info is shown as it is; an empty one is replaced by an action hint chosen
        // from the row's title.
        holder.tvDesc.text = if (dataList[position].info.isNotEmpty()) {
            dataList[position].info
        } else {
            val title = dataList[position].titleName

            // Titles are matched against localized resource strings, so titleName must equal the
            // resource text exactly. Nickname, age, job, interest and resume get the "edit" hint,
            // sex, constellation and status get the "select" hint, and any other title gets an
            // empty string.
            when (title) {
                context.getString(R.string.string_discover_nickname) -> {
                    context.getString(R.string.string_discover_edit)
                }

                context.getString(R.string.string_discover_sex) -> {
                    context.getString(R.string.string_discover_select)
                }

                context.getString(R.string.string_discover_age) -> {
                    context.getString(R.string.string_discover_edit)
                }

                context.getString(R.string.string_discover_constellation) -> {
                    context.getString(R.string.string_discover_select)
                }

                context.getString(R.string.string_discover_status) -> {
                    context.getString(R.string.string_discover_select)
                }

                context.getString(R.string.string_discover_job) -> {
                    context.getString(R.string.string_discover_edit)
                }

                context.getString(R.string.string_discover_interest) -> {
                    context.getString(R.string.string_discover_edit)
                }

                context.getString(R.string.string_discover_resume) -> {
                    context.getString(R.string.string_discover_edit)
                }

                else -> {
                    ""
                }
            }
        }

        // The lambda captures the position value passed to this bind, and it reads the title from
        // dataList again when tapped. Titles not listed below match no branch, so the tap does
        // nothing.
        holder.layoutContent.setOnClickListener {

            when (dataList[position].titleName) {
                context.getString(R.string.string_discover_nickname) -> {
                    discoverEditProfileItemClickListener?.onNickNameClick(position)
                }

                context.getString(R.string.string_discover_age) -> {
                    discoverEditProfileItemClickListener?.onAgeClick(position)
                }

                context.getString(R.string.string_discover_sex) -> {
                    discoverEditProfileItemClickListener?.onSexClick(position)
                }

                context.getString(R.string.string_discover_constellation) -> {
                    discoverEditProfileItemClickListener?.onConstellationClick(position)
                }

                context.getString(R.string.string_discover_status) -> {
                    discoverEditProfileItemClickListener?.onStatusClick(position)
                }

                context.getString(R.string.string_discover_job) -> {
                    discoverEditProfileItemClickListener?.onJobClick(position)
                }

                context.getString(R.string.string_discover_interest) -> {
                    discoverEditProfileItemClickListener?.onInterestClick(position)
                }

                context.getString(R.string.string_discover_resume) -> {
                    discoverEditProfileItemClickListener?.onResumeClick(position)
                }
            }
        }
    }

    private fun bindAvatarViewHolder(holder: AvatarViewHolder, position: Int) {
        holder.tvContentTitle.text = dataList[position].titleName
        // The avatar image itself is the tap target here, not the whole row as in content rows.
        holder.imgAvatar.setOnClickListener {
            discoverEditProfileItemClickListener?.onAvatarClick(position)
        }

        val avatarUrlInfo = dataList[position].info
        // info is used as the image source. Glide shows the selector drawable as a placeholder
        // while it loads into the round image view.
        avatarUrlInfo?.let {
            Glide.with(context)
                    .load(avatarUrlInfo)
                    .placeholder(R.drawable.selector_img_discover_profile_avatar)
                    .into(holder.imgAvatar)
        }
    }

    /**
     * Each field row has its own callback, and each receives the adapter position that was bound
     * to the tapped row.
     */
    interface DiscoverEditProfileItemClickListener {
        fun onNickNameClick(position: Int)
        fun onAvatarClick(position: Int)
        fun onAgeClick(position: Int)
        fun onSexClick(position: Int)
        fun onConstellationClick(position: Int)
        fun onStatusClick(position: Int)
        fun onJobClick(position: Int)
        fun onInterestClick(position: Int)
        fun onResumeClick(position: Int)
    }
}
