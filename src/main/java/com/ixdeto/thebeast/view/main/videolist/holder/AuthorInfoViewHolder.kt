/*
 * Binds an author-profile row from a DiscoverBean that carries author info. It gathers gender,
 * career, age, constellation and personal status into infoList, then setLinearLayoutData rebuilds
 * the flow of small tag views from that list. It also loads the avatar with Glide and shows or
 * hides the nickname, interest and profile texts. infoList and isGenderSetted are reused by every
 * bind and reset at the start of setDiscoverAuthorInfoData. setLinearLayoutData reads
 * isGenderSetted to know whether entry 0 is a gender value.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.FlowLayout
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class AuthorInfoViewHolder(private val mContext: Context, itemView: View) : BaseViewHolder<BaseItem>(itemView) {
    private val imgAvatar = itemView.findViewById<View>(R.id.imgAvatar) as RoundImageView
    private val tvNickName = itemView.findViewById<View>(R.id.tvNickName) as TextView
    private val layoutViewAuthorInfo = itemView.findViewById<View>(R.id.layoutViewAuthorInfo) as FlowLayout
    private val tvAuthorInterest = itemView.findViewById<View>(R.id.tvAuthorInterest) as TextView
    private val tvAuthorResume = itemView.findViewById<View>(R.id.tvAuthorResume) as TextView
    /**
     * True only when the current bind added a gender value; this tells setLinearLayoutData that
     * infoList[0] is that gender and not some other field.
     */
    private var isGenderSetted: Boolean = false
    /**
     * Shared across binds; it is cleared before each fill so a recycled holder does not append to
     * an earlier author's tags.
     */
    private val infoList = java.util.ArrayList<String>()


    init {
        if (Build.VERSION.SDK_INT >= 21) {
            // letterSpacing is in ems and textSize in pixels, so 0.5 / textSize adds about half a
            // pixel per letter at any size; for example, 28px text gives 0.0179em, which is 0.5px.
            tvAuthorInterest.letterSpacing = (0.5 / tvAuthorInterest.textSize).toFloat()
            tvAuthorResume.letterSpacing = (0.5 / tvAuthorResume.textSize).toFloat()
        }
    }

    override fun onBind(position: Int, iItem: BaseItem) {
        // Other item types, and a DiscoverBean without author info, leave the views untouched.
        if (iItem is DiscoverBean) {
            iItem.mAuthorInfoBean?.let {
                setDiscoverAuthorInfoData(it)
            }
        }
    }

    private fun setDiscoverAuthorInfoData(infoBean: DiscoverAuthorInfoBean) {
        infoList.clear()
        isGenderSetted = false

        //性别
        infoBean.genderValue?.let {
            // Gender must be added first because setLinearLayoutData only checks index 0 for the
            // gender icon.
            isGenderSetted = true
            infoList.add(it)
        }

        //职业
        if (!infoBean.career.isNullOrEmpty()) {
            infoList.add(infoBean.career!!)
        }

        //年龄
        if ((infoBean.age) > 0) {
            // For example, age 25 becomes the tag "25岁".
            infoList.add(infoBean.age.toString() + "岁" )
        }

        //星座
        if (!infoBean.constellationValue.isNullOrEmpty()) {
            infoList.add(infoBean.constellationValue!!)
        }

        //个人状态
        if (!infoBean.personalStatusValue.isNullOrEmpty()) {
            infoList.add(infoBean.personalStatusValue!!)
        }

        setLinearLayoutData(infoList)

        //头像
        infoBean.avatarUrl.let {
            // Plain let, not ?.let, so the Glide load is issued on every bind whatever avatarUrl
            // holds.
            Glide.with(mContext).load(it)
                    .placeholder(R.drawable.img_round_avatar_default)
                    .into(imgAvatar)
        }

        //nickName
        if(infoBean.nickName.isNullOrEmpty()){
            tvNickName.visibility = View.GONE
        }else{
            tvNickName.visibility = View.VISIBLE
            tvNickName.text = infoBean.nickName
        }

        //Interest
        if(infoBean.interest.isNullOrEmpty()){
            tvAuthorInterest.visibility = View.GONE
        }else{
            tvAuthorInterest.visibility = View.VISIBLE
            // For example, interest "跑步" is shown as "喜欢跑步".
            tvAuthorInterest.text = "喜欢" + infoBean.interest
        }

        //Profile
        if(infoBean.profile.isNullOrEmpty()){
            tvAuthorResume.visibility = View.GONE
        }else{
            tvAuthorResume.visibility = View.VISIBLE
            tvAuthorResume.text = infoBean.profile
        }
    }

    /**
     * 设置性别,职业,年龄等信息
     */
    private fun setLinearLayoutData(dataList: java.util.ArrayList<String>) {
        // Old tags are removed first; without this, each rebind would add another full set of
        // tags.
        layoutViewAuthorInfo.removeAllViews()
        if (dataList.size == 0) {
            layoutViewAuthorInfo.visibility = View.GONE
        } else {
            layoutViewAuthorInfo.visibility = View.VISIBLE
            // Only the index is used, because the first entry needs the gender handling and the
            // last must hide its separator.
            for ((i, _) in dataList.withIndex()) {
                val rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_author_info_list, layoutViewAuthorInfo, false)
                val imgGender = rootView.findViewById<View>(R.id.imgGender) as ImageView
                val tvInfoDesc = rootView.findViewById<View>(R.id.tvInfoDesc) as TextView
                val viewLine = rootView.findViewById<View>(R.id.viewLine) as View

                if (i == 0) {
                    // "先生" shows "男" with the male icon, and "女士" or "小姐" shows "女" with the
                    // female icon. Any other gender value only hides the icon.
                    if (isGenderSetted) {
                        when {
                            dataList[0] == "先生" -> {
                                tvInfoDesc.text = "男"
                                imgGender.visibility = View.VISIBLE
                                imgGender.setImageResource(R.drawable.icon_gender_male)
                            }
                            dataList[0] == "女士" || dataList[0] == "小姐" -> {
                                tvInfoDesc.text = "女"
                                imgGender.visibility = View.VISIBLE
                                imgGender.setImageResource(R.drawable.icon_gender_female)
                            }
                            else -> {
                                imgGender.visibility = View.GONE
                            }
                        }
                    } else {
                        // With no gender set, the first entry (for example the career) is shown as
                        // plain text.
                        tvInfoDesc.text = dataList[i]
                    }


                } else {
                    tvInfoDesc.text = dataList[i]
                    imgGender.visibility = View.GONE
                }
                // Each tag except the last shows a trailing separator; with three tags, only tags
                // 0 and 1 show it.
                viewLine.visibility = if (i != dataList.size - 1) View.VISIBLE else View.GONE
                layoutViewAuthorInfo.addView(rootView)
            }
        }
    }
}
