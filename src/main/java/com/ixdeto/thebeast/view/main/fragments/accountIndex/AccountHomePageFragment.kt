/*
 * Builds the account home screen. It has a header that fades in as the page scrolls, a member
 * card, privilege and benefit panels, a fixed four-item menu, server-driven brand and tab lists, a
 * share banner and a grid of suggested products. initView wires the listeners and sizes the views.
 * initData registers a broadcast receiver and creates MyIndexPresenter with one callback per
 * request. On every resume, member info and member-center info are requested; the member-center
 * result, success or failure, triggers the suggested-product request, and that request's
 * completion or error triggers the unfinished-order count for the menu.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.coustomview.CustomScrollView
import com.ixdeto.thebeast.model.account.AccountIndexMenuBean
import com.ixdeto.thebeast.model.account.AccountLevelInfoBean
import com.ixdeto.thebeast.model.account.MemberCenterInfo
import com.ixdeto.thebeast.model.base.LinkData
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.benefit.BenefitDetailBean
import com.ixdeto.thebeast.model.benefit.MyBenefitBean
import com.ixdeto.thebeast.model.benefit.MyCurrentBenefitInfoBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.main.MyIndexPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter.AccountIndexMiddleHorizontalMenuAdapter
import com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter.AccountIndexTopViewMenuAdapter
import com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter.AccountIndexVerticalMenuAdapter
import com.ixdeto.thebeast.view.main.fragments.accountIndex.view.AccountIndexBuListView
import com.ixdeto.thebeast.view.main.fragments.accountIndex.view.AccountIndexPrivilegeView
import com.ixdeto.thebeast.view.main.fragments.accountIndex.view.PrivilegeDetailInfoDialogFragment
import com.ixdeto.thebeast.view.my.qrcode.MyQrCodeDialogFragment
import com.ixdeto.thebeast.view.my.views.AccountIndexTopInfoView
import com.ixdeto.thebeast.view.my.views.SelectServiceTypeDialogFragment
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager

import kotlinx.android.synthetic.main.activity_account_homepage.view.*

import java.util.ArrayList
import java.util.TreeMap

/**
 * Receives member info and suggested-product results directly through the two interfaces it
 * implements; every other presenter result arrives through the callback objects set up in
 * initData.
 */
class AccountHomePageFragment : BaseFragment(), MyIndexPresenter.GetMemberInfoCallBack,
    ISuggestProduct {

    /**
     * Assigned in initData; the click handlers, the receiver and onResume dereference it with !!,
     * so they depend on initData having run first.
     */
    internal var mPresenter: MyIndexPresenter? = null
    /**
     * Holds an empty member until onGetMemberInfoSuccess replaces it, and is what
     * goToAccountSetting receives.
     */
    internal var mMemberInfo = MemberBean().Member()

    /**
     * Copy of the last suggestion result; recommend clicks index into it by adapter position, and
     * onSuggestProductComplete hides the grid while it is empty.
     */
    private val mSuggestProductList = arrayListOf<SortProductBean.Item>()
    /**
     * Last header alpha on the 0–255 scale, kept as a float such as 127.5 and truncated when
     * reapplied in onResume and setUserVisibleHint.
     */
    private var currentHeaderViewAlpha: Float = 0f
    /**
     * Scroll fraction from 0 to 1, recomputed on each scroll event within the threshold.
     */
    private var headerViewAlpha: Float = 0f
    /**
     * Last value given to setUserVisibleHint; gates the member-info error toast and is passed to
     * the page-show tracking call in onResume.
     */
    private var isFragmentShow = false

    override fun initLayout(): Int {
        return R.layout.activity_account_homepage
    }

    /**
     * mContext is set before anything else here because the later init steps size views from the
     * screen width through it.
     */
    override fun initView(view: View) {
        mContext = requireActivity()
        requireView().scrollviewAccountIndex.setOnScrollChangeListener(object :
            CustomScrollView.OnScrollChangeListener {

            override fun onScrollChanged(
                scrollView: CustomScrollView?,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                // Within the first HEIGHT_SCROLL_TO_CHANGE_HEADERVIEW_ALPHA pixels the header
                // background fades in linearly; beyond that it stays opaque. Example: with a
                // threshold of 252 px and y = 126, the fraction is 0.5 and the alpha is 127.
                if (y <= HEIGHT_SCROLL_TO_CHANGE_HEADERVIEW_ALPHA) {

                    headerViewAlpha = (y.toFloat() / HEIGHT_SCROLL_TO_CHANGE_HEADERVIEW_ALPHA)

                    // A zero or negative offset is clamped to fully transparent.
                    if (headerViewAlpha > 0) {

                        requireView().headerView.relativeLayout_header.background.alpha =
                                (headerViewAlpha * 255).toInt()

                        // The unrounded value is saved so the same opacity can be restored when
                        // the page is resumed or shown again.
                        currentHeaderViewAlpha = headerViewAlpha * 255
                    } else {
                        requireView().headerView.relativeLayout_header.background.alpha = 0
                        currentHeaderViewAlpha = 0f
                    }

                } else {
                    currentHeaderViewAlpha = 255f
                    requireView().headerView.relativeLayout_header.background.alpha = 255

                }
                // The title appears only once the header is fully opaque; at or below the
                // threshold it is cleared to an empty string.
                requireView().headerView.setMiddleText(
                        if (y > HEIGHT_SCROLL_TO_CHANGE_HEADERVIEW_ALPHA) getString(R.string.my_account)
                        else "")

            }
        })

        requireView().tvAccountIndexGoToLogin.setOnClickListener {
            // Only acts when the user is signed out; a tap by a signed-in user does nothing.
            if (!checkIsLogin()) {
                UIUtils.alertDialogLogin(activity, false)
                Sensor.t("RegisterButtonClick", mapOf(Pair("button_name", "立即加入解锁权益")))
            }
        }

        // Brand items route through checkDeepLinkAndGo, so login gating and the title query apply
        // to them just as to the tab lists.
        requireView().layoutAccountIndexBuList.setBuItemClickListener(object : AccountIndexBuListView.OnBuItemClickListener {
            override fun onClick(deepLinkBean: LinkData?, shouldLogin: Boolean, titleString: String?) {
                checkDeepLinkAndGo(deepLinkBean, shouldLogin, titleString)
            }

        })

        requireView().listViewRecommend.setRecommendItemClickListener(object : RecommendProductRecyclerViewWithGridLayoutManager.RecommendItemClickListener {

            override fun onRecommendItemClick(position: Int) {

                // Guards against a position from a grid that is out of step with
                // mSuggestProductList; such a click, or one on an item without an id, is ignored.
                if (mSuggestProductList.size > position) {
                    val commodityId = mSuggestProductList[position].id

                    if (commodityId.isNullOrEmpty()) {
                        return
                    }
                    // 统计推荐商品点击
                    eventMap.clear()
                    // The shared eventMap was just cleared so only the clicked position is sent
                    // with this event.
                    val eventMapKey = UIUtils.getString(R.string.event_pay_success_index)
                    eventMap[eventMapKey] = position.toString()
                    BeastTrackUtils.onEvent(
                            UIUtils.getContext(),
                            UIUtils.getString(R.string.event_me_suggest),
                            eventMap
                    )

                    // Opens product detail with an empty channel and the scan flag off.
                    val intent1 = Intent(mContext, ProductDetailSlidingActivity::class.java)
                    val extras = Bundle()
                    extras.putString(Constant.PRODUCT_ID, commodityId)
                    extras.putString(Constant.PRODUCT_CHANNEL, "")
                    extras.putBoolean(Constant.PRODUCT_SCAN, false)
                    intent1.putExtras(extras)
                    startActivity(intent1)
                }
            }
        })

        // These run after the listeners are set; each reads requireView() and mContext, so they
        // need the view created and mContext assigned above.
        initAccountInfoView()
        initHorizontalMenuList()
        initShareView()
        initPrivilegeView()
    }

    /**
     * Sizes the top card to the screen width minus 60 dp. With showListFlag the card is square to
     * make room for the VIP benefit menu; otherwise its height is width × 238 / 315 with integer
     * division, so a 900 px width gives 680 px.
     */
    private fun initAccountTopViewBg(showListFlag: Boolean) {

        var layoutParams = requireView().layoutTopView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(60)
        layoutParams.height =
                if (showListFlag) layoutParams.width else layoutParams.width * 238 / 315
        requireView().layoutTopView.layoutParams = layoutParams


        // Negative margins push the logo background 4 dp past the right edge and 5 dp or 64 dp
        // past the bottom, the larger overlap going with the shorter card.
        layoutParams = requireView().viewLogoBg.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(
            0, 0, -UIUtils.dp2px(4),
            -UIUtils.dp2px(if (showListFlag) 5 else 64)
        )
        requireView().viewLogoBg.layoutParams = layoutParams
    }

    /**
     * Member card width is the screen width minus 99 dp and its height is width × 183 / 276; a 783
     * px width gives 519 px after integer division.
     */
    private fun initAccountInfoView() {

        val layoutParams = requireView().viewAccountInfo.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(99)
        layoutParams.height = layoutParams.width * 183 / 276
        requireView().viewAccountInfo.layoutParams = layoutParams

        requireView().viewAccountInfo.setAccountClickTopViewClickListener(object : AccountIndexTopInfoView.AccountClickTopViewClickListener {
            override fun onScoreClick() {
                // Records an event, then opens the points page from a fixed deep link string.
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_score))
                // 积分
                BeastDeepLinkHelper.directToActivity(requireActivity(), "beastapp://entry?name=points-benefit")
            }

            override fun onLevelClick() {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_privilege))
                // 权益
                BeastDeepLinkHelper.directToActivity(requireActivity(), "beastapp://benefit")
                //神策埋点-特权点击
                Sensor.t("PersonalCenter", mapOf(Pair("button_name", "注册用户（我的特权）")))
                // After the click event, reports the privilege page as the current page for
                // tracking.
                Sensor.upPData(mapOf(Pair("current_page_type","我的特权"), Pair("current_page_name", "")
                    , Pair("current_page_id", "")))

            }

            override fun onInfoClick() {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_member))
                //神策埋点-个人资料点击
                Sensor.t("PersonalCenter", mapOf(Pair("button_name", "个人资料")))
                // Passes the latest member bean, which is still the empty placeholder if the
                // member-info request has not yet succeeded.
                mPresenter!!.goToAccountSetting(
                    requireActivity(),
                    mMemberInfo
                )
            }

            override fun onAddPoint() {
                // On success, the add-point callback in initData re-requests member info so the
                // card shows the new balance.
                mPresenter!!.addMemberPoint()
            }

            override fun onQrCodeClick() {
                //神策埋点-用户二维码点击
                Sensor.t("PersonalCenter", mapOf(Pair("button_name", "会员二维码")))
                // Shown on the activity's support fragment manager under a fixed tag.
                MyQrCodeDialogFragment().show(
                    requireActivity().supportFragmentManager,
                    "TAG_MY_QR_CODE"
                )
            }

        })
    }

    private fun initHorizontalMenuList() {

        // Cleared first so a repeated call does not duplicate entries. The four items are fixed:
        // orders, coupons, favourites and customer service, the last with an empty link string.
        // The same list is later handed to requestUnFinishedOrderCount.
        mAccountIndexMenuList.clear()
        mAccountIndexMenuList.add(AccountIndexMenuBean(R.drawable.selector_icon_account_index_order, "全部订单", "beastapp://order-list", true, -1))
        mAccountIndexMenuList.add(AccountIndexMenuBean(R.drawable.selector_icon_account_index_coupon, "优惠卡券", "beastapp://coupon", true, -1))
        mAccountIndexMenuList.add(AccountIndexMenuBean(R.drawable.selector_icon_account_index_favorite, "我的收藏", "beastapp://favourite", true, -1))
        mAccountIndexMenuList.add(AccountIndexMenuBean(R.drawable.selector_icon_account_index_service, "联系客服", "", true, -1))

        requireView().recyclerViewMiddleHorizontalList.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mAccountIndexMiddleHorizontalMenuAdapter = AccountIndexMiddleHorizontalMenuAdapter(mContext, mAccountIndexMenuList)
        // Clicks go to HorizontalMenuItemClickListener, which is given the RecyclerView and this
        // fragment.
        mAccountIndexMiddleHorizontalMenuAdapter!!.setMenuItemClickListener(HorizontalMenuItemClickListener(requireView().recyclerViewMiddleHorizontalList, this))
        requireView().recyclerViewMiddleHorizontalList.adapter = mAccountIndexMiddleHorizontalMenuAdapter
    }

    override fun initHeaderView() {

        // Pads the header by the status bar height reported by ImmersionBar.
        requireView().headerView.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(activity))

        // Starts transparent to match a page scrolled to the top; the scroll listener raises it
        // from there.
        requireView().headerView.relativeLayout_header.background.alpha = 0

        // The search and cart slots are reused as settings and messages buttons; the badge stays
        // hidden until a message count above zero arrives.
        requireView().headerView.img_search.visibility = View.VISIBLE
        requireView().headerView.img_search.setImageResource(R.mipmap.ic_my_setting)
        requireView().headerView.img_search.setOnClickListener(HeaderSettingsClickListener(requireView().headerView, this))
        requireView().headerView.layout_shopping_car.visibility = View.VISIBLE
        requireView().headerView.img_shopping_car.setImageResource(R.mipmap.ic_message)
        requireView().headerView.tv_cart_size.visibility = View.GONE
        requireView().headerView.layout_shopping_car.setOnClickListener(HeaderMessageClickListener(requireView().headerView, this))
    }

    override fun initData() {
        // The receiver's message branch reads mPresenter, which is only assigned by the next
        // statement.
        registerBroadcastReceiver()

        // apply runs the setup with the presenter as receiver, so the bare setter calls and
        // property assignments below target it, while this@AccountHomePageFragment names the
        // fragment.
        mPresenter = MyIndexPresenter(requireActivity() as MainTabHostFragmentActivity, this).apply {

            setGetMemberInfoCallBack(this@AccountHomePageFragment)
            setGetMemberCenterInfoCallBack(object : MyIndexPresenter.GetMemberCenterInfoCallBack {
                override fun onGetMemberCenterInfoSuccess(bean: MemberCenterInfo) {
                    // 设置BU产品列表
                    setBuList(bean.brands)

                    // 设置TAB中部列表
                    setTabList(bean.tabsTop)

                    // 设置TAB下部列表
                    setTabBottomList(bean.tabsBottom)

                    // Success and failure both request suggestions, so the recommend grid, and the
                    // order count that follows it, still load when member-center info fails.
                    mPresenter?.getDataSuggestProductListByCart(Constant.SUGGEST_TYPE.MEMBER_CENTER)
                }

                override fun onGetMemberCenterInfoFailed() {
                    mPresenter?.getDataSuggestProductListByCart(Constant.SUGGEST_TYPE.MEMBER_CENTER)
                }

            })

            setGetMessageCountCallBack(object : MyIndexPresenter.GetMessageCountCallBack {
                override fun onGetMessageCountSuccess(count: Int) {
                    // The stored count is updated and REFRESH_MESSAGE_COUNT is broadcast only on a
                    // change, so repeated equal results send nothing.
                    if (PreferenceUtils.getMessageCount(mContext) != count) {
                        PreferenceUtils.setMessageCount(mContext, count)
                        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_COUNT))
                    }
                    // Badge rules: 0 or less hides it, 1 to 99 shows the number, and 100 or more,
                    // for example 150, shows "99+".
                    if (count <= 0) {
                        requireView().headerView.tv_cart_size.visibility = View.GONE
                        return
                    } else {
                        requireView().headerView.tv_cart_size.visibility = View.VISIBLE
                        if (count < 100) {
                            requireView().headerView.tv_cart_size.text = count.toString()
                        } else {
                            requireView().headerView.tv_cart_size.text = "99+"
                        }
                    }
                }
            })

            setCallPhonePermissionCallBack(InitDataPermissionCallback(this, this@AccountHomePageFragment))

            setGetMemberLevelInfo(object : MyIndexPresenter.GetMemberLevelInfoCallBack {
                override fun onGetLevelInfoSuccess(bean: AccountLevelInfoBean) {
                    // A level-info success fills the score reminder on the card; an error hides
                    // it.
                    requireView().viewAccountInfo.setScoreRemind(bean)
                }

                override fun onGetLevelInfoError() {
                    requireView().viewAccountInfo.hideScoreRemind()
                }
            })

            setGetUserDiscoverPermissionCallBack(object : MyIndexPresenter.GetUserDiscoverPermissionCallBack {
                // The admin flag is ignored; only the author flag is stored.
                override fun onCallBackIsAdmin(isAdmin: Boolean) {}

                // An author edits discover content: the settings' discover row shows for one.
                override fun onCallBackIsAuthor(isAuthor: Boolean) {
                    PreferenceUtils.set_has_edit_discover_authority(mContext, isAuthor)
                }
            })

            setAddPointCallBack(object : MyIndexPresenter.AddPointCallBack {
                override fun onAddPointSuccess() {

                    // Re-fetches member info so the new point total reaches the card before the
                    // toast confirms.
                    getMemberInfo()
                    ToastUtils.show("领取积分成功")
                }

                override fun onAddPointFailed(msg: String?) {
                    ToastUtils.show(msg)
                }
            })
            // Bounds-checked against the menu list so a stale position does not reach the adapter;
            // only that one item is redrawn.
            mRefreshUnDealCountCallBack = (object : MyIndexPresenter.RefreshUnDealCountCallBack {
                override fun onRefreshUnDealCountCallBack(position: Int) {
                    if (mAccountIndexMenuList.size > position) {

                        mAccountIndexMiddleHorizontalMenuAdapter?.also {
                            it.notifyItemChanged(position)
                        }
                    }
                }

            })
            mGetMemberBenefitCallBack = (object : MyIndexPresenter.GetMemberBenefitCallBack {
                override fun onGetMemberBenefitSuccess(myCurrentBenefitInfoBean: MyCurrentBenefitInfoBean?) {
                    // A null bean goes through the same path and hides the privilege areas.
                    setBenefitInfoView(myCurrentBenefitInfoBean)
                }
            })
            mGetPrivilegeDetailCallBack = (object : MyIndexPresenter.GetPrivilegeDetailCallBack {
                override fun onGetDetailSuccess(benefitDetailBean: BenefitDetailBean) {
                    // Nothing is shown when the fragment has no fragment manager, for example
                    // after it is detached.
                    fragmentManager?.also {
                        val dialogFragment = PrivilegeDetailInfoDialogFragment()
                        val bundle = Bundle()
                        // The detail is handed to PrivilegeDetailInfoDialogFragment under these
                        // three argument keys.
                        bundle.putString("KEY_EXTRA_PRIVILEGE_ICON", benefitDetailBean.detailIcon)
                        bundle.putString("KEY_EXTRA_PRIVILEGE_NAME", benefitDetailBean.name)
                        bundle.putParcelable("KEY_EXTRA_PRIVILEGE_DETAIL_INFO_BEAN", benefitDetailBean.detailDesc)
                        dialogFragment.arguments = bundle
                        dialogFragment.show(it, "TAG_PRIVILEGE_DETAIL")
                    }
                }

                override fun onGetDetailFailed(msg: String?) {
                    ToastUtils.show(msg)
                }
            })
            mReceivePrivilegeCallBack = InitDataPrivilegeCallback(this@AccountHomePageFragment)
        }
    }

    /**
     * A missing or empty list returns without touching visibility, so the view keeps whatever
     * state the layout or an earlier call left; once shown, it is never hidden here.
     */
    private fun setBuList(brands: ArrayList<MemberCenterInfo.AccountIndexVerticalBean>?) {

        if (brands == null || brands.isEmpty()) {
            return
        }

        requireView().layoutAccountIndexBuList.visibility = View.VISIBLE
        requireView().layoutAccountIndexBuList.setBeastBuList(brands)
    }

    /**
     * A null bean hides the VIP menu, the privilege background and the privilege view, and sets
     * the top card to its short shape.
     */
    private fun setBenefitInfoView(myCurrentBenefitInfoBean: MyCurrentBenefitInfoBean?) {
        if (myCurrentBenefitInfoBean == null) {
            initAccountTopViewBg(false)
            requireView().recyclerViewTopViewMenu.visibility = View.GONE
            requireView().viewPrivilegeBg.visibility = View.GONE
            requireView().viewPrivilegeView.visibility = View.GONE
            return
        }
        // run limits the early return@run to the privilege list: with both benefits and reminders
        // empty the view is hidden, yet the VIP section below is still updated.
        run {
            val memberBenefits = myCurrentBenefitInfoBean.benefits
            val myRemindBenefitDetailBeen = myCurrentBenefitInfoBean.reminders

            if ((memberBenefits == null || memberBenefits.isEmpty())
                    && (myRemindBenefitDetailBeen == null || myRemindBenefitDetailBeen.isEmpty())) {
                requireView().viewPrivilegeView.visibility = View.GONE
                return@run
            }

            requireView().viewPrivilegeView.visibility = View.VISIBLE
            // Reminders feed the to-receive list and benefits the received list.
            requireView().viewPrivilegeView.setBenefitListToReceive(myCurrentBenefitInfoBean.reminders)
            requireView().viewPrivilegeView.setBenefitListHasReceived(myCurrentBenefitInfoBean.benefits as List<MyBenefitBean>?)
        }

        // A non-empty VIP list makes the top card square and shows a horizontal menu with a fresh
        // adapter on every call; an empty one reverts to the short card.
        val vipBenefitInfoBeen = myCurrentBenefitInfoBean.vipBenefits
        if (vipBenefitInfoBeen == null || vipBenefitInfoBeen.isEmpty()) {
            initAccountTopViewBg(false)
            requireView().recyclerViewTopViewMenu.visibility = View.GONE
            requireView().viewPrivilegeBg.visibility = View.GONE
        } else {
            initAccountTopViewBg(true)
            requireView().viewPrivilegeBg.visibility = View.VISIBLE
            requireView().recyclerViewTopViewMenu.visibility = View.VISIBLE
            requireView().recyclerViewTopViewMenu.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            AccountIndexTopViewMenuAdapter(mContext, myCurrentBenefitInfoBean.vipBenefits!!).apply {
                setMenuItemClickListener(object : AccountIndexTopViewMenuAdapter.OnMenuItemClickListener {
                    override fun onItemClick(benefitId: Int, type: String, title: String?, index: String?) {
                        // Tapping a VIP item requests its detail, which opens in a dialog through
                        // mGetPrivilegeDetailCallBack; the event name depends on whether type is
                        // "TYPE_MY_PRIVILEGE".
                        mPresenter!!.requestPrivilegeDetailInfo(benefitId)
                        BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(if (type == "TYPE_MY_PRIVILEGE") R.string.event_my_benefit else R.string.event_welfare_to_receive), TreeMap<String, String>().apply {
                            put("title", title ?: "")
                            put("index", index ?: "")
                        })
                    }

                })
            }.also {
                requireView().recyclerViewTopViewMenu.adapter = it
            }
        }
    }

    /**
     * Listens for the in-page message-count refresh and the customer-service unread-count action;
     * the receiver is unregistered in onDestroy.
     */
    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_COUNT_MYINDEX)
        filter.addAction("sobot_unreadCountBrocast")

        requireActivity().registerReceiver(broadcastReceiver, filter)
    }

    /**
     * A null list returns; an empty one still installs a layout manager and an adapter.
     */
    private fun setTabList(tabList: ArrayList<MemberCenterInfo.AccountIndexVerticalBean>?) {
        if (tabList == null) {
            return
        }

        requireView().recyclerViewMiddleVerticalList.also {
            it.isNestedScrollingEnabled = true
            it.isFocusable = false
            // The custom layout manager is also given this fragment and the list.
            it.layoutManager = AccountHomePageTabLayoutManager(mContext, LinearLayoutManager.VERTICAL, false, this, tabList)
            AccountIndexVerticalMenuAdapter(mContext, tabList, 6).apply {
                setMenuItemClickListener(object : AccountIndexVerticalMenuAdapter.OnMenuItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Clicks look up the tapped item in the captured list and pass its link,
                        // login flag and title to checkDeepLinkAndGo.
                        checkDeepLinkAndGo(tabList[position].link, tabList[position].login, tabList[position].title)
                    }
                })
            }.also { adapter ->
                it.adapter = adapter
            }
        }

    }

    /**
     * Mirrors setTabList for the lower list, differing only in the target RecyclerView and the
     * layout manager class.
     */
    private fun setTabBottomList(tabList: ArrayList<MemberCenterInfo.AccountIndexVerticalBean>?) {
        if (tabList == null) {
            return
        }

        requireView().recyclerViewMiddleVerticalListBottom.also {
            it.isNestedScrollingEnabled = true
            it.isFocusable = false
            it.layoutManager = AccountHomePageBottomTabLayoutManager(mContext, LinearLayoutManager.VERTICAL, false, this, tabList)
            AccountIndexVerticalMenuAdapter(mContext, tabList, 6).apply {
                setMenuItemClickListener(object : AccountIndexVerticalMenuAdapter.OnMenuItemClickListener {
                    override fun onItemClick(position: Int) {
                        checkDeepLinkAndGo(tabList[position].link, tabList[position].login, tabList[position].title)
                    }

                })
            }.also { adapter ->
                it.adapter = adapter
            }
        }
    }

    /**
     * Does nothing for a null link, or when the builder returns null for the type and value; a
     * null type is passed as an empty string.
     */
    private fun checkDeepLinkAndGo(deepLinkBean: LinkData?, shouldLogin: Boolean, titleString: String?) {
        if (deepLinkBean != null) {
            val deeplinkType = deepLinkBean.type
            val deep = BeastDeepLinkBuilder.buildByTypeAndCondition(deeplinkType
                    ?: "", deepLinkBean.value)
            if (deep != null) {
                // A non-empty title is added as the "title" query before either branch, so the
                // link stored for after login carries it too.
                if (!titleString.isNullOrEmpty()) {
                    deep.addQuery("title", titleString)
                }
                // When login is required and the user is signed out, the built URI is kept in
                // FileUtils.deeplink_after_login and the login dialog is shown instead of
                // navigating.
                if (shouldLogin && !checkIsLogin()) {
                    FileUtils.deeplink_after_login = deep.uri.toString()
                    UIUtils.alertDialogLogin(activity, false)
                    Sensor.t("RegisterButtonClick", mapOf(Pair("button_name", titleString
                            ?: "")))
                } else {
                    BeastDeepLinkHelper.directToActivity(requireActivity(), deep)
                }
            }
        }
    }

    /**
     * Held in a field so the same instance is registered in initData and unregistered in
     * onDestroy.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A message refresh asks the presenter for the count, and its callback updates the
            // badge; the unread-count action only redraws the horizontal menu.
            if (intent.action == Constant.BEAST_BROADCAST.REFRESH_MESSAGE_COUNT_MYINDEX) {
                mPresenter!!.getDataMessageCount()
            } else if (intent.action == "sobot_unreadCountBrocast") {
                // 更新“联系客服”角标
                mAccountIndexMiddleHorizontalMenuAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun refreshCartSize() {

    }

    /**
     * Reapplies the saved header alpha, then refreshes member info and member-center info on every
     * resume; the member-center request starts the suggestion and order-count chain.
     */
    override fun onResume() {
        super.onResume()

        //改变透明度
        requireView().headerView?.relativeLayout_header?.background?.alpha = currentHeaderViewAlpha.toInt()
        getMemberInfo()
        requestMemberCenterInfo()
        // 更新“联系客服”角标
        mAccountIndexMiddleHorizontalMenuAdapter?.notifyDataSetChanged()
        //神策埋点-我的渲染
        Sensor.upPDataOnShow(isFragmentShow, mapOf(Pair("current_page_type","我的"), Pair("current_page_name", "")
                , Pair("current_page_id", "")))
    }

    /**
     * Reapplying the alpha when the page is shown keeps the header in step with the saved scroll
     * state.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isFragmentShow = isVisibleToUser
        if (isVisibleToUser) {
            requireView().headerView?.relativeLayout_header?.background?.alpha = currentHeaderViewAlpha.toInt()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in registerBroadcastReceiver.
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    /**
     * Banner width is the screen width minus 40 dp and its height is width × 84 / 335; a 960 px
     * width gives 240 px.
     */
    private fun initShareView() {
        requireView().imgShare.apply {
            val lp = layoutParams as FrameLayout.LayoutParams
            lp.width = UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(40)
            lp.height = lp.width * 84 / 335
            layoutParams = lp
        }
        // The current time is appended as a query value, so each call asks Glide for a URL it has
        // not loaded before.
        val imgUrl = "https://img.shop.example/app/4.0/my/share/share.png?t=" + System.currentTimeMillis()
        Glide.with(mContext).load(imgUrl).into(requireView().imgShare)

        requireView().imgShare.setOnClickListener {
            // Writes the share source into the static Constant.KEY_SHARE_FROM before the share
            // screen is started.
            Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_SHARE_APP
            val intent = ShareUtils.generateAppShareIntent(mContext)
            startActivity(intent)
            requireActivity().overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)

            Sensor.t("ShareClick", mapOf(
                    Pair("share_type", "个人中心 - 分享app"),
                    Pair("commodity_spu_id", ""),
                    Pair("commodity_name", ""),
                    Pair("original_price", ""),
                    Pair("discount_price", "")
            ))
        }
    }

    /**
     * Each privilege-view callback either asks the presenter for data or opens a deep link, then
     * records a tracking event with title and index, with nulls replaced by empty strings.
     */
    private fun initPrivilegeView() {
        requireView().viewPrivilegeView.setPrivilegeViewCallBack(object : AccountIndexPrivilegeView.PrivilegeViewCallBack {
            override fun onClickToRequestPrivilegeDetail(benefitId: Int, type: String, title: String?, index: String?) {
                mPresenter!!.requestPrivilegeDetailInfo(benefitId)
                // 统计查看特权或者待领取福利
                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(if (type == "TYPE_MY_PRIVILEGE") R.string.event_my_benefit else R.string.event_welfare_to_receive), TreeMap<String, String>().apply {
                    put("title", title ?: "")
                    put("index", index ?: "")
                })
            }

            override fun onClickToBenefit() {
                // 福利页
                BeastDeepLinkHelper.directToActivity(requireActivity(), "beastapp://entry?name=welfare")
                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_click_all_welfare))
            }

            override fun onClickToPrivilege() {
                // 权益中心
                BeastDeepLinkHelper.directToActivity(requireActivity(), "beastapp://benefit")
                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_click_benefit_detail))
                //神策埋点-特权点击
                Sensor.upPData(mapOf(Pair("current_page_type","我的特权"), Pair("current_page_name", "")
                        , Pair("current_page_id", "")))
            }

            override fun onClickToReceiveBenefit(benefitId: Int, title: String?, index: String?, btnText: String?) {
                // The result goes to the InitDataPrivilegeCallback set as
                // mReceivePrivilegeCallBack in initData.
                mPresenter!!.receiveBenefitById(benefitId)
                // 统计领取福利
                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_receive_welfare), TreeMap<String, String>().apply {
                    put("title", title ?: "")
                    put("index", index ?: "")
                    put("btnText", btnText ?: "")
                })
            }

            // The event name depends on whether type is "TYPE_BENEFIT_TO_RECEIVE".
            override fun onClickDeepLink(deeplink: BeastDeepLink, type: String, title: String?, index: String?) {
                // 跳转
                BeastDeepLinkHelper.directToActivity(requireActivity(), deeplink)

                // 统计点击待领取福利或福利店铺
                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(if (type == "TYPE_BENEFIT_TO_RECEIVE") R.string.event_welfare_to_receive else R.string.event_click_welfare_store), TreeMap<String, String>().apply {
                    put("title", title ?: "")
                    put("index", index ?: "")
                })
            }

        })
    }

    /**
     * Shown through the activity's fragmentManager rather than the supportFragmentManager used for
     * the QR dialog; the chosen type goes to ServiceTypeDialogClickListener.
     */
    fun showSelectServiceTypeDialog() {
        val dialogFragment = SelectServiceTypeDialogFragment().apply {
            setServiceTypeClickListener(ServiceTypeDialogClickListener(this, this@AccountHomePageFragment))
        }
        dialogFragment.show(requireActivity().fragmentManager, "TAG_SELECT_SERVICE_TYPE")
    }

    /**
     * When signed out, no request is made and the sign-up view replaces the member card; when
     * signed in, onGetMemberInfoSuccess swaps them back.
     */
    private fun getMemberInfo() {
        if (checkIsLogin()) {
            mPresenter!!.getDataMemberInfo()
        } else {
            requireView().viewUnLogin.visibility = View.VISIBLE
            requireView().viewAccountInfo.visibility = View.GONE
        }
    }

    /**
     * Reads the stored login flag on every call; nothing is cached in the fragment.
     */
    fun checkIsLogin(): Boolean {
        return PreferenceUtils.isLogined(mContext)
    }

    private fun requestMemberCenterInfo() {
        mPresenter!!.requestMemberCenterInfo()
    }

    /**
     * Shows the member card, keeps the bean for goToAccountSetting, and copies profile fields into
     * preferences.
     */
    override fun onGetMemberInfoSuccess(memberInfoBean: MemberBean.Member) {
        requireView().viewUnLogin.visibility = View.GONE
        requireView().viewAccountInfo.visibility = View.VISIBLE
        mMemberInfo = memberInfoBean
        if (memberInfoBean.profile != null) {

            // The birthday is written only when it is non-null.
            if (memberInfoBean.profile!!.birthday != null) {
                PreferenceUtils.setAccountBirthday(UIUtils.getContext(), memberInfoBean.profile!!.birthday!!)
            }

            // With no nickname, the mobile number is shown if present; otherwise the name on the
            // card is left as it was.
            if (!memberInfoBean.profile!!.nickName.isNullOrEmpty()) {
                // A null title, a null title name or "保密" shows the nickname alone. Any other
                // title is appended after a space.
                if (memberInfoBean.profile!!.title?.name == null || memberInfoBean.profile!!.title!!.name == "保密") {
                    //只有昵称
                    requireView().viewAccountInfo.setAccountName(memberInfoBean.profile!!.nickName)
                    PreferenceUtils.setAccountName(UIUtils.getContext(), memberInfoBean.profile!!.nickName ?: "")
                } else {
                    //昵称＋称呼
                    requireView().viewAccountInfo.setAccountName(memberInfoBean.profile!!.nickName + " " + memberInfoBean.profile!!.title!!.name)
                    PreferenceUtils.setAccountName(UIUtils.getContext(), memberInfoBean.profile!!.nickName
                            ?: "")
                    PreferenceUtils.setAccountTitle(UIUtils.getContext(), memberInfoBean.profile!!.title!!.name
                            ?: "")
                }
            } else {
                //只有电话号
                if(!memberInfoBean.mobile.isNullOrEmpty()) {
                    requireView().viewAccountInfo.setAccountName(memberInfoBean.mobile)
                }
            }
        }
        // The point string is parsed as a double and truncated, so "120.0" shows as 120; null or
        // empty shows "0" and is stored as an empty string.
        val point = memberInfoBean.point
        requireView().viewAccountInfo.setAccountScore(if (point.isNullOrEmpty()) "0" else point.toDouble().toInt().toString())
        PreferenceUtils.setAccountPoint(UIUtils.getContext(), point ?: "")
        val levelBean = memberInfoBean.level
        if (levelBean != null) {
            PreferenceUtils.setAccountLevelID(mContext, levelBean.id)
        }
        //先把登录方式写入sp
        val loginMethods = memberInfoBean.loginMethods
        // Only non-null login types are stored; a null or empty list leaves the stored value
        // unchanged.
        if (loginMethods != null) {
            if (loginMethods.size > 0) {
                val loginMethodList = arrayListOf<String>()

                for (loginMethodBean in loginMethods) {
                    val type = loginMethodBean.type
                    type?.apply { loginMethodList.add(this) }
                }

                PreferenceUtils.set_ACCOUNT_LOGINMETHOD(mContext, loginMethodList)
            }
        }

    }

    /**
     * The error toast appears only while the page is visible to the user.
     */
    override fun onGetMemberInfoError(msg: String?) {
        if (isFragmentShow) {
            ToastUtils.show(msg)
        }
    }

    /**
     * Replaces the list wholesale; a non-empty result shows the grid with its title, and an empty
     * one hides it.
     */
    override fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>) {
        mSuggestProductList.clear()
        mSuggestProductList.addAll(value)
        if (mSuggestProductList.size > 0) {
            requireView().listViewRecommend.show()
            requireView().listViewRecommend.setTitle("你可能喜欢")
            requireView().listViewRecommend.clearTitleCenterHorizontal()
            //刷新
            requireView().listViewRecommend.setRecommendData(mSuggestProductList)
        } else {
            requireView().listViewRecommend?.hide()
        }
    }

    override fun onGetSuggestProductFailed(msg: String) {
        requireView().listViewRecommend?.hide()
    }

    override fun onGotSuggestProduct() {

    }

    /**
     * The order count is requested after suggestions finish, and also after an error, so the menu
     * badges refresh on both paths.
     */
    override fun onSuggestProductComplete() {
        if (mSuggestProductList.size < 1) {
            requireView().listViewRecommend?.hide()
        }
        mPresenter?.requestUnFinishedOrderCount(mAccountIndexMenuList)
    }

    override fun onSuggestProductError() {
        requireView().listViewRecommend?.hide()
        mPresenter?.requestUnFinishedOrderCount(mAccountIndexMenuList)
    }

    companion object {
        /**
         * Computed once when the companion initializes, through UIUtils.dip2px rather than the
         * dp2px used elsewhere.
         */
        val HEIGHT_SCROLL_TO_CHANGE_HEADERVIEW_ALPHA = UIUtils.dip2px(84)
    }

    /**
     * Shared by recommend clicks and cleared before each use.
     */
    private val eventMap = TreeMap<String, String>()
    /**
     * Filled by initHorizontalMenuList and handed to the presenter; the refresh callback checks
     * positions against it.
     */
    val mAccountIndexMenuList = arrayListOf<AccountIndexMenuBean>()
    /**
     * Assigned at the start of initView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mContext: Context

    /**
     * Null until initHorizontalMenuList runs; the ?. calls elsewhere do nothing until then.
     */
    private var mAccountIndexMiddleHorizontalMenuAdapter: AccountIndexMiddleHorizontalMenuAdapter? = null
}
