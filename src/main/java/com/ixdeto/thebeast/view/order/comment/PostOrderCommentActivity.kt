/*
 * Runs the screen where a buyer reviews a purchased item with a 1 to 5 star rating, text, an
 * anonymous flag and optional photos or a video. The confirm click checks the text, disables the
 * button and calls compressMedia. With media attached, the presenter's compression callbacks lead
 * to uploadOssMedia, then to the OSS upload, then to uploadMediaBeanAfterOSS. From there the save
 * callbacks and the media-bean upload callbacks reach postComment. Without media,
 * postCommentWithoutMedia calls postComment directly. imageListToUpload is the shared state:
 * onActivityResult refills it, and the adapter and drag callback are built over it. unboxingCode
 * may arrive later from a server lookup and must be non-empty before posting.
 */
package com.ixdeto.thebeast.view.order.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.discover.BaseMediaBeanUploaded
import com.ixdeto.thebeast.model.discover.BaseOSSMediaBean
import com.ixdeto.thebeast.model.orderComment.UnboxingOrderBean
import com.ixdeto.thebeast.presenter.base.UploadOssMediaPresenter
import com.ixdeto.thebeast.presenter.order.comment.OrderCommentDetailPresenter
import com.ixdeto.thebeast.presenter.order.comment.PostOrderCommentPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.KeyboardChangeListener
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.listener.ImageTouchCallback
import com.ixdeto.thebeast.view.order.comment.adapter.OrderCommentImageListToUploadAdapter
import com.ixdeto.thebeast.view.order.comment.customView.OrderCommentDegreeOfSatisfactionView
import com.ixdeto.thebeast.view.picture.BeastOssUploadUtils
import com.ixdeto.thebeast.view.picture.activity.MediaListCropActivity
import com.ixdeto.thebeast.view.picture.utils.PictureSelector

import java.io.File
import java.io.Serializable

/**
 * In initData the activity passes itself six times to PostOrderCommentPresenter. Compression,
 * posting, OSS save and media-bean upload results all return through the override methods below.
 */
class PostOrderCommentActivity : BaseSlidingActivity(),
    PostOrderCommentPresenter.CompressOrderCommentMediaCallBack,
    PostOrderCommentPresenter.PostOrderCommentCallBack,
    UploadOssMediaPresenter.UploadMediaBeanCallBack,
    UploadOssMediaPresenter.UploadMediaBeanListCallBack,
    UploadOssMediaPresenter.SaveMediaBeanAfterOSSCallBack{

    /**
     * 0 means no star chosen yet. The star callback sets it to 1..5, and setConfirmButtonState
     * keeps the button disabled while it is 0.
     */
    private var degreeOfSatisfaction = 0//满意度
    /**
     * Only chooses the confirm button's label in setConfirmButtonState. Whether the button is
     * enabled is decided from degreeOfSatisfaction and the live text instead.
     */
    private var hasSetStar = false//是否完成满意度的设置
    /**
     * Set by the text watcher on every change, and like hasSetStar it only affects the button
     * label.
     */
    private var hasSetContent = false//是否完成评价内容的设置
    private var isAnonymous = false//是否匿名

    /**
     * Starts from the intent extra and is overwritten by the order-code lookup. The success toast
     * mentions points only when this is above 0.
     */
    private var pointNum = 0//可获得的积分奖励

    /**
     * Appended after a fixed prompt of 21 characters, and the styled span covers exactly this
     * appended part.
     */
    private var selectedString: String? = ""//推荐入选精选可以拿到的积分奖励
    /**
     * Filled by onCompressVideoComplete. It is sent as the rotation only when the uploaded media
     * type is "VIDEO" and this value is non-empty.
     */
    private var videoRotation: String? = ""//视频的旋转角度

    /**
     * Must be non-empty for the confirm button to enable. Every postComment caller force-unwraps
     * it.
     */
    private var unboxingCode: String? = ""//待评价晒单的唯一编码

    private var productId:String? = ""//产品spuId，包含在订单中
    private var orderCode: String? = ""//已付款订单编码

    private var productImageUrl: String? = ""

    /**
     * Shown in the compact header while the keyboard is up. It takes the intent image first and
     * may be replaced by the lookup result.
     */
    private var orderCommentMainImageUrl = ""

    /**
     * Toggled by the keyboard listener. It decides whether back opens the reminder dialog and
     * whether a header tap hides the keyboard.
     */
    private var isKeyBoardShow = false//记录键盘是否显示

    /**
     * This same list object is handed to the adapter and to ImageTouchCallback. onActivityResult
     * therefore refills it in place with clear/addAll, or add, and then notifies the adapter,
     * rather than assigning a new list.
     */
    internal var imageListToUpload = ArrayList<LocalMedia>()//待上传的晒图
    /**
     * Read by the 909 result branch to build the LocalMedia for the photo just taken.
     */
    internal var cameraPath = ""
    /**
     * Indexed by star number minus one, so 1 maps to index 0 and 5 maps to index 4.
     */
    private val degreeOfSatisfactionDesc = arrayListOf("很差", "较差", "还行", "推荐", "力荐")

    internal var itemTouchHelper: ItemTouchHelper? = null
    private var orderCommentImageListToUploadAdapter: OrderCommentImageListToUploadAdapter? = null
    internal var postOrderCommentPresenter: PostOrderCommentPresenter? = null

    companion object {
        /**
         * Request codes sent by this activity. The result handler also matches the literal codes
         * 188, 909 and 910 alongside these.
         */
        const val REQUSET_TO_PREVIEW = 10
        const val REQUEST_TO_CAMERA_CROP = 11
    }

    /**
     * These four fields are read only when the confirm click builds the "CommentCommodity"
     * tracking event.
     */
    private var commodity_spu_id:String?=""
    private var commodity_name:String?=""
    private var original_price = 0f
    private var discount_price=0f



    /**
     * Reads the launch extras, shows the reward prompt and product image, and builds the
     * presenter. It then sets up the horizontal image list with tap, drag and touch handling. If
     * the intent carried no unboxing code, it looks one up from the order code.
     */
    override fun initData() {
        unboxingCode = intent?.getStringExtra("KEY_EXTRA_UNBOXING_ID")
        selectedString = intent?.getStringExtra("KEY_EXTRA_SELECTED_STRING")?:""
        productImageUrl = intent?.getStringExtra("KEY_EXTRA_PRODUCT_IMAGE_URL")
        pointNum = intent?.getIntExtra("KEY_EXTRA_POINT_NUM", 0)?:0
        orderCode = intent?.getStringExtra(Constant.ORDER_CODE)
        productId = intent?.getStringExtra("productId")
        commodity_spu_id = intent?.getStringExtra("commodity_spu_id")?:""
        commodity_name = intent?.getStringExtra("commodity_name")?:""
        // Unlike the other reads this uses intent without a safe call. Both prices default to 0f
        // when the extra is absent.
        original_price = intent.getFloatExtra("commodity_price", 0f)
        discount_price = intent.getFloatExtra("discount_price", 0f)
        // The prompt prefix is exactly 21 characters long, so the span runs from 21 to 21 plus the
        // suffix length. For a 4-character selectedString the span covers characters 21..25, and
        // the text there is drawn bold in #2B2B2B.
        if (!selectedString.isNullOrEmpty()) {
            val tvAddMediaRemind = findViewById<TextView>(R.id.tvAddMediaRemind)
            val strMediaRemind = "上传实物照片，有机会入选精选晒单，还可获得"+selectedString

            val mediaRemindSpannable = SpannableString(strMediaRemind)
            val mediaRemindRedSpan = ForegroundColorSpan(Color.parseColor("#2B2B2B"))
            val mediaRemindBoldSpan = StyleSpan(android.graphics.Typeface.BOLD)//粗体
            mediaRemindSpannable.setSpan(mediaRemindRedSpan, 21, 21+selectedString!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            mediaRemindSpannable.setSpan(mediaRemindBoldSpan, 21, 21+selectedString!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tvAddMediaRemind.text = mediaRemindSpannable
        }

        // A null extra leaves orderCommentMainImageUrl empty and shows the placeholder image only.
        if (productImageUrl != null) {
            orderCommentMainImageUrl = productImageUrl!!
            Glide.with(mContext as FragmentActivity)
                .load(productImageUrl)
                .placeholder(R.mipmap.img_the_beast_default_130_136)
                .into(findViewById<ImageView>(R.id.imgOrderCommentMainImage))
        }

        //初始化presenter
        postOrderCommentPresenter = PostOrderCommentPresenter(
            this,
            this,
            this,
            this,
            this,
            this
        )

        // Each item in this list shows one LocalMedia from imageListToUpload.
        val recyclerViewOrderCommentList = findViewById<RecyclerView>(R.id.recyclerViewOrderCommentList)

        recyclerViewOrderCommentList.run {
            // The list is horizontal, with spacing from ListItemDecoration.
            this.layoutManager = LinearLayoutManager(mContext).apply {
                this.orientation = LinearLayoutManager.HORIZONTAL
            }
            this.addItemDecoration(ListItemDecoration())
        }

        //设置晒图
        orderCommentImageListToUploadAdapter = OrderCommentImageListToUploadAdapter(mContext as Context, imageListToUpload)
        // Item taps go to ImageItemClickListener, which holds this activity.
        orderCommentImageListToUploadAdapter?.setDiscoverImageListItemClickListener(ImageItemClickListener(this))
        recyclerViewOrderCommentList.adapter = orderCommentImageListToUploadAdapter

        // The callback receives both the adapter and the shared imageListToUpload.
        // ImageDragListener is attached to it for drag events.
        val callback = ImageTouchCallback(orderCommentImageListToUploadAdapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder?>, imageListToUpload)
        callback.dragListener = ImageDragListener()

        // Attaching the ItemTouchHelper is what turns on the callback's drag handling for this
        // RecyclerView.
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper!!.attachToRecyclerView(recyclerViewOrderCommentList)

        //监听RecyclerView的touch事件
        recyclerViewOrderCommentList.addOnItemTouchListener(ImageListTouchListener(recyclerViewOrderCommentList, recyclerViewOrderCommentList, this))

        //根据已付款订单编码获取待评价晒单编码
        if (unboxingCode.isNullOrEmpty() && orderCode != null){
            // This lookup runs asynchronously, bound to the activity lifecycle.
            // setConfirmButtonState is not called from its success path, so the button is
            // re-evaluated against the new unboxingCode only on the next star or text change.
            postOrderCommentPresenter?.getOrderCommentCodeByOrderCode(orderCode!!, bindToLifecycle(),
                object :OrderCommentDetailPresenter.GetOrderCommentCodeByOrderCodeCallBack{
                    // On failure nothing changes. unboxingCode stays empty and the confirm button
                    // cannot become enabled.
                    override fun onOrderCommentCodeByOrderCodeFailed(msg: String?) {
                    }
                    override fun onGetOrderCommentCodeByOrderCodeSuccess(unboxingOrderBean: UnboxingOrderBean) {
                        // Only the first goods entry is used. A null or empty goodsList leaves the
                        // code, product id and image unchanged.
                        if(unboxingOrderBean.goodsList != null && unboxingOrderBean.goodsList!!.size > 0){
                            val bean = unboxingOrderBean.goodsList!![0]
                            // A null code keeps the current value, but productId is replaced even
                            // with null.
                            bean.code?.let {
                                unboxingCode = it
                            }
                            productId = bean.productCode
                            val image = bean.image
                            if (image != null) {
                                orderCommentMainImageUrl = image.toString()
                                Glide.with(mContext as FragmentActivity)
                                    .load(image)
                                    .placeholder(R.mipmap.img_the_beast_default_130_136)
                                    .into(findViewById<ImageView>(R.id.imgOrderCommentMainImage))
                            }
                        }
                        // Always replaced by the server value, even when that value is 0.
                        pointNum = unboxingOrderBean.pointNum
                        val evaluateTip = unboxingOrderBean.evaluateTip
                        // Repeats the 21-character-prefix styling from initData, using the server
                        // tip as the suffix.
                        if (evaluateTip != null){
                            selectedString = evaluateTip
                            val tvAddMediaRemind = findViewById<TextView>(R.id.tvAddMediaRemind)
                            val strMediaRemind = "上传实物照片，有机会入选精选晒单，还可获得"+selectedString

                            val mediaRemindSpannable = SpannableString(strMediaRemind)
                            val mediaRemindRedSpan = ForegroundColorSpan(Color.parseColor("#2B2B2B"))
                            val mediaRemindBoldSpan = StyleSpan(android.graphics.Typeface.BOLD)//粗体
                            mediaRemindSpannable.setSpan(mediaRemindRedSpan, 21, 21+evaluateTip.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            mediaRemindSpannable.setSpan(mediaRemindBoldSpan, 21, 21+evaluateTip.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                            tvAddMediaRemind.text = mediaRemindSpannable
                        }
                    }
                }
            )
        }
    }

    /**
     * Tapping the header hides the keyboard only when it is showing. The left header button opens
     * the presenter's reminder dialog instead of closing directly.
     */
    override fun initHeaderView() {
        val beastHeaderView = findViewById<BeastHeaderView>(R.id.beastHeaderView)
        beastHeaderView.setOnClickListener {
            if(isKeyBoardShow){
                hideSoftKeyBoard()
            }
        }

        beastHeaderView.leftView.setOnClickListener {
            postOrderCommentPresenter?.createRemindDialog()
        }
    }

    /**
     * mContext is assigned first because the listeners and tracking calls below cast it.
     */
    override fun initView() {
        mContext = this
        //设置满意度描述的字符间距
        findViewById<TextView>(R.id.tvOrderCommentDegreeOfSatisfaction).letterSpacing = (0.5 /
            findViewById<TextView>(R.id.tvOrderCommentDegreeOfSatisfaction).textSize).toFloat()

        //监听满意度评分
        findViewById<OrderCommentDegreeOfSatisfactionView>(R.id.viewBarOrderCommentDegreeOfSatisfaction).setStarChangedCallBack(object:
            OrderCommentDegreeOfSatisfactionView.StarChangedCallBack{
            //1~5
            override fun onStarChanged(starNumber: Int) {
                // Values outside 1..5 leave degreeOfSatisfaction and the label unchanged.
                // hasSetStar is still set true below in that case.
                when(starNumber){
                    1 -> {
                        findViewById<TextView>(R.id.tvOrderCommentDegreeOfSatisfaction).text =
                            degreeOfSatisfactionDesc[0]
                        degreeOfSatisfaction = 1
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tvOrderCommentDegreeOfSatisfaction).text =
                            degreeOfSatisfactionDesc[1]
                        degreeOfSatisfaction = 2
                    }
                    3 -> {
                        findViewById<TextView>(R.id.tvOrderCommentDegreeOfSatisfaction).text =
                            degreeOfSatisfactionDesc[2]
                        degreeOfSatisfaction = 3
                    }
                    4 -> {
                        findViewById<TextView>(R.id.tvOrderCommentDegreeOfSatisfaction).text =
                            degreeOfSatisfactionDesc[3]
                        degreeOfSatisfaction = 4
                    }
                    5 -> {
                        findViewById<TextView>(R.id.tvOrderCommentDegreeOfSatisfaction).text =
                            degreeOfSatisfactionDesc[4]
                        degreeOfSatisfaction = 5
                    }
                }
                hasSetStar = true
                setConfirmButtonState()
                // Sends a click event whose "num" entry is the current rating.
                val map = HashMap<String, String>()
                map["num"] = degreeOfSatisfaction.toString()
                BeastTrackUtils.onEvent(
                        mContext as Context,
                        UIUtils.getString(R.string.event_to_click_recommend_star),
                        map)
            }
        })

        //设置输入框获得焦点时才出现光标
        findViewById<EditText>(R.id.editOrderCommentContent).run {
            // The cursor stays hidden until the field is clicked, and nothing here hides it again.
            isCursorVisible = false
            setOnClickListener {
                isCursorVisible = true
            }
            addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // This runs on every edit, so deleting all text flips hasSetContent back to
                    // false and disables the button.
                    hasSetContent = s != null && s.isNotEmpty()
                    setConfirmButtonState()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })

        }

        //设置是否匿名
        findViewById<CheckBox>(R.id.checkBoxIsAnonymous).setOnCheckedChangeListener { _, isChecked ->
            isAnonymous = isChecked
        }

        //点击确认,提交评价晒单内容
        findViewById<TextView>(R.id.tvPostCommentConfirm).setOnClickListener {

            //评价内容不能为空
            if (findViewById<EditText>(R.id.editOrderCommentContent).text.toString().isEmpty()) {
                // The check is on the raw text, so text made only of spaces passes here. The
                // cleaned-up content is produced later, in postCommentWithoutMedia and the upload
                // success callbacks.
                ToastUtils.show("评价内容不能为空")
                return@setOnClickListener
            }else{
                // Tracking data is sent before the button is disabled and compression begins.
                val map = HashMap<String, Any?>()
                map["star"] = degreeOfSatisfaction
                map["productId"] = productId?:""
                BeastTrackUtils.onNewEvent(
                        mContext as Context,
                        UIUtils.getString(R.string.event_to_release_evaluate),
                        map)
                Sensor.t("CommentCommodity",mapOf(
                    "commodity_spu_id" to commodity_spu_id,
                        "commodity_name" to commodity_name,
                        "original_price" to original_price,
                        "discount_price" to discount_price,
                    "commodity_score" to degreeOfSatisfaction,
                ))
            }

            // The button is disabled to stop a second submit while work is pending. It is
            // re-enabled by onPostCommentSuccess, onPostCommentFailed, onUploadMediaError and the
            // oversized-video rejection.
            findViewById<TextView>(R.id.tvPostCommentConfirm).isEnabled = false

            compressMedia()
        }

        //设置键盘出现和收起的监听事件来改变header的显示
        KeyboardChangeListener.setListener(this, object:KeyboardChangeListener.OnSoftKeyBoardChangeListener{
            // While typing, the tall comment header is hidden and the compact header with the main
            // image and current rating is shown. keyBoardHide reverses both steps.
            override fun keyBoardShow(height: Int) {
                isKeyBoardShow = true
                findViewById<LinearLayout>(R.id.layoutCommentHeader).visibility = View.GONE
                findViewById<BeastHeaderView>(R.id.beastHeaderView).showOrderCommentSatisfactionHeaderView(
                    orderCommentMainImageUrl,
                    degreeOfSatisfaction
                )
            }

            override fun keyBoardHide(height: Int) {
                isKeyBoardShow = false
                findViewById<BeastHeaderView>(R.id.beastHeaderView).hideOrderCommentSatisfactionHeaderView()
                findViewById<LinearLayout>(R.id.layoutCommentHeader).visibility = View.VISIBLE
            }

        })

        // The button starts enabled. Its click handler itself requires only non-empty text, and
        // the first star or text change re-evaluates the button through setConfirmButtonState.
        findViewById<TextView>(R.id.tvPostCommentConfirm).isEnabled = true
        val map = mapOf(
                "current_page_type" to "发布晒单页",
                "current_page_name" to "",
                "current_page_id" to "")
        Sensor.upPData(map)

    }

    /**
     * Hides the keyboard for the currently focused view. Any exception is swallowed and ignored.
     */
    private fun hideSoftKeyBoard() {
        try {
            if (currentFocus != null && currentFocus!!.windowToken != null) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }catch (e:Exception){

        }
    }

    /**
     * All three conditions are needed to enable the button: a star, non-empty text and a non-empty
     * unboxingCode. The label is chosen by the flags: no star gives "请评价推荐指数", a star with no text
     * gives "请留下文字评价", and both give "提交评价".
     */
    private fun setConfirmButtonState(){
        val tvPostCommentConfirm = findViewById<TextView>(R.id.tvPostCommentConfirm)
        val isEnable = (degreeOfSatisfaction != 0)&&(!findViewById<EditText>(R.id.editOrderCommentContent).text.isNullOrEmpty())&&(!unboxingCode.isNullOrEmpty())
        tvPostCommentConfirm.isEnabled = isEnable
        if(hasSetStar){
            if(hasSetContent){
                tvPostCommentConfirm.text = "提交评价"
            }else{
                tvPostCommentConfirm.text = "请留下文字评价"
            }
        }else{
            tvPostCommentConfirm.text = "请评价推荐指数"
        }
    }

    /**
     * 如果晒图了,则压缩
     *
     * */
    private fun compressMedia() {
        // With any media attached, the presenter compresses the list and calls
        // onCompressPictureComplete or onCompressVideoComplete. With none, the comment is posted
        // straight away.
        if (imageListToUpload.size > 0) {
            postOrderCommentPresenter?.compressOrderCommentMedia(mContext as Context, imageListToUpload)
        }else{
            postCommentWithoutMedia()
        }
    }

    //上传文件到oss
    private fun uploadOssMedia() {
        //从LocalMedia里提取文件,ArrayList<File>
        val orginFilesToUpload: ArrayList<File> = BeastOssUploadUtils.getFileToUploadList(imageListToUpload)

        // Only the first item is checked. If it is a video whose file exceeds 20971520 bytes (20 ×
        // 1024 × 1024), the upload is refused and the button re-enabled.
        if (imageListToUpload.size > 0) {
            val mediaBean = imageListToUpload[0]
            //校验视频大小,不超过20M
            if (PictureMimeType.isVideo(mediaBean.pictureType) && orginFilesToUpload.size > 0 && orginFilesToUpload[0].length() > 20971520) {
                ToastUtils.show("视频过大,请重新选择")
                findViewById<TextView>(R.id.tvPostCommentConfirm).isEnabled = true
                return
            }
        }
        // The success callback hands back the URL map, the media list and the files, which then go
        // to the presenter's save step.
        BeastOssUploadUtils.ossUpload(
            mContext as Context,
            imageListToUpload,
            orginFilesToUpload,
            object : BeastOssUploadUtils.OssUploadCallBack {
                override fun onOssUploading() {
                    JSProgressDialogUtils.show(mContext as Activity, 0)
                }

                override fun onOssUploadSuccess(
                    mOSSUploadedUrlMap: HashMap<String, String>,
                    imageListToUpload: ArrayList<LocalMedia>,
                    filesToUpload: ArrayList<File>
                ) {
                    uploadMediaBeanAfterOSS(
                        mOSSUploadedUrlMap,
                        filesToUpload,
                        imageListToUpload
                    )
                }

                override fun onOssUploadFailed(
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // The failure handling is posted to the UI thread through
                    // UploadOssFailedRunnable, and errors are also printed to the log.
                    runOnUiThread(UploadOssFailedRunnable())
                    // 请求异常

                    clientException?.printStackTrace()
                    if (serviceException != null) {
                        // 服务异常
                        println("PutObject====ErrorCode: " + serviceException.errorCode + " RawMessage: " + serviceException.rawMessage)
                    }
                }
            })
    }

    //将oss上传成功后获取的hashMap传给后台
    private fun uploadMediaBeanAfterOSS(
        mOSSUploadedUrlMap: HashMap<String, String>,
        filesToUpload: ArrayList<File>,
        imageListToUpload: ArrayList<LocalMedia>
    ){
        // The presenter answers through onSaveSingleBeanSuccess or onSaveListBeanSuccess. Those
        // call back into the presenter, which finally reports through onUploadMediaBeanSuccess or
        // onUploadMediaBeanListSuccess.
        postOrderCommentPresenter?.uploadMediaBeanAfterOSS(mOSSUploadedUrlMap, filesToUpload, imageListToUpload)
    }

    //将文件信息传给后台,发布晒单
    private fun postComment(
        unboxingId: String,
        annexType: String?,
        imageIds: ArrayList<String>?,
        videoId: String?,
        rotationDegree: String?,
        content: String,
        recommendStar: Int,
        anonymous: Boolean
    ){
        // annexType is force-unwrapped, so every caller must pass a non-null type. The callers
        // pass "NONE" or an uploaded type that has already been checked as non-empty.
        postOrderCommentPresenter?.postOrderComment(
            unboxingId,
            annexType!!,
            imageIds,
            videoId,
            rotationDegree,
            content,
            recommendStar,
            anonymous
        )
    }

    private fun postCommentWithoutMedia(){
        // The content is trimmed and has leading and trailing line breaks removed before sending.
        // The same cleanup is repeated in both upload success callbacks.
        val content = StringUtils.deleteLineBreakFromStartAndEnd(StringUtils.trimFromStartAndEnd(
            findViewById<EditText>(
                R.id.editOrderCommentContent
            ).text.toString()
        ))

        // With no media the annex type is "NONE" and the image ids, video id and rotation are all
        // null.
        postComment(
            unboxingCode!!,
            "NONE",
            null,
            null,
            null,
            content,
            degreeOfSatisfaction,
            isAnonymous
        )
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_release_evaluate))
        BeastTrackUtils.onTimerResume(mContext as Context)
        // This is the start time used by onPause to compute the screen time sent in the
        // "ViewScreenTime" event.
        pageStartTime = TimeUtils.getTimeMillis()
    }
    private var pageStartTime:Long = 0
    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_release_evaluate))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext as Context)
    }

    /**
     * 键盘未显示时,返回弹出提示框
     * */
    override fun onBackPressed() {
        // When the keyboard is hidden, back opens the reminder dialog instead of leaving. When the
        // keyboard is showing, back takes the default path.
        if(!isKeyBoardShow){
            postOrderCommentPresenter?.createRemindDialog()
        }else{
            super.onBackPressed()
        }
    }

    /**************************************************** postOrderCommentPresenter 接口 ****************************************************/

    override fun onCompressPictureIng() {
        JSProgressDialogUtils.show(mContext as Activity,"压缩中...", 0)
    }

    override fun onCompressPictureComplete(isCompressSuccess: Boolean) {
        // Even when compression fails, the upload still runs, using the files listed in
        // imageListToUpload.
        JSProgressDialogUtils.dismiss()
        if (!isCompressSuccess) {
            println("压缩失败,上传源文件")
        }
        uploadOssMedia()
    }

    override fun onCompressVideoIng() {
        JSProgressDialogUtils.show(mContext as Activity,"压缩中...", 0)
    }

    override fun onCompressVideoComplete(isCompressSuccess: Boolean, rotation: String?) {
        // The rotation is stored before uploading so the later success callback can attach it to a
        // video post.
        videoRotation = rotation
        JSProgressDialogUtils.dismiss()
        if (!isCompressSuccess) {
            println("压缩失败,上传源文件")
        }
        uploadOssMedia()
    }

    /**
     * The button is re-enabled and RESULT_OK is set for the caller before the toast is shown.
     * PostCommentSuccessCallback is handed to ToastUtils together with the toast.
     */
    override fun onPostCommentSuccess() {
        println("评价成功")
        findViewById<TextView>(R.id.tvPostCommentConfirm).isEnabled = true
        setResult(Activity.RESULT_OK)
        // With pointNum 10 the text is "评价成功!" followed by a new line and "你已获得10积分奖励". With 0
        // only "评价成功!" is shown.
        ToastUtils.show(
            "评价成功!${if (pointNum > 0) "\n你已获得" + pointNum + "积分奖励" else ""}",
            PostCommentSuccessCallback(this),
            ""
        )
    }

    override fun onPostCommentFailed(msg: String?) {
        findViewById<TextView>(R.id.tvPostCommentConfirm).isEnabled = true
        ToastUtils.show(msg)
    }
    /********************************************************** UploadOssMediaPresenter 接口 ****************************************************************/
    override fun onUploadMediaBeanSuccess(beanUploaded: BaseMediaBeanUploaded) {
        // An empty or null type posts nothing, and the confirm button stays disabled.
        if (!beanUploaded.type.isNullOrEmpty()) {
            val content = StringUtils.deleteLineBreakFromStartAndEnd(StringUtils.trimFromStartAndEnd(findViewById<EditText>(
                R.id.editOrderCommentContent
            ).text.toString()))

            // The single media id is sent both as the only image id and as the video id, whatever
            // the type.
            postComment(
                unboxingCode!!,
                beanUploaded.type,
                arrayListOf(beanUploaded.mediaId.toString()),
                beanUploaded.mediaId.toString(),
                if(beanUploaded.type == "VIDEO" && !videoRotation.isNullOrEmpty()) videoRotation!! else "",
                content,
                degreeOfSatisfaction,
                isAnonymous
            )
        }
    }

    override fun onUploadMediaBeanListSuccess(listMediaBeanUploaded: ArrayList<BaseMediaBeanUploaded>) {
        // The first bean decides the annex type, the video id and whether rotation applies. All
        // beans contribute their ids in list order, so two images give two ids.
        if (listMediaBeanUploaded.size > 0 && !listMediaBeanUploaded[0].type.isNullOrEmpty()) {
            val content = StringUtils.deleteLineBreakFromStartAndEnd(StringUtils.trimFromStartAndEnd(findViewById<EditText>(
                R.id.editOrderCommentContent
            ).text.toString()))

            val mediaIds = ArrayList<String>()
            for (uploadedBean in listMediaBeanUploaded) {
                mediaIds.add(uploadedBean.mediaId.toString())
            }

            postComment(
                unboxingCode!!,
                listMediaBeanUploaded[0].type,
                mediaIds,
                listMediaBeanUploaded[0].mediaId.toString(),
                if(listMediaBeanUploaded[0].type == "VIDEO" && !videoRotation.isNullOrEmpty()) videoRotation!! else "",
                content,
                degreeOfSatisfaction,
                isAnonymous
            )
        }

    }

    /**
     * Re-enables the button so the user can retry, and shows the error message.
     */
    override fun onUploadMediaError(msg: String) {
        findViewById<TextView>(R.id.tvPostCommentConfirm).isEnabled = true
        ToastUtils.show(msg)
    }

    /**
     * The second step after OSS: the saved bean goes back to the presenter for the media-bean
     * upload.
     */
    override fun onSaveSingleBeanSuccess(bean: BaseOSSMediaBean) {
        postOrderCommentPresenter?.uploadDiscoverMediaBean(bean)
    }

    override fun onSaveListBeanSuccess(list: ArrayList<BaseOSSMediaBean>) {
        postOrderCommentPresenter?.uploadDiscoverMediaBeanList(list)
    }

    override fun initLayout(): Int {
        return R.layout.activity_post_order_comment
    }

    override fun refreshCartSize() {
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker, preview or crop keeps the
     * current list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //从预览界面返回
                REQUSET_TO_PREVIEW -> {
                    // The list is replaced only when the extra is a List. Its elements are cast to
                    // LocalMedia without checking.
                    if (data != null && data.getSerializableExtra("previewSelectList") is List<*>) {
                        imageListToUpload.clear()
                        imageListToUpload.addAll((data.getSerializableExtra("previewSelectList") as List<LocalMedia>))

                        orderCommentImageListToUploadAdapter?.notifyDataSetChanged()
                        // The add-media prompt is hidden whenever at least one item is selected.
                        findViewById<TextView>(R.id.tvAddMediaRemind).visibility = if (imageListToUpload.size > 0) View.GONE else View.VISIBLE
                    }
                }

                //从相册选择返回
                188 -> {
                    if (data != null) {
                        // An empty selection keeps the previous list instead of clearing it.
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        if (selectList.isNotEmpty()) {
                            imageListToUpload.clear()
                            imageListToUpload.addAll(selectList)

                            orderCommentImageListToUploadAdapter?.notifyDataSetChanged()
                            findViewById<TextView>(R.id.tvAddMediaRemind).visibility = if (imageListToUpload.size > 0) View.GONE else View.VISIBLE
                        }
                    }
                }

                //从剪切请求返回
                REQUEST_TO_CAMERA_CROP -> {
                    if (data != null) {
                        // The cast to List<LocalMedia> throws if the extra is missing or of
                        // another type. The cropped list replaces the current one.
                        val mediaList = data.getSerializableExtra("KEY_LIST_AFTER_CROP") as List<LocalMedia>
                        imageListToUpload.clear()
                        imageListToUpload.addAll(mediaList)

                        orderCommentImageListToUploadAdapter?.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tvAddMediaRemind).visibility = if (imageListToUpload.size > 0) View.GONE else View.VISIBLE
                    }
                }

                //从相机请求返回
                909 -> {
                    val cameraFile = File(cameraPath)
                    // The scan broadcast for the new camera file is sent before the file is added
                    // to the list.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)))

                    val media = LocalMedia()
                    media.path = cameraPath
                    media.pictureType = PictureMimeType.createImageType(cameraPath)
                    media.duration = 0
                    media.mimeType = 1
                    // The new photo is appended to the existing items, and the whole list is then
                    // sent to cropping. The adapter is not notified here; the
                    // REQUEST_TO_CAMERA_CROP branch replaces the list and refreshes the adapter
                    // when the crop returns.
                    imageListToUpload.add(media)

                    //跳转到裁剪界面
                    val intent = Intent(mContext as Context, MediaListCropActivity::class.java)
                    startActivityForResult(
                        intent.putExtra(
                            "KEY_LIST_TO_CROP",
                            imageListToUpload as Serializable
                        ), REQUEST_TO_CAMERA_CROP
                    )
                }

                //从剪切请求返回,从相册剪切过来
                910 -> {
                    // Same handling as REQUEST_TO_CAMERA_CROP: the cropped list replaces
                    // imageListToUpload and the prompt visibility is updated.
                    if (data != null) {
                        val mediaList = data.getSerializableExtra("KEY_LIST_AFTER_CROP") as List<LocalMedia>
                        imageListToUpload.clear()
                        imageListToUpload.addAll(mediaList)

                        orderCommentImageListToUploadAdapter?.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tvAddMediaRemind).visibility = if (imageListToUpload.size > 0) View.GONE else View.VISIBLE
                    }
                }
            }
        }

    }
}
