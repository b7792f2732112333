/*
 * Runs the home tab. It either loads a configured URL into a bridge web view, or asks
 * MainPagePresenter for module data, filters it into mainModelList and shows it in a RecyclerView
 * through MainIndexAdapter. The presenter reports back through the Callback methods: on load start
 * a LoadingView is added; on success the list is rebuilt, the loading view fades out and the
 * floating buoy is requested; on failure the loading view switches to its error state, and a tap
 * on it retries. A scroll listener fades the header in, feeds the video visibility calculator and
 * sends browse events per position. AutoScrollHandler holds the fragment weakly and advances the
 * banner on a timer until touch, pause or hiding stops it; initView must run before initData and
 * the callbacks, because it sets mContext, the adapter and the calculator.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.barlibrary.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.MainIndexBuoyBean
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.presenter.main.MainPagePresenter
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.base.LoadingView
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.MainIndexAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.product.ProductSearchSlidingActivity
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter
import java.lang.ref.WeakReference

/**
 * Implements MainPagePresenter.Callback, so data reaches the screen only through the load, buoy
 * and notification callbacks below.
 */
class MainIndexFragment : BaseFragment(), MainPagePresenter.Callback {

  /**
   * 上下文对象
   */
  private lateinit var mContext: Context
  /**
   * 首页RecyclerView的布局管理器
   */
  private lateinit var mLayoutManager: LinearLayoutManager
  /**
   * 首页加载View
   */
  private var mLoadingView: LoadingView? = null
  /**
   * 首页加载View的淡出动画
   */
  private var mFadeOutAnimation: Animation? = null

  /**
   * 业务层
   */
  private var mMainPagePresenter: MainPagePresenter? = null

  /**
   * 浮窗动画
   */
  private var animBuoyImageAnim: AnimationDrawable? = null

  /**
   * Deep link opened when the buoy image is tapped; it stays null until onGetBuoySuccess sets it,
   * so earlier taps do nothing.
   */
  private var buoyLinkString : String? = null

  /**
   * banner的高度
   */
  internal var bannerHeight: Int = 0
  /**
   * banner的高度标志
   */
  internal var bannerMeasureFlag: Boolean = false
  /**
   * headerView的透明度
   */
  internal var headerViewAlpha: Float = 0.toFloat()
  /**
   * header的高度
   */
  internal var headerViewHeight = 0
  /**
   * headerView当前的透明度，用于onResume的时候设置透明度
   */
  internal var currentheaderViewAlpha: Float = 0.toFloat()
  /**
   * 头部按钮的上次点击时间，用于防止快速点击
   */
  var lastClickSearchTime: Long = 0
  /**
   *三方库，用于计算视频组件是否可见的计算器
   */
  internal var mCalculator: SingleListViewItemActiveCalculator? = null
  /**
   * RecyclerView的当前滚动状态
   */
  internal var mScrollState = 0
  /**
   * RecyclerView的适配器
   */
  internal var mainIndexAdapter: MainIndexAdapter? = null
  /**
   * 推送的跳转位置
   */
  private var notifactionPositon: Int = 0

  /**
   * Deepest fully visible position already reported in the first tracking mode; a browse event
   * fires only when the last fully visible position moves past it.
   */
  internal var tempTrackIndex = 0

  /**
   * 首页从上到下，所有的model
   */
  private val mainModelList = ArrayList<MainPageDataBean.ModuleData>()

  /**
   * banner自动滚动
   */
  private val mAutoPlayHandler: AutoScrollHandler = AutoScrollHandler(this@MainIndexFragment)

  /**
   * Makes initData set up the web view bridge only on the first call with a non-empty mIndexUrl;
   * later calls only switch visibility.
   */
  private var isFirstLoadUrl = true

  /**
   * When non-empty, the home tab shows the web view instead of the module list; a value starting
   * with Constant.BEAST_APP is first resolved through BeastLinkUtil in initData.
   */
  var mIndexUrl: String? = ""

  /**
   * Wires up the buoy, the list, scroll tracking and touch handling, then uploads any stored crash
   * text; the other methods read mContext, which is set here.
   */
  @SuppressLint("ClickableViewAccessibility")
  override fun initView(view: View) {
    // The !! throws if the fragment is not attached to an activity when the view is set up.
    mContext = activity!!
    Sensor.upPDataOnShow(
      this.isFragmentShow,
      mapOf("current_page_type" to "首页","current_page_name" to "","current_page_id" to "")
    )
    // The buoy stays hidden until onGetBuoySuccess loads its frames and makes it visible.
    requireView().findViewById<ImageView>(R.id.imageBuoy).visibility = View.GONE
    requireView().findViewById<ImageView>(R.id.imageBuoy).setOnClickListener(object : View.OnClickListener {
      @SensorsDataInstrumented
      override fun onClick(view: View) {
        buoyLinkString?.let {
          BeastDeepLinkHelper.directToActivity(requireActivity(), it)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
      }
    })
    // Pixel distance over which the header fades in: 45dp plus the status bar. For example, if
    // dp2px gives 135 and the status bar is 72px, headerViewHeight is 207.
    headerViewHeight = UIUtils.dp2px(45) + ImmersionBar.getStatusBarHeight(requireActivity())

    val recyclerViewMain = requireView().findViewById<View>(R.id.recyclerViewMain) as RecyclerView
    // Keeps up to ten off-screen item views, so scrolling back to them can reuse them without
    // rebinding.
    recyclerViewMain.setItemViewCacheSize(10)
    // Returning 500 from getExtraLayoutSpace makes the manager lay out 500 extra pixels beyond the
    // visible area, so items just off screen are prepared early; orientation is fixed to vertical.
    mLayoutManager = object : LinearLayoutManager(mContext) {
      override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        return 500
      }

      override fun getOrientation(): Int {
        return LinearLayoutManager.VERTICAL
      }
    }
    recyclerViewMain.layoutManager = mLayoutManager
    // The adapter holds the same mainModelList instance, so the in-place rebuild in
    // onMainPageDataLoadSuccess plus notifyDataSetChanged updates the screen; item clicks open
    // their deep link and show a toast if navigation fails.
    mainIndexAdapter = MainIndexAdapter(requireActivity(), recyclerViewMain, mainModelList, object : MainItemClickListener {
      override fun onItemClickListener(deepLink: BeastDeepLink) {
        BeastDeepLinkHelper.directToActivity(requireActivity(), deepLink, object : BeastDeepLinkHelper.DirectActivityCallback {
          override fun onFailed() {
            ToastUtils.show("跳转失败")
          }
        })
      }
    })
    recyclerViewMain.adapter = mainIndexAdapter

    // The calculator reads item positions through the layout manager and the RecyclerView, and the
    // scroll listener below drives it.
    mCalculator = SingleListViewItemActiveCalculator(mainIndexAdapter!!,RecyclerViewItemPositionGetter(mLayoutManager, recyclerViewMain))
    recyclerViewMain.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      // Running scroll offset used for the header alpha. Once the banner is measured it starts at
      // minus the banner height, so the header begins to show only after the banner has scrolled
      // away.
      private var totalDy = 0

      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        mScrollState = recyclerViewMain.scrollState
        // The calculator is told only when scrolling comes to rest and the list has items, so it
        // can settle which video item is active.
        if (recyclerViewMain.scrollState == RecyclerView.SCROLL_STATE_IDLE && mainIndexAdapter!!.itemCount > 0) {
          mCalculator!!.onScrollStateIdle()
        }
      }

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Passes the state recorded by the last onScrollStateChanged call, which may lag the
        // list's current state by one event.
        mCalculator!!.onScrolled(mScrollState)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
          val firstItemView = layoutManager.findViewByPosition(0)
          // Runs once, the first time position 0 is laid out; bannerMeasureFlag stops the banner
          // height from being subtracted again. Example: banner 600px and header 207px; after
          // 700px of scrolling totalDy is 100, so the header alpha is 100/207, about 0.48.
          if (firstItemView != null && !bannerMeasureFlag) {
            firstItemView.measure(0, 0)
            bannerHeight = firstItemView.height
            totalDy -= bannerHeight//初始显示的时候，第一个就是滚动布局，所以这里需要先将这个滚动进去的布局的属性给减了
            bannerMeasureFlag = true
          }

          // Any exception here, such as the cast to MainTabHostFragmentActivity or a position
          // beyond mainModelList inside trackBrowse, is caught and dropped, so tracking does not
          // break scrolling.
          try {
            val itemCount = layoutManager.itemCount// 条目总数
            val endItemCompleteVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()//获取最后一完全可见条目的位置
            val startItemCompleteVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()//获取第一个完全可见条目的位置
            // There are two tracking modes. Until another tab has been clicked, events follow the
            // deepest fully visible position. After that, each fully visible position is reported
            // once, with trackedIndexList as the record.
            if(!(activity as MainTabHostFragmentActivity).hasOtherTabClicked){
              // The first pass reports every position from 0 to the last fully visible one; for
              // example, a last fully visible position of 3 reports 0, 1, 2 and 3. If nothing is
              // fully visible the value is -1 and the range is empty, but the flag is still
              // cleared.
              if (firstTrackFlag) {
                for (i in 0..endItemCompleteVisiblePosition){
                  if (endItemCompleteVisiblePosition in 0 until itemCount){
                    trackBrowse(i)
                  }
                }
                tempTrackIndex = endItemCompleteVisiblePosition
                firstTrackFlag = false
              }else if (endItemCompleteVisiblePosition > tempTrackIndex && endItemCompleteVisiblePosition in 0..(itemCount - 1)) {
                tempTrackIndex = endItemCompleteVisiblePosition
                trackBrowse(tempTrackIndex)
              }
            }else{
              // Skips the case where nothing is fully visible (-1) or the positions come back
              // inverted.
              if (startItemCompleteVisiblePosition in 0..endItemCompleteVisiblePosition) {
                for (position in startItemCompleteVisiblePosition..endItemCompleteVisiblePosition){
                  // setUserVisibleHint clears trackedIndexList when the tab is hidden, so every
                  // position reports again on the next visit.
                  if (!trackedIndexList.contains(position)){
                    trackedIndexList.add(position)
                    trackBrowse(position)
                  }
                }
              }
            }

          } catch (e: Exception) {
          }

        }

        // Adds this scroll step to the running offset. Negative dy while scrolling up lowers it,
        // so the header fades back out.
        totalDy += dy
        // For example, a headerViewHeight of 207 and a totalDy of 103 give an alpha near 0.5 and a
        // background alpha of 124; zero or a negative offset leaves the header fully transparent
        // with no title.
        if (totalDy <=  headerViewHeight) {
          headerViewAlpha = totalDy.toFloat() / headerViewHeight
          if (headerViewAlpha > 0) {
            // Sets the background drawable's alpha directly and keeps the 0–255 value in
            // currentheaderViewAlpha, so onResume and setUserVisibleHint can restore it.
            requireView().findViewById<BeastHeaderView>(R.id.headerView).relativeLayout_header.background.also { it.alpha = (headerViewAlpha * 255).toInt() }
            currentheaderViewAlpha = headerViewAlpha * 255
            requireView().findViewById<BeastHeaderView>(R.id.headerView).setMiddleText("")
          } else {
            requireView().findViewById<BeastHeaderView>(R.id.headerView).relativeLayout_header.background.also { it.alpha = 0 }
            currentheaderViewAlpha = 0f
            requireView().findViewById<BeastHeaderView>(R.id.headerView).setMiddleText("")
          }
        } else {
          // Beyond the header height the background is fully opaque and the title text is shown.
          currentheaderViewAlpha = 255f
          requireView().findViewById<BeastHeaderView>(R.id.headerView).relativeLayout_header.background.also { it.alpha = 255 }
          requireView().findViewById<BeastHeaderView>(R.id.headerView).setMiddleText("示例商城")
        }
      }
    })
    // Pauses banner auto-scroll while a finger is down or moving, and restarts it on release or
    // cancel; returning false lets the RecyclerView still handle the touch itself.
    recyclerViewMain.setOnTouchListener(object : View.OnTouchListener {
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_MOVE == event.action || event.action == MotionEvent.ACTION_DOWN) {
          //滚动
          stopAutoScroll()
        } else if (MotionEvent.ACTION_UP == event.action || MotionEvent.ACTION_CANCEL == event.action) {
          //放手
          startAutoScroll()
        }
        return false
      }
    })
    // Reads text left in error.txt, sends it through NetWorkUtils.logMessage when non-empty, then
    // empties the file so the same text is not sent twice; any exception is ignored.
    try {
      val error = FileUtils.readFile(context, "error.txt")
      if (!TextUtils.isEmpty(error)) {
        // 上传crash 信息
        NetWorkUtils.logMessage(mContext, "SystemError", "error",error.toString(), "")
      }
      FileUtils.writeFile(context, "error.txt", "")

    }catch (t: Exception){

    }

    Sensor.upPDataOnShow(
      this.isFragmentShow,
      mapOf("current_page_type" to "首页","current_page_name" to "","current_page_id" to "")
    )
  }

  /**
   * Sets up the scan and search buttons. Both share one tap-throttle timestamp but use different
   * thresholds.
   */
  override fun initHeaderView() {
    requireView().findViewById<BeastHeaderView>(R.id.headerView).setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(requireActivity()))
    requireView().findViewById<BeastHeaderView>(R.id.headerView).setLeftDrawable(R.drawable.icon_go_to_scan)
    requireView().findViewById<BeastHeaderView>(R.id.headerView).img_left_image.setOnClickListener(object : View.OnClickListener {
      @SensorsDataInstrumented
      override fun onClick(view: View) {
        // The timestamp is updated even for ignored taps. A scan tap 800 ms after the last tap on
        // either button does nothing, and repeated taps every 500 ms keep being ignored.
        val nowTime = System.currentTimeMillis()
        val space = nowTime - lastClickSearchTime
        lastClickSearchTime = nowTime
        if (space > 990) {
          requireView().findViewById<BeastHeaderView>(R.id.headerView).mContext.let { BeastTrackUtils.onEvent(it, UIUtils.getString(R.string.event_index_scan)) }
          // The scanner is not started directly; it is requested with the
          // Constant.BEAST_BROADCAST.OPENSCAN broadcast.
          requireView().findViewById<BeastHeaderView>(R.id.headerView).mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.OPENSCAN))
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
      }
    })
    requireView().findViewById<BeastHeaderView>(R.id.headerView).setAppDefaultRightIconsvisibility()
    requireView().findViewById<BeastHeaderView>(R.id.headerView).img_search?.setOnClickListener(object : View.OnClickListener {
      @SensorsDataInstrumented
      override fun onClick(view: View) {
        val nowTime = System.currentTimeMillis()
        val space = nowTime - lastClickSearchTime
        lastClickSearchTime = nowTime
        // Search needs only a 600 ms gap and opens ProductSearchSlidingActivity, passing the home
        // page as the refer_page_type extra.
        if (space > 600) {
          requireView().findViewById<BeastHeaderView>(R.id.headerView).mContext.let { BeastTrackUtils.onEvent(it, UIUtils.getString(R.string.event_index_search)) }
          Sensor.t("SearchButtonClick")
          val intent = Intent(requireView().findViewById<BeastHeaderView>(R.id.headerView).mContext, ProductSearchSlidingActivity::class.java)
          intent.putExtra("refer_page_type","首页")
          startActivity(intent)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
      }
    })
  }

  /**
   * Chooses between the web view and the native list. For the list, the presenter's result arrives
   * later through onStartLoadingMainPageData and the load callbacks.
   */
  override fun initData() {
    mMainPagePresenter = MainPagePresenter(requireActivity(), this)
    if (!TextUtils.isEmpty(mIndexUrl)) {
      requireView().findViewById<BeastBridgeWebView>(R.id.webViewMain).setVisibility(View.VISIBLE)
      requireView().findViewById<RecyclerView>(R.id.recyclerViewMain).setVisibility(View.GONE)
      // App-scheme URLs resolve to their entry link, falling back to the normal link when the
      // entry link is empty; any other URL is used unchanged.
      val mainUrl = if (mIndexUrl!!.startsWith(Constant.BEAST_APP)) {
        if (BeastLinkUtil.getEntryLink(mIndexUrl!!,true).isEmpty()) {
          BeastLinkUtil.getNormalLink(mIndexUrl!!)
        } else {
          BeastLinkUtil.getEntryLink(mIndexUrl!!,true)
        }
      } else {
        mIndexUrl
      }
      println("mIndexUrl=$mIndexUrl-------mainUrl=$mainUrl")
      // Later calls do not re-run initBridge, so a changed mIndexUrl is not loaded again.
      if (isFirstLoadUrl) {
        requireView().findViewById<BeastBridgeWebView>(R.id.webViewMain).initBridge(mainUrl, requireActivity(), requireView().findViewById<BeastHeaderView>(R.id.headerView))
        isFirstLoadUrl = false
      }

    } else {
      requireView().findViewById<BeastBridgeWebView>(R.id.webViewMain).setVisibility(View.GONE)
      requireView().findViewById<RecyclerView>(R.id.recyclerViewMain).setVisibility(View.VISIBLE)
      // bindToLifecycle ties the request to this fragment's lifecycle.
      mMainPagePresenter!!.requestMainPageDatasAsync(bindToLifecycle())
    }
  }

  /**
   * Updates the cart badge only when the header has a tv_cart_size view.
   */
  override fun refreshCartSize() {
    requireView().findViewById<BeastHeaderView>(R.id.headerView)?.tv_cart_size?.let {
      requireView().findViewById<BeastHeaderView>(R.id.headerView).setCartSize()
    }
  }

  /**
   * When hidden, stops the buoy animation and banner auto-scroll, resets browse tracking and
   * pauses video. When shown, restores the saved header alpha and restarts the buoy animation.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (!isVisibleToUser) {
      if (animBuoyImageAnim != null && animBuoyImageAnim!!.isRunning) {
        animBuoyImageAnim!!.stop()
      }
      stopAutoScroll()
      this.trackedIndexList.clear()
      this.isFragmentShow = false
      this.mainIndexAdapter?.pauseVideoInNewImage()
    } else {
      // Uses view? because this can be called before the view exists.
      view?.findViewById<BeastHeaderView>(R.id.headerView)?.relativeLayout_header?.background?.alpha = currentheaderViewAlpha.toInt()
      if (animBuoyImageAnim != null) {
        animBuoyImageAnim!!.start()
      }
      this.isFragmentShow = true
    }
  }

  /**
   * Called by AutoScrollHandler on each loop tick; does nothing while the adapter is not yet
   * created.
   */
  private fun scrollToNextItem() {
      mainIndexAdapter?.scrollBannerToNextItem()
  }

  /**
   * Posts a start message carrying the delay in arg1. isAutoScrolling changes only when the
   * handler processes that message, not at the time of posting.
   */
  private fun startAutoScroll() {
    if (mAutoPlayHandler.isAutoScrolling) return
      mAutoPlayHandler.obtainMessage(AutoScrollHandler.WHAT_START_AUTO_SCROLL, AUTOPLAY_DELAY_LENGTH, 0).sendToTarget()
  }

  /**
   * The stop message clears the flag and removes pending start and loop messages.
   */
  private fun stopAutoScroll() {
    if (!mAutoPlayHandler.isAutoScrolling) return
      mAutoPlayHandler.obtainMessage(AutoScrollHandler.WHAT_STOP_AUTO_SCROLL)
          .sendToTarget()
  }

  /**
   * Stops everything that animates or plays while the fragment is paused.
   */
  override fun onPause() {
    super.onPause()
    if (animBuoyImageAnim != null && animBuoyImageAnim!!.isRunning) {
      animBuoyImageAnim!!.stop()
    }
    stopAutoScroll()
    this.mainIndexAdapter?.pauseVideoInNewImage()
  }

  /**
   * Restarts the buoy animation and auto-scroll, and restores the header alpha saved by the scroll
   * listener.
   */
  override fun onResume() {
    super.onResume()
    if (animBuoyImageAnim != null) {
      animBuoyImageAnim!!.start()
    }
    startAutoScroll()

    requireView().findViewById<BeastHeaderView>(R.id.headerView)?.relativeLayout_header?.background?.alpha = currentheaderViewAlpha.toInt()

    // A stored value of 0 or more marks a pending push jump. It is copied into notifactionPositon,
    // then reset to -1 so it runs once; the links come back through onNotifactionTransfer.
    notifactionPositon = PreferenceUtils.getNotification(mContext)
    if (PreferenceUtils.getNotification(mContext) >= 0) {
      PreferenceUtils.setNotification(mContext, -1)
      mMainPagePresenter!!.getNotifacation()
    }
    // Reports the home page view on every resume.
    Sensor.upPData(
      mapOf(
        "current_page_type" to "首页",
        "current_page_name" to "",
        "current_page_id" to ""
      )
    )
  }

  /**
   * 获取首页加载View
   */
  private fun getLoadingView(): LoadingView {
    // Built once with the application context and reused. An error tap re-requests the data, bound
    // to the host activity's lifecycle rather than the fragment's.
    if (mLoadingView == null) {
      val app = mContext.applicationContext
      mLoadingView = LoadingView.Companion.Builder(app)
          .setLoadingMsg("首页数据加载中...")
          .setErrMsg("首页数据加载失败，点击重试")
          .setOnErrorClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                mMainPagePresenter!!.requestMainPageDatasAsync(((activity as MainTabHostFragmentActivity).bindToLifecycle()))
              SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
          }).build()

      mLoadingView!!.setBackgroundResource(android.R.color.white)
      val params = RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      // Places the loading view below R.id.header and stretches it to the bottom of the
      // RelativeLayout.
      params.addRule(RelativeLayout.BELOW, R.id.header)
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

      mLoadingView!!.layoutParams = params
    }
    return mLoadingView!!
  }

  /**
   * Stops auto-scroll while data loads and shows the loading state over the content.
   */
  override fun onStartLoadingMainPageData() {
    stopAutoScroll()
    getLoadingView().state = LoadingView.STATE_LOADING
    // Adding a view that already has a parent throws, so the view is added only when detached.
    if (getLoadingView().parent == null) {
      requireView().findViewById<RelativeLayout>(R.id.contentView).addView(getLoadingView())
    }
  }

  /**
   * Left empty, so an authorization failure changes nothing on this screen.
   */
  override fun onUserAuthorationFailed() {

  }

  /**
   * Decides whether an item is shown for the current member tags. An empty itemCustomer, null or
   * empty tags, or "ALL" on either side always shows it; otherwise the tags must contain
   * itemCustomer or customerCode. Example: customer "A", code "B" and tags ["B"] give true; tags
   * ["C"] give false.
   */
  private fun checkShouldShowWithCircle(itemCustomer: String?, customerCode: String?, memberTags: ArrayList<String>?): Boolean {
    if (!TextUtils.isEmpty(itemCustomer)) {
      if (memberTags.isNullOrEmpty() || itemCustomer == "ALL" || memberTags.contains("ALL")) {
        return true
      }
      if (memberTags.contains(itemCustomer)) {
        return true
      }
      return if (memberTags.contains(customerCode)) true else false
    }
    return true
  }

  /**
   * Rebuilds mainModelList in place from the response. Server order is kept, and unusable modules
   * are dropped.
   */
  override fun onMainPageDataLoadSuccess(dataBean: MainPageDataBean) {
    mainModelList.clear()
    val modules = dataBean.modules
    if (null != modules) {
      // Drops modules with a null type or null data and any type outside the supported list.
      val moduleData = modules.filter { data: MainPageDataBean.ModuleData -> data.data != null && data.type != null }
        .filter { data: MainPageDataBean.ModuleData ->
          listOf(
            "image-banner",
            "image-index",
            "new",
            "video",
            "image",
            "new-image",
            "new-banner",
            "new-list",
            "new-line",
            "new-time"
          ).contains(data.type)
        }
      // Most cases turn the untyped data back into JSON and parse it into a typed bean to validate
      // it; a parse exception drops just that module.
      moduleData.forEach { data: MainPageDataBean.ModuleData ->
        when (data.type) {
          "image-banner" -> {
            // Builds a new module holding only banner items that have an image source and pass the
            // tag check; if none are left, the banner is omitted.
            try{
              val moduleData = MainPageDataBean.ModuleData()
              val bannerModelData = GsonUtils.mGson.fromJson<MainPageDataBean.ImageBannerData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageBannerData::class.java)
              val items = bannerModelData.items
              val filteredItems = items?.filter { item -> !item.image?.src.isNullOrEmpty() }?.filter { item -> checkShouldShowWithCircle(item.customer, item.customerCode, dataBean.memberTags) } ?: ArrayList<MainPageDataBean.ImageBannerItemData>()


              // Copies into a new ArrayList so the bean holds a mutable list of the filtered
              // items.
              bannerModelData.items = ArrayList(filteredItems)

              if (!bannerModelData.items.isNullOrEmpty()) {
                moduleData.type = "image-banner"
                moduleData.data = bannerModelData
                mainModelList.add(moduleData)
              }
            }catch (t: Exception){

            }
          }
          "image-index" -> {
            // Kept only when it has an image source and passes the tag check; the original module
            // is added, not the parsed bean.
            try{
              val imageIndexData = GsonUtils.mGson.fromJson<MainPageDataBean.ImageIndexData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageIndexData::class.java)
              if (!imageIndexData.image?.src.isNullOrEmpty()) {
                if (checkShouldShowWithCircle(imageIndexData.customer, imageIndexData.customerCode, dataBean.memberTags)) {
                  mainModelList.add(data)
                }
              }
            }catch (t: Exception){

            }
          }
          "new-list" -> {
            // These three types are added without any content check.
            mainModelList.add(data)
          }
          "new-line" -> {
            mainModelList.add(data)
          }
          "new-time" -> {
            mainModelList.add(data)
          }
          "video" -> {
            // Video modules without a source are skipped.
            try{
              val videoData = GsonUtils.mGson.fromJson<MainPageDataBean.VideoData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.VideoData::class.java)
              if (!videoData.src.isNullOrEmpty()) {
                mainModelList.add(data)
              }
            }catch (t: Exception){

            }
          }
          "image" -> {
            try{
              val imageData = GsonUtils.mGson.fromJson<MainPageDataBean.ImageCutBean>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageCutBean::class.java)
              if (!imageData.image?.src.isNullOrEmpty()) {
                mainModelList.add(data)
              }
            }catch (t: Exception){

            }
          }
          "new" -> {
            // Kept only when it lists at least one product code.
            try{
              val newProductData = GsonUtils.mGson.fromJson<MainPageDataBean.NewProductCodes>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.NewProductCodes::class.java)
              if (!newProductData.codes.isNullOrEmpty()) {
                mainModelList.add(data)
              }
            }catch (t: Exception){

            }
          }
          "new-banner" -> {
            // Same filtering as image-banner, but an item needs a media source; this case has no
            // surrounding try.
            val bean = MainPageDataBean.ModuleData()
            val newBannerData = GsonUtils.mGson.fromJson<MainPageDataBean.NewBannerData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.NewBannerData::class.java)
            val items = newBannerData.items
            val filteredItems = items?.filter { item -> !item.media?.src.isNullOrEmpty() }?.filter { item -> checkShouldShowWithCircle(item.customer, item.customerCode, dataBean.memberTags) } ?: ArrayList<MainPageDataBean.NewBannerItemData>()


            newBannerData.items = ArrayList(filteredItems)
            if (!newBannerData.items.isNullOrEmpty()) {
              bean.type = "new-banner"
              bean.data = newBannerData
              mainModelList.add(bean)
            }
          }
          "new-image" -> {
            try{
              val newImageData = GsonUtils.mGson.fromJson<MainPageDataBean.NewImageData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.NewImageData::class.java)
              if (!newImageData.items.isNullOrEmpty()) {
                if (checkShouldShowWithCircle(newImageData.customer, newImageData.customerCode, dataBean.memberTags)) {
                  mainModelList.add(data)
                }
              }
            }catch (t: Exception){

            }
          }
        }
      }
    }

    // Refreshes the list, then restarts the auto-scroll that onStartLoadingMainPageData stopped.
    mainIndexAdapter?.notifyDataSetChanged()
    startAutoScroll()
    // The fade-out animation is created once and reused for later loads.
    if (mFadeOutAnimation == null) {
      mFadeOutAnimation = AnimationUtils.loadAnimation(mContext.applicationContext, android.R.anim.fade_out)
      mFadeOutAnimation!!.setInterpolator(mContext.applicationContext, android.R.interpolator.linear)
      mFadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }

        // The loading view is marked complete and removed only after the fade ends, so it stays
        // over the list while fading.
        override fun onAnimationEnd(animation: Animation) {
          getLoadingView().state = LoadingView.STATE_COMPLITE
          requireView().findViewById<RelativeLayout>(R.id.contentView).removeView(getLoadingView())
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
      })
    }
    getLoadingView().startAnimation(mFadeOutAnimation)

    // The buoy is requested only after module data has loaded.
    mMainPagePresenter?.getMainIndexBuoy(bindToLifecycle())

  }

  /**
   * The toast appears only while the tab is showing; the error state lets the user tap to retry.
   */
  override fun onMainPageDataLoadFailed(errCode: Int, errMsg: String?) {
    if (isFragmentShow)
      ToastUtils.show(errMsg)
    getLoadingView().state = LoadingView.STATE_ERROR
  }

  /**
   * Each frame lasts duration divided by the frame count; for example, a duration of 3000 with 10
   * drawables gives 300 ms per frame. The view work is posted to the UI thread because it touches
   * views.
   */
  override fun onGetBuoySuccess(mainIndexBuoyBean: MainIndexBuoyBean, drawableList: ArrayList<Drawable>) {
    buoyLinkString = mainIndexBuoyBean.link
    requireActivity().runOnUiThread(object : Runnable {
      override fun run() {
        setBuoyImageAnim(drawableList, (mainIndexBuoyBean.duration / drawableList.size).toInt())
        setBuoyImageParams(mainIndexBuoyBean)
      }
    })
  }

  /**
   * Builds a looping animation from the drawables, shows the buoy and starts it at once.
   */
  private fun setBuoyImageAnim(drawableList: ArrayList<Drawable>, frameTime: Int) {
    animBuoyImageAnim = AnimationDrawable()
    for (drawable in drawableList) {
      animBuoyImageAnim!!.addFrame(drawable, frameTime)
    }
    animBuoyImageAnim!!.isOneShot = false
    requireView().findViewById<ImageView>(R.id.imageBuoy).visibility = View.VISIBLE
    requireView().findViewById<ImageView>(R.id.imageBuoy).setImageDrawable(animBuoyImageAnim)
    animBuoyImageAnim!!.start()
  }

  /**
   * Width, height and margins come from the bean in dp and are converted to pixels.
   */
  private fun setBuoyImageParams(mainIndexBuoyBean: MainIndexBuoyBean) {
    val buoyImageView = requireView().findViewById<ImageView>(R.id.imageBuoy)
    val buoyImageView_LayoutParams = buoyImageView.layoutParams as RelativeLayout.LayoutParams
    buoyImageView_LayoutParams.height = UIUtils.dp2px(mainIndexBuoyBean.height)
    buoyImageView_LayoutParams.width = UIUtils.dp2px(mainIndexBuoyBean.width)
    // offsetX and offsetY become the right and bottom margins, measured from the view's right and
    // bottom edges.
    buoyImageView_LayoutParams.setMargins(0, 0, UIUtils.dp2px(mainIndexBuoyBean.offsetX), UIUtils.dp2px(mainIndexBuoyBean.offsetY))
    buoyImageView.layoutParams = buoyImageView_LayoutParams
  }

  /**
   * 清除浮窗图片
   */
  override fun onClearBuoy() {
    // The animation is stopped and released only while it is running; the image is hidden in every
    // case.
    if (animBuoyImageAnim != null && animBuoyImageAnim!!.isRunning) {
      animBuoyImageAnim?.stop()
      animBuoyImageAnim = null
    }
    requireView().findViewById<ImageView>(R.id.imageBuoy).visibility = View.GONE
  }

  /**
   * Opens the link at the index saved in onResume. For example, index 2 with three links opens the
   * third; an index out of range opens nothing. The index is reset to 0 whenever the list is
   * non-empty.
   */
  override fun onNotifactionTransfer(deepLink: ArrayList<String>) {
    if (!deepLink.isEmpty()) {
      if (notifactionPositon >= 0 && notifactionPositon < deepLink.size) {
        BeastDeepLinkHelper.directToActivity(requireActivity(), deepLink.get(notifactionPositon))
      }
      notifactionPositon = 0
    }
  }

  /**
   * Layout inflated for this fragment.
   */
  override fun initLayout(): Int {
    return R.layout.activity_mainpage
  }

  //首页是否正在显示
  private var isFragmentShow = true

  //首页已经滑动过的子数据，用于避免重复埋点
  internal var trackedIndexList = ArrayList<Int>()
  /**
   * Stays true until the first scroll callback in the first tracking mode reports the initially
   * visible positions.
   */
  internal var firstTrackFlag = true

  /**
   * Sends the browse event for one adapter position, read from mainModelList at the same index; an
   * index beyond the list throws, and the scroll listener's try catches it.
   */
  fun trackBrowse(position: Int) {
    val data = mainModelList[position]
    when (data.type) {
      "new-image" -> {
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to "" , "index" to position.toString())) }
      }
      "new-banner" -> {
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to "" , "index" to position.toString())) }
      }
      "image-banner" -> {
        println("mainIndexFragment trackerBanner")
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to "" , "index" to position.toString())) }
      }
      "new" -> {
        println("mainIndexFragment newProduct")
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to "" , "index" to position.toString())) }
      }
      "image" -> {
        println("mainIndexFragment imageCut")
        // Image, video and image-index modules also send HomePageAdvertiseExposure with a 1-based
        // module number (position 0 becomes 1); the title and link come from re-parsing the module
        // data.
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to (GsonUtils.mGson.fromJson<MainPageDataBean.ImageCutBean>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageCutBean::class.java).trackTitle ?: "") , "index" to position.toString())) }
          Sensor.t("HomePageAdvertiseExposure",
                  mapOf(
                          "operation_module" to "图片",
                          "operation_module_number" to position+1,
                          "operation_name" to (GsonUtils.mGson.fromJson<MainPageDataBean.ImageCutBean>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageCutBean::class.java).trackTitle ?: ""),
                          "module_number" to 1,
                          "skip_page_type" to SensorLinkType().get_page_type(GsonUtils.mGson.fromJson<MainPageDataBean.ImageCutBean>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageCutBean::class.java).link?.type ?:"",(GsonUtils.mGson.fromJson<MainPageDataBean.ImageCutBean>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageCutBean::class.java).link?.value ?: "")),
                          "skip_page_name" to "",
                          "skip_page_id" to SensorLinkType().get_page_id(GsonUtils.mGson.fromJson<MainPageDataBean.ImageCutBean>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageCutBean::class.java).link?.type ?:"",(GsonUtils.mGson.fromJson<MainPageDataBean.ImageCutBean>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageCutBean::class.java).link?.value ?: ""))
                  ))

      }
      "video" -> {
        println("mainIndexFragment video")
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to (GsonUtils.mGson.fromJson<MainPageDataBean.VideoData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.VideoData::class.java).trackTitle ?: "") , "index" to position.toString())) }
          Sensor.t("HomePageAdvertiseExposure",
                  mapOf(
                          "operation_module" to "视频",
                          "operation_module_number" to position+1,
                          "operation_name" to (GsonUtils.mGson.fromJson<MainPageDataBean.VideoData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.VideoData::class.java).trackTitle ?: ""),
                          "module_number" to 1,
                          "skip_page_type" to SensorLinkType().get_page_type(GsonUtils.mGson.fromJson<MainPageDataBean.VideoData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.VideoData::class.java).link?.type ?:"",(GsonUtils.mGson.fromJson<MainPageDataBean.VideoData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.VideoData::class.java).link?.value ?: "")),
                          "skip_page_name" to "",
                          "skip_page_id" to SensorLinkType().get_page_id(GsonUtils.mGson.fromJson<MainPageDataBean.VideoData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.VideoData::class.java).link?.type ?:"",(GsonUtils.mGson.fromJson<MainPageDataBean.VideoData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.VideoData::class.java).link?.value ?: ""))
                  ))
      }
      "image-index" -> {
        println("mainIndexFragment imageIndex")
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to (GsonUtils.mGson.fromJson<MainPageDataBean.ImageIndexData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageIndexData::class.java).trackTitle ?: "") , "index" to position.toString())) }
          Sensor.t("HomePageAdvertiseExposure",
                  mapOf(
                          "operation_module" to "压字图",
                          "operation_module_number" to position+1,
                          "operation_name" to (GsonUtils.mGson.fromJson<MainPageDataBean.ImageIndexData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageIndexData::class.java).trackTitle ?: ""),
                          "module_number" to 1,
                          "skip_page_type" to SensorLinkType().get_page_type(GsonUtils.mGson.fromJson<MainPageDataBean.ImageIndexData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageIndexData::class.java).link?.type ?:"",(GsonUtils.mGson.fromJson<MainPageDataBean.ImageIndexData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageIndexData::class.java).link?.value ?: "")),
                          "skip_page_name" to "",
                          "skip_page_id" to SensorLinkType().get_page_id(GsonUtils.mGson.fromJson<MainPageDataBean.ImageIndexData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageIndexData::class.java).link?.type ?:"",(GsonUtils.mGson.fromJson<MainPageDataBean.ImageIndexData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.ImageIndexData::class.java).link?.value ?: ""))
                  ))
      }
      "new-line" -> {
        mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_index_browse), hashMapOf("title" to "" , "index" to position.toString())) }
      }
      "new-list" -> {
        // A new-list module sends one event per product id rather than one per position.
        GsonUtils.mGson.fromJson<MainPageDataBean.NewListData>(GsonUtils.mGson.toJson(data.data), MainPageDataBean.NewListData::class.java).ids?.forEach { id ->
          mContext.let { BeastTrackUtils.onEvent( it,UIUtils.getString(R.string.event_new_list_browse), hashMapOf("productId" to id)) }
        }
      }
    }
  }

  /**
   * AUTOPLAY_DELAY_LENGTH is 10 * 1000 ms, so the banner advances every 10 seconds; it travels to
   * the handler in arg1 of the start message.
   */
  companion object{
    private var AUTOPLAY_DELAY_LENGTH = 10 * 1000

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, here
     * the thread that builds the fragment. The weak reference keeps queued delayed messages from
     * holding the fragment.
     */
    class AutoScrollHandler(mainIndexFragment: MainIndexFragment) : Handler() {
      private val mMainIndexFragmentWeakReference: WeakReference<MainIndexFragment>

      private var mIsAutoScrolling: Boolean = false
      private var mRepeatScrollTime: Int = 0

      val isAutoScrolling: Boolean
        get() = mIsAutoScrolling

      /**
       * mRepeatScrollTime stays -1 until a start message with a positive delay arrives.
       */
      init {
        this.mMainIndexFragmentWeakReference = WeakReference(mainIndexFragment)
        mRepeatScrollTime = -1
      }

      override fun handleMessage(msg: Message) {
        // Messages are dropped once the fragment has been garbage collected.
        val mainIndexFragment = mMainIndexFragmentWeakReference.get() ?: return
        when (msg.what) {
          WHAT_START_AUTO_SCROLL -> {
            mIsAutoScrolling = true
            // A start message with a delay of zero or less sets the flag but schedules no loop.
            if (msg.arg1 <= 0) return
            mRepeatScrollTime = msg.arg1
            val loopScrollMsg = obtainMessage(WHAT_LOOP_SCROLL_TO_NEXT)
            sendMessageDelayed(loopScrollMsg, mRepeatScrollTime.toLong())
          }

          // Clearing the flag and removing queued messages ends the loop; a loop message already
          // being handled does not reschedule, because the flag is false.
          WHAT_STOP_AUTO_SCROLL -> {
            mIsAutoScrolling = false
            removeMessages(WHAT_START_AUTO_SCROLL)
            removeMessages(WHAT_LOOP_SCROLL_TO_NEXT)
          }

          // Advances the banner, then schedules the next tick after the same delay for as long as
          // the flag stays set.
          WHAT_LOOP_SCROLL_TO_NEXT -> {
            mainIndexFragment.scrollToNextItem()
            if (mIsAutoScrolling) {
              val loopScrollMsg = obtainMessage(WHAT_LOOP_SCROLL_TO_NEXT)
              sendMessageDelayed(loopScrollMsg, mRepeatScrollTime.toLong())
            }
          }

          else -> super.handleMessage(msg)
        }
      }

      companion object {
        /**
         * Message codes shared by startAutoScroll, stopAutoScroll and the loop.
         */
        const val WHAT_START_AUTO_SCROLL = 1
        const val WHAT_STOP_AUTO_SCROLL = 2
        const val WHAT_LOOP_SCROLL_TO_NEXT = 3
      }
    }
  }

}
