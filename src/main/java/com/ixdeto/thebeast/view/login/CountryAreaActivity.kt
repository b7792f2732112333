/*
 * Shows a list of country calling codes and returns the one the user taps to the calling screen.
 * initData parses the country JSON string resource, gives each entry an uppercase initial taken
 * from the pinyin of its Chinese name, sorts the entries and binds them to the adapter. The side
 * bar scrolls the list to the first entry under a touched letter. onResume and onPause report page
 * start, page end and time spent on the screen.
 */
package com.ixdeto.thebeast.view.login

import android.content.Intent
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.SideBar
import com.ixdeto.thebeast.model.CountryCodeBean
import com.ixdeto.thebeast.model.CountryCodeData
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.CharacterParser
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PinyinComparator
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.adapter.CountryAreaSortAdapter
import kotlinx.android.synthetic.main.activity_country_area.*
import java.util.ArrayList
import java.util.Collections

/**
 * 选择区号
 */
class CountryAreaActivity : BaseSlidingActivity() {

    /**
     * Set in initData; filledData dereferences it with !!, so it must be assigned before
     * filledData is called.
     */
    private var mCharacterParser: CharacterParser? = null
    private var mCountryCodeList: MutableList<CountryCodeBean> = arrayListOf()
    /**
     * Created in initData; the side bar and item listeners use it with !!, so they need initData
     * to have run before any touch.
     */
    private var mCountryAreaSortAdapter:CountryAreaSortAdapter? = null
    /**
     * Set in onResume and read in onPause to measure how long the page was visible.
     */
    private var pageStartTime:Long = 0
    //排序类
    private var pinyinComparator: PinyinComparator? = null

    override fun initLayout(): Int {
        return R.layout.activity_country_area
    }

    override fun initHeaderView() {
        header_view.leftView.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        sidebar.setTextView(tv_dialog)
        sidebar.setOnTouchingLetterChangedListener(object :SideBar.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(s: String) {
                // s[0].code is the character code of the touched letter, for example "B" gives 66;
                // the adapter returns -1 when no entry has that letter, and then the list is not
                // moved.
                val position = mCountryAreaSortAdapter!!.getPositionForSection(s[0].code)
                if (position != -1) {
                    lv_country_code.setSelection(position)
                }
            }

        })
        lv_country_code.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent()
            // The result puts country_code under "code" and the Chinese name under "area", and is
            // sent with result code 1.
            intent.putExtra("code", (mCountryAreaSortAdapter!!.getItem(position) as CountryCodeBean).country_code)
            intent.putExtra("area", (mCountryAreaSortAdapter!!.getItem(position) as CountryCodeBean).country_name_cn)
            setResult(1,intent)
            finish()
        }
        //设置神策数据
        Sensor.upPData(mapOf("current_page_type" to "选择手机区号页面",
                "current_page_name" to "",
                "current_page_id" to ""))
    }

    override fun initData() {
        mCountryCodeList.clear()
        mCharacterParser = CharacterParser.getInstance()
        pinyinComparator = PinyinComparator()
        val countryCode = UIUtils.getString(R.string.country_code)
        val countryCodeData = GsonUtils.mGson.fromJson(countryCode, CountryCodeData::class.java)
        // A missing data array becomes an empty list, so the screen shows an empty list instead of
        // failing.
        mCountryCodeList = filledData(countryCodeData.data?: arrayListOf())
        // Sorting runs after filledData, so sortLetters is already set on every entry.
        Collections.sort(mCountryCodeList, pinyinComparator)
        mCountryAreaSortAdapter = CountryAreaSortAdapter(this@CountryAreaActivity,mCountryCodeList)
        lv_country_code.adapter = mCountryAreaSortAdapter
    }

    override fun refreshCartSize() {

    }

    private fun filledData(countryList: ArrayList<CountryCodeBean>): ArrayList<CountryCodeBean> {
        val mSortList = arrayListOf<CountryCodeBean>()
        val size = countryList.size
        for (i in 0..size-1) {
            //汉字转换成拼音
            val pinyin = mCharacterParser!!.getSelling(countryList[i].country_name_cn)
            var sortString = pinyin.substring(0,1).toUpperCase()

            // A first character that is not A–Z, such as a digit or a symbol, puts the entry under
            // "#".
            if (sortString.matches(Regex("[A-Z]"))) {
                countryList[i].sortLetters = sortString
            } else {
                countryList[i].sortLetters = "#"
            }
            // The beans are changed in place, so the returned list holds the same objects as the
            // input list.
            mSortList.add(countryList[i])
        }
        return mSortList
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_selectCountry))
        BeastTrackUtils.onTimerResume(this)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_selectCountry))
        // Reports the time elapsed since pageStartTime was set in the last onResume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(this)
    }
}
