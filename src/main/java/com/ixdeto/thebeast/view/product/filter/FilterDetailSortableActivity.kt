/*
 * Shows a letter-indexed list of filter items passed in by the calling screen, lets the user
 * toggle items on and off, and returns the chosen items as the activity result. initData reads the
 * full list and the already-selected list from the intent. It gives each item an uppercase
 * first-letter key from its pinyin, sorts the list with BrandComparator, marks items whose id
 * matches a preselected one, and then binds the adapter. Item clicks keep mSelectedBrandList in
 * step with each item's isSelected flag; reset clears both, and confirm returns the list and
 * finishes. onResume and onPause bracket page tracking and report time on screen.
 */
package com.ixdeto.thebeast.view.product.filter

import android.content.Intent
import android.graphics.Color
import android.view.View

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.SideBar
import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.BrandComparator
import com.ixdeto.thebeast.utils.CharacterParser
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.filter.adapter.BrandListFilterAdapter
import kotlinx.android.synthetic.main.activity_filter_brand_list.*

import java.util.ArrayList
import java.util.Collections

class FilterDetailSortableActivity : BaseSlidingActivity(),View.OnClickListener{
    // 品牌首字母排序
    private var mCharacterParser: CharacterParser? = null

    override fun initView() {
        this.sidebar.setTextView(tv_dialog)
        this.sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(s: String) {
                // The side bar passes the touched letter, and the code of its first character is
                // looked up as a section in the adapter; -1 means no item has that letter, so the
                // list is left where it is.
                val position = mBrandListFilterAdapter!!.getPositionForSection(s[0].code)
                if (position != -1) {
                    this@FilterDetailSortableActivity.lv_country_code.setSelection(position)
                }
            }

        })

            this.lv_country_code.setOnItemClickListener { parent, viewItemClick, position, _ ->

                val bean = mFilterBrandBeanArrayList!![position]

                // Flip the tapped item's flag; notifyDataSetChanged redraws the rows so the new
                // state shows.
                bean.isSelected = (!mFilterBrandBeanArrayList!![position].isSelected)

                mBrandListFilterAdapter!!.notifyDataSetChanged()

                // Add only when the item is now selected and not yet in the list; every other case
                // removes it, so deselecting drops it from the result.
                if (!mSelectedBrandList!!.contains(mFilterBrandBeanArrayList!![position]) && mFilterBrandBeanArrayList!![position].isSelected){
                    mSelectedBrandList!!.add(mFilterBrandBeanArrayList!![position])
                }else{
                    mSelectedBrandList!!.remove(mFilterBrandBeanArrayList!![position])
                }



                // Reset is enabled and dark only while at least one item is selected, and grey and
                // disabled otherwise; initData applies the same rule on entry.
                if(mSelectedBrandList!!.size > 0){
                    tv_reselection.isEnabled=true
                    tv_reselection.setTextColor(Color.parseColor("#333333"))
                }else{
                    tv_reselection.isEnabled=false
                    tv_reselection.setTextColor(Color.parseColor("#C9C9C9"))
                }

                SensorsDataAutoTrackHelper.trackListView(parent, viewItemClick, position)
            }

            this.tv_select_confirm.setOnClickListener(this)
            this.tv_reselection.setOnClickListener(this)


    }

    override fun initHeaderView() {
        this.header_view.leftView.setOnClickListener {
            this.finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

    }

    override fun initData() {

        val intent = this.intent

        // 清除品牌数据
        mFilterBrandBeanArrayList?.clear()
        // A missing extra falls back to an empty list, so the later !! accesses do not throw.
        mFilterBrandBeanArrayList = intent.getParcelableArrayListExtra<FilterBaseBean>(Constant.FILTER_UTILS.BRAND_LIST) ?: ArrayList()

        //前页标题数据 后面用
        sectionTitle = intent.getStringExtra(Constant.FILTER_UTILS.FILTER_TITLE)
        // The title fills both the header and the reset label, e.g. "品牌" gives "重置品牌筛选项"; a null
        // or empty title leaves both unchanged.
        if(sectionTitle != null && sectionTitle!!.isNotEmpty()){
            // header title
            this.header_view.setMiddleText(sectionTitle)
            tv_reselection.text="重置"+sectionTitle+"筛选项"
        }

        //品牌数据排序
        mCharacterParser = CharacterParser.getInstance()
        mBrandComparator = BrandComparator()
        // filledData sets each item's sortLetters before the list is sorted, and this sorted order
        // is what the adapter and the side bar lookup use.
        mFilterBrandBeanArrayList = filledData(mFilterBrandBeanArrayList!!)
        Collections.sort(mFilterBrandBeanArrayList, mBrandComparator)

        // 清除已选的品牌数据
        mSelectedBrandList?.clear()

        //获取上页面已选的品牌数据
        mSelectedBrandList = intent.getParcelableArrayListExtra<FilterBaseBean>(Constant.FILTER_UTILS.SELECTED_MAIN_TO_BRAND_ID_LIST) ?: ArrayList()
        // Matching is by id, so each preselected entry marks every item in the full list that has
        // the same id.
        if (mSelectedBrandList!=null){
            for (i in mSelectedBrandList!!.indices){
                for (j in mFilterBrandBeanArrayList!!.indices){
                    if (mSelectedBrandList!![i].id==mFilterBrandBeanArrayList!![j].id){
                        mFilterBrandBeanArrayList!![j].isSelected = true
                    }
                }
            }
            if(mSelectedBrandList!!.size > 0){
                tv_reselection.isEnabled=true
                tv_reselection.setTextColor(Color.parseColor("#333333"))
            }else{
                tv_reselection.isEnabled=false
                tv_reselection.setTextColor(Color.parseColor("#C9C9C9"))
            }
        }

        // data
        mBrandListFilterAdapter = BrandListFilterAdapter(this.mContext, mFilterBrandBeanArrayList!!)
        this.lv_country_code.setAdapter(mBrandListFilterAdapter)
    }

    private var sectionTitle: String? = ""

    // 品牌排序
    private var mBrandComparator: BrandComparator? = null

    // 侧滑的品牌adapter
    private var mBrandListFilterAdapter: BrandListFilterAdapter? = null

    // 侧滑的品牌data
    private var mFilterBrandBeanArrayList: ArrayList<FilterBaseBean>? = ArrayList()

    // 已选侧滑的品牌data
    private var mSelectedBrandList: ArrayList<FilterBaseBean>? = ArrayList()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_reselection -> {
                //将品牌的数组数据 重置 全部为false
                this.tv_reselection.setTextColor(Color.parseColor("#C9C9C9"))
                // Clear every flag and the selection list together, so the two stay in step and
                // confirm then returns an empty list.
                for (i in mFilterBrandBeanArrayList!!.indices){
                    mFilterBrandBeanArrayList!![i].isSelected = false
                }

                mSelectedBrandList!!.clear()
                tv_reselection.isEnabled=false

                mBrandListFilterAdapter!!.notifyDataSetChanged()

            }
            R.id.tv_select_confirm -> {
                // 将已选品牌返回上一页
                val intent = Intent()
                // Confirm returns mSelectedBrandList, which is possibly empty, with result code
                // FILTER_BRAND_TO_MAIN.
                intent.putParcelableArrayListExtra(Constant.FILTER_UTILS.SELECTED_BRAND_TO_MAIN_ID_LIST, mSelectedBrandList)

                setResult(Constant.BEAST_RESULT_CODE.FILTER_BRAND_TO_MAIN, intent)

                finish()
            }
        }
        // Runs for every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    // 埋点的
    private var pageStartTime: Long = 0

    override fun onResume() {
        super.onResume()

        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_filter_detail_sortable))
        BeastTrackUtils.onTimerResume(this)

        // The start time is read back in onPause to work out how long the page was visible.
        pageStartTime = TimeUtils.getTimeMillis()

    }

    override fun onPause() {
        super.onPause()

        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_filter_detail_sortable))
        // view_time is the duration since the most recent onResume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))

        BeastTrackUtils.onTimerPause(this)
    }


    /**
     * No cart count is shown on this page, so there is nothing to refresh.
     */
    override fun refreshCartSize() {}

    override fun initLayout(): Int = R.layout.activity_filter_brand_list


    /**
     * Converts each name to pinyin and takes its first character in upper case. A-Z becomes the
     * item's sortLetters, and anything else becomes "#"; e.g. pinyin "beijing" gives "B", and a
     * name starting with a digit gives "#". The items are changed in place, and the new list holds
     * the same objects in the same order.
     */
    private fun filledData(data: ArrayList<FilterBaseBean>): ArrayList<FilterBaseBean> {
        val mSortList = ArrayList<FilterBaseBean>()


        for (i in data.indices) {
            // 汉字转换成拼音
            val pinyin = mCharacterParser!!.getSelling(data[i].name)
            val sortString = pinyin.substring(0, 1).toUpperCase()

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches(Regex("[A-Z]"))) {
                data[i].sortLetters=(sortString.toUpperCase())
            } else {
                data[i].sortLetters=("#")//其余分组头部显示#井号
            }

            mSortList.add(data[i])

        }

        return mSortList

    }


}
