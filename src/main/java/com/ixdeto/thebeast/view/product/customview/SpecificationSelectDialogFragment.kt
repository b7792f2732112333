/*
 * Shows a bottom-sheet dialog for choosing one product variant (an SPV) across dimension rows,
 * plus a quantity, and reports the choice to listeners and, when opened from the JS bridge, to a
 * BeastJsCallback. onViewCreated wires the controls and shows the first SPV. initData then builds
 * the row adapter, and setDefaultSelectedProduct drops sold-out SPVs, builds the combination
 * tables and replays a click on row 0. Each tag click runs a cascade that narrows the lower rows
 * and matches the chosen indices against SPV groups. The quantity stays between bounds set by
 * setAddSubtractEnable, and hasCallBacked limits the JS side to one answer.
 */
package com.ixdeto.thebeast.view.product.customview

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.FullScreenImagePreviewDialogFragment
import com.ixdeto.thebeast.jsbridge.BeastJsCallback
import com.ixdeto.thebeast.model.ProductSizeSelectedBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductImage
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.adapter.SelectVariantAdapter

@Suppress("DEPRECATION", "NAME_SHADOWING")
class SpecificationSelectDialogFragment : DialogFragment {

    /**
     * Told when the dialog closes through dismiss() and also when it is cancelled by the back key
     * or an outside touch.
     */
    private var mOnDismissListener: OnDismissListener? = null
    /**
     * Receives the resolved SPV and the quantity when the confirm button succeeds.
     */
    private var mOnAllSelectedListener: OnAllSelectedListener? = null
    /**
     * Receives the SPV each time a tag click resolves the selection to one SPV, including the
     * replayed click that sets the default.
     */
    private var mOnTagSelectedListener: OnTagSelectedListener? = null


    private var iv_fork: ImageView? = null
    private var tv_name: TextView? = null
    private var tv_describe: TextView? =null
    private var tv_price_count: TextView? = null
    private var sdv_product: ImageView? = null
    private var lv_variant: RecyclerView? = null
    private var btn_sure: Button? = null
    private var lly_buy_count: LinearLayout? = null
    private var tv_subtract: TextView? = null
    private var tv_buy_count: EditText? = null
    private var tv_plus: TextView? = null
    private var tv_amount: TextView? = null
    private var tv_explain: TextView? = null
    private var tv_flash_remind: TextView? = null
    private var layout_raw_price: LinearLayout? = null
    private var tv_raw_price: TextView? = null
    private var tv_groupon_remind: TextView? = null
    private var tv_raw_price_normal: TextView? = null
    private var tvNewMemberTag: TextView? = null


    private var variantAdapter: SelectVariantAdapter? = null
    /**
     * Current choice index for each dimension row, in row order. A full selection equals some
     * SPV's group list, which is how the chosen SPV is found.
     */
    private var variantSelectedGroup = arrayListOf<Int>()
    /**
     * One entry per SPV left after filterSoldOut: its group, that is, the choice index it uses in
     * each dimension. Rows are SPVs and columns are dimensions.
     */
    private val mAllClickableChoiceGroupList = arrayListOf<ArrayList<Int>>()//可点击的Choice

    /**
     * Transpose of mAllClickableChoiceGroupList: one list per dimension holding each remaining
     * SPV's choice index there. A choice is clickable when its index appears in its dimension's
     * list.
     */
    private var mAllClickableChoiceGroupTList = arrayListOf<ArrayList<Int>>()//转置之后的


    /**
     * One single-entry map per dimension row, from the dimension name to that row's choice beans
     * with their select state. The adapter holds this same list object, so the list is cleared and
     * refilled in place, and bean selectType values are changed in place rather than replaced.
     */
    private val mAllNameChoiceList = arrayListOf<HashMap<String, ArrayList<ProductVariantBean.VariantChoiceItemBean>>>()


    /**
     * Lowest allowed quantity, taken from the shown SPV's minAmount.
     */
    private var currentMinAmount: Long = 0

    /**
     * Highest allowed quantity: the shown SPV's left, lowered to its quota's left when that is
     * smaller.
     */
    private var currentLeft: Long = 0

    /**
     * The SPV whose id matches bean.pack.variant, used as the preferred default selection; null
     * when none matches.
     */
    private var mSelectedProduct: ProductVariantBean.Available? = null

    private var mContext: Context
    private var mView: View? = null
    private var bean: ProductVariantBean? = null
    private var mFunction: BeastJsCallback? = null
    private var callbackId: String? = null
    private var variant: ProductVariantBean.Variant? = null
    /**
     * SPV matching the full selection. It is reset to null at the start of every tag click and
     * read by the confirm button.
     */
    private var newSelectProduct: ProductVariantBean.Available? = null
    /**
     * Index of newSelectProduct in the filtered spvs list. It is the start position of the image
     * preview, which is built from that same list.
     */
    private var newSelectProductPostion: Int = 0
    /**
     * Set only by the tag-click cascade. The confirm button returns a result only when this is
     * true, or when the variant has no dimensions.
     */
    private var isHasComplete:Boolean = false; //  所有规格是否选择完毕


    /**
     * The form the system uses when it recreates the dialog (rotation, process restore). The
     * product and listeners are not kept, so onCreate closes such a dialog.
     */
    constructor() : this(UIUtils.getContext())

    /**
     * Leaves bean null, so no SPV is shown and the confirm button has no product to return.
     */
    constructor(context: Context) {
        this.mContext = context
    }

    constructor(context: Context, productVariantBean: ProductVariantBean) {
        this.mContext = context
        this.bean = productVariantBean
    }

    /**
     * soldOut only disables the confirm button in initView; the SPV data is still shown.
     */
    constructor(context: Context, productVariantBean: ProductVariantBean, soldOut: Boolean) {
        this.mContext = context
        this.bean = productVariantBean
        this.isSoldOut = soldOut
    }

    /**
     * Declared after the constructors that assign it. Kotlin runs property initializers before a
     * secondary constructor's body, so the value passed in is not overwritten by false.
     */
    private var isSoldOut: Boolean = false

    /**
     * JS跳过来的构造函数
     */
    constructor(context: Context, productVariantBean: ProductVariantBean, function: BeastJsCallback, callbackId: String) {
        // Only this constructor sets mFunction and callbackId, so only dialogs opened this way
        // send JSON answers back through the bridge.
        this.mContext = context
        this.bean = productVariantBean
        this.mFunction = function
        this.callbackId = callbackId
    }


    fun setOnDismissListener(onDismissListener: OnDismissListener) {
        mOnDismissListener = onDismissListener
    }

    fun setOnAllSelectedListener(onAllSelectedListener: OnAllSelectedListener) {
        mOnAllSelectedListener = onAllSelectedListener
    }

    fun setOnTagSelectedListener(onTagSelectedListener: OnTagSelectedListener) {
        mOnTagSelectedListener = onTagSelectedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, without its product: closed rather than shown empty.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.dialog_product_size, container)
        if (null != mView) {
            // Caches every control once so that later methods reach them through the nullable
            // fields.
            findView(mView!!)
        }
        return mView

    }

    private fun findView(mView: View) {
        iv_fork = mView.findViewById(R.id.iv_fork)
        tv_name = mView.findViewById(R.id.tv_name)
        tv_describe = mView.findViewById(R.id.tv_describe)
        tv_price_count = mView.findViewById(R.id.tv_price_count)
        sdv_product = mView.findViewById(R.id.sdv_product)
        lv_variant = mView.findViewById(R.id.lv_variant)
        btn_sure = mView.findViewById(R.id.btn_sure)
        lly_buy_count = mView.findViewById(R.id.lly_buy_count)
        tv_subtract = mView.findViewById(R.id.tv_subtract)
        tv_buy_count = mView.findViewById(R.id.tv_buy_count)
        tv_plus = mView.findViewById(R.id.tv_plus)
        tv_amount = mView.findViewById(R.id.tv_amount)
        tv_explain = mView.findViewById(R.id.tv_explain)
        tv_flash_remind = mView.findViewById(R.id.tv_flash_remind)
        layout_raw_price = mView.findViewById(R.id.layout_raw_price)
        tv_raw_price = mView.findViewById(R.id.tv_raw_price)
        tv_groupon_remind = mView.findViewById(R.id.tv_groupon_remind)
        tv_raw_price_normal = mView.findViewById(R.id.tv_raw_price_normal)
        tvNewMemberTag = mView.findViewById(R.id.tvNewMemberTag)

    }

    /**
     * Order matters. initView attaches the listeners, and setDefaultSpvInfo fills in the first
     * SPV's price and quantity. initData runs last, and its replayed tag click overwrites those
     * fields with the default selection.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = dialog
        dialog?.setCanceledOnTouchOutside(true)
        initView()
        setDefaultSpvInfo()
        initData()
    }


    /**
     * Applied in onStart, once the dialog window exists. The window is anchored at the bottom,
     * spans the full width with content height, and dims what lies behind it by half.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window!!
        // Transparent window background, so only the layout's own drawing shows.
        window.setBackgroundDrawable(ColorDrawable(0))
        val params = window.attributes
        // 定义属性
        params.gravity = Gravity.BOTTOM    // 位于底部
        params.alpha = 1f
        params.dimAmount = 0.5f            // 变暗
        // 宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setAttributes(params)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setWindowAnimations(R.style.dialog_anim)



    }

    /**
     * Set once any answer, either the selection or the null, has gone to the JS callback, so a
     * later close sends nothing more.
     */
    private var hasCallBacked = false


    /**
     * Sends a JSON null to the JS callback if no selection was sent, then closes with
     * dismissAllowingStateLoss so that closing after state has been saved does not throw.
     */
    override fun dismiss() {
        mOnDismissListener?.dismiss()
        if (!hasCallBacked) {
            mFunction?.onCallBack(GsonUtils.mGson.toJson(null), callbackId ?: "")
            hasCallBacked = true
        }
        super.dismissAllowingStateLoss()
    }

    /**
     * Back or an outside touch cancels the dialog without going through dismiss(), so the listener
     * call and the one-time null answer are repeated here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mOnDismissListener?.dismiss()
        if (!hasCallBacked) {
            mFunction?.onCallBack(GsonUtils.mGson.toJson(null), callbackId ?: "")
            hasCallBacked = true
        }
    }

    private fun initView() {
        // Strikes through the regular original-price text.
        tv_raw_price_normal?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
        tv_price_count?.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        tv_name?.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
        if (isSoldOut) btn_sure?.isEnabled = false

        iv_fork?.setOnClickListener {
            dismiss()
        }

        /**
         * 加入购物车按钮
         */
        btn_sure?.setOnClickListener {
            // Clearing focus runs the quantity field's clamp before the value is read.
            tv_buy_count?.clearFocus()
            // Does nothing until setDefaultSelectedProduct has stored the filtered variant, and
            // does nothing when that variant has no dimensions list.
            if (productVariantBean?.dimensions != null) {
                if (isHasComplete) {
                    // 已选择完所有规格
                    newSelectProduct?.let { av ->
                        val selectCount = tv_buy_count?.text.toString().trim()
                        // An empty field returns before anything is sent or closed, so the dialog
                        // stays open.
                        if (selectCount.isEmpty()) return@setOnClickListener
                        val count = selectCount.toInt()
                        // The Kotlin listener and the JS callback get the same SPV and quantity.
                        // hasCallBacked then stops dismiss() from sending its null answer.
                        mOnAllSelectedListener?.onCompleteSelected(av, count)
                        mFunction?.onCallBack(GsonUtils.mGson.toJson(ProductSizeSelectedBean().apply {
                            this.spvId = av.id
                            this.count = count
                        }), callbackId ?: "")
                        hasCallBacked = true
                    }
                    // Runs after hasCallBacked is set, so the dismiss() that follows only notifies
                    // mOnDismissListener and closes.
                    closeKeyboard()
                    dismiss()
                } else {
                    // 无规格维度时直接取第一个SPV
                    if (productVariantBean!!.dimensions != null && productVariantBean!!.dimensions!!.size == 0) {
                        // With no dimensions, the first SPV left after filterSoldOut is used. If
                        // none is left, a toast reports it and the dialog stays open.
                        if (productVariantBean!!.spvs?.size?:0 > 0) {
                            val av = productVariantBean!!.spvs!![0]
                            val selectCount = tv_buy_count?.text.toString().trim()
                            if (selectCount.isEmpty()) return@setOnClickListener
                            val count = selectCount.toInt()
                            mOnAllSelectedListener?.onCompleteSelected(av, count)
                            mFunction?.onCallBack(GsonUtils.mGson.toJson(ProductSizeSelectedBean().apply {
                                this.spvId = av.id
                                this.count = count
                            }), callbackId ?: "")
                            hasCallBacked = true
                            closeKeyboard()
                            dismiss()
                        }else {
                            Toast.makeText(activity, "库存不足", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Dimensions exist but the selection does not yet match an SPV, so only a
                        // toast is shown and the dialog stays open.
                        Toast.makeText(activity, "请选择规格", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Clamps the typed quantity when the field loses focus. An empty field counts as 0 and
        // unparsable text as Long.MAX_VALUE. The value is then raised to currentMinAmount and
        // lowered to currentLeft, in that order, so the upper bound wins when min exceeds left.
        // With min 2 and left 5: "" gives 2, "9" and "abc" give 5, and "3" stays 3.
        tv_buy_count?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (tv_buy_count == null) return@OnFocusChangeListener
                val s = tv_buy_count?.text.toString().trim()
                var value: Long
                if (s.isNotEmpty()) {
                    value = s.toLongOrNull() ?: Long.MAX_VALUE
                } else {
                    value = 0
                }
                if (value < currentMinAmount) {
                    value = currentMinAmount
                    ToastUtils.show("最小购买数量为 $value")
                }
                if (value > currentLeft) {
                    value = currentLeft
                    ToastUtils.show("超过最大购买数量")
                }
                tv_buy_count?.setText(value.toString())
                // In group-buy mode the +/- controls are left as setSPVInfo set them.
                if (bean?.groupon == null) {
                    if (value <= currentMinAmount) {
                        cannotSubtract()
                    } else {
                        canSubtract()
                    }

                    if (value >= currentLeft) {
                        this.cannotPlus()
                    } else {
                        canPlus()
                    }
                }
            }
        }

        // No lower-bound check here: the control is disabled once the value reaches
        // currentMinAmount, and a disabled view delivers no clicks.
        tv_subtract?.setOnClickListener {
            val s = tv_buy_count?.text.toString().trim()
            if (s.isNotEmpty()) {
                val value = s.toLong()
                // Going down always leaves room to go up again.
                canPlus()
                val value2 = value - 1
                tv_buy_count?.setText(value2.toString())
                tv_amount?.text = "x$value2"
                if (value2 <= currentMinAmount) {
                    cannotSubtract()
                }
            }
        }
        // Mirror of subtract, disabled once value+1 reaches currentLeft. An empty field is reset
        // to currentMinAmount instead of being incremented.
        tv_plus?.setOnClickListener {
            val s = tv_buy_count?.text.toString().trim()
            if (s.isNotEmpty()) {
                val value = s.toLong()
                tv_buy_count?.setText((value + 1).toString())
                tv_amount?.text = "x" + (value + 1)
                canSubtract()
                if (value + 1 >= currentLeft) {
                    cannotPlus()
                }
            } else {
                tv_buy_count?.setText(currentMinAmount.toString())
                tv_amount?.text = "x$currentMinAmount"
            }
        }

        // Opens a full-screen preview of every remaining SPV image. A null image becomes an empty
        // string so that positions still line up with the spvs list and with
        // newSelectProductPostion.
        sdv_product?.setOnClickListener {
            var beastProductImages = ArrayList<BeastProductImage>()
           var image : String
            for (i in 0 until productVariantBean!!.spvs!!.size) {
                image = productVariantBean!!.spvs!!.get(i).image ?: ""

                beastProductImages.add(BeastProductImage(image))
            }

            var fullScreenImagePreviewDialogFragment = FullScreenImagePreviewDialogFragment()
            var bundle = Bundle()
            bundle.putInt("POSITION",newSelectProductPostion)
            bundle.putParcelableArrayList("MEDIA_LIST",beastProductImages)

            fullScreenImagePreviewDialogFragment.setArguments(bundle)
            // showNow adds the preview synchronously on the fragment manager this dialog belongs
            // to.
            val fm = fragmentManager!!
            fullScreenImagePreviewDialogFragment.showNow(fm
                    , "fragment_dialog")


        }


    }


    /**
     * The variant after filterSoldOut. It is the same object as variant and bean.variant, since
     * filtering edits the spvs list in place. It stays null until setDefaultSelectedProduct runs.
     */
    private var productVariantBean: ProductVariantBean.Variant? = null


    /**
     * 初始化数据
     */
    private fun initData() {

        variant = bean?.variant  //商品所在的一级规格


        val size = bean?.variant?.spvs?.size ?: 0
        if (null != bean && null != bean!!.variant && null != bean!!.variant!!.spvs) {
            for (j in 0 until size) {
                // The SPV named by pack.variant is found by comparing its id as a string; if
                // several match, the last one wins.
                if (bean!!.variant!!.spvs!![j].id.toString() == bean!!.pack?.variant) {
                    mSelectedProduct = bean!!.variant!!.spvs!![j]
                }
            }
        }
        // The quantity starts with minus disabled; setAddSubtractEnable and the clamps re-enable
        // it later.
        cannotSubtract()
        // selectAmount false hides the whole quantity row, but its value is still read on confirm.
        if (bean != null && !bean!!.selectAmount) {
            lly_buy_count?.visibility = View.GONE
        }
        var variants: ArrayList<ProductVariantBean.DimensionGroup>? = null
        if (variant != null) { // 组合一级规格
            variants = variant?.dimensionGroup
        }

        if (this.variant?.dimensions != null) {
            lv_variant?.let { recyclerView ->
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)


                // The adapter keeps the very list mAllNameChoiceList, which
                // setDefaultSelectedProduct fills after this, along with dimensionGroup as given.
                variantAdapter = SelectVariantAdapter(activity!!, mAllNameChoiceList, variants)

                variantAdapter?.onTagSelectedCompleteListener = (object : SelectVariantAdapter.OnTagSelectedCompleteListener {
                    // line is the clicked dimension row and column is the choice index in it. The
                    // handler keeps only combinations whose choice in that row equals column and
                    // marks the clicked row. It then walks the rows below, disabling unused
                    // choices, keeping or auto-picking one selection and narrowing to it. Finally
                    // it reads the selection back and looks for the SPV whose group equals it.
                    override fun onTagSelectedCompleteListener(line: Int, column: Int) {
                        //置空之前的SPV
                        newSelectProduct = null

                        //先根据这个点选择的Choice将group进行过滤，生成过滤之后的可选list
                        println("mAllClickableChoiceGroupList[0].size=" + mAllClickableChoiceGroupList[0].size)

                        // Combinations (SPV groups) still possible after the click; the set
                        // shrinks again at each lower row.
                        var targetTempGroup = arrayListOf<ArrayList<Int>>()//过滤之后的可点击的Variant的颜色list

                        // Example: groups [0,0], [0,2] and [1,1] with a click on row 0, column 1
                        // leave only [1,1].
                        for (m in mAllClickableChoiceGroupList.indices) {
                            if (mAllClickableChoiceGroupList[m][line] == column) {
                                targetTempGroup.add(mAllClickableChoiceGroupList[m])
                            }
                        }
                        // One list per dimension with the choice indices still reachable; in the
                        // example, [[1],[1]].
                        var targetTransGroupList: ArrayList<ArrayList<Int>> = getTransGroup(targetTempGroup)

                        //根据行列情况生成相应的AllNameChoiceList
                        if (productVariantBean?.dimensions != null && productVariantBean?.spvs != null) {
                            for (l in 0 until productVariantBean?.dimensions!!.size) {
                                // flatChoices holds the same bean objects as the map, so changing
                                // selectType here changes what the adapter shows.
                                val variantChoiceBoolHashMap = mAllNameChoiceList[l]
                                val flatChoices = arrayListOf<ProductVariantBean.VariantChoiceItemBean>()
                                for (entry in variantChoiceBoolHashMap.entries) {
                                    flatChoices.addAll(entry.value)
                                }


                                // Row l's reachable choice indices.
                                var components = targetTransGroupList[l]

                                // Rows above the clicked row are not changed.
                                if (l >= line) {
                                    if (l == line) {//点击行
                                        for (b in flatChoices.indices) {
                                            if (b == column) {//点击列
                                                // A disabled choice cannot become selected, and any
                                                // other selected choice in the row goes back to
                                                // able, so the clicked row ends with at most one
                                                // selected choice.
                                                if (flatChoices[column].selectType == "SELECT_TYPE_ABLE" || flatChoices[column].selectType == "SELECT_TYPE_SELECTED") {
                                                    flatChoices[column].selectType = "SELECT_TYPE_SELECTED"
                                                }
                                            } else {
                                                if (flatChoices[b].selectType == "SELECT_TYPE_SELECTED") {
                                                    flatChoices[b].selectType = "SELECT_TYPE_ABLE"
                                                }
                                            }
                                        }
                                    } else {//非点击行


                                        //Step1：将components对应的choice转变成该有的状态

                                        var isVariantAlreadyHasSelectedOne = false
                                        // A reachable choice that is already selected is kept
                                        // rather than replaced, so an earlier pick below the
                                        // clicked row survives if it is still possible. A selected
                                        // choice that is no longer reachable becomes disabled.
                                        var alreadySelectedChoiceIndex = -1
                                        for (b in flatChoices.indices) {
                                            if (components.contains(b)) {//这里需要处理已经选中的choice，需要禁止其他的组合对他进行重新选中
                                                if (flatChoices[b].selectType != "SELECT_TYPE_SELECTED") {
                                                    flatChoices[b].selectType = "SELECT_TYPE_ABLE"
                                                } else {
                                                    isVariantAlreadyHasSelectedOne = true
                                                    alreadySelectedChoiceIndex = b
                                                }
                                            } else {
                                                flatChoices[b].selectType = "SELECT_TYPE_DISABLE"
                                            }
                                        }

                                        //Step2：如果以上Choice中没有已选中的项，就将这组数据里面第一个可点击的项目默认为选中
                                        var selectChoiceIndexByAutoDecision = -1
                                        // Auto-pick: the reachable choice with the lowest index
                                        // becomes selected; in the example, row 1 gets choice 1.
                                        if (!isVariantAlreadyHasSelectedOne) {//尚无选中
                                            for (b in flatChoices.indices) {
                                                if (components.contains(b)) {
                                                    flatChoices[b].selectType = "SELECT_TYPE_SELECTED"
                                                    selectChoiceIndexByAutoDecision = b
                                                    break
                                                }
                                            }
                                        }

                                        //Step3：然后以当前结果继续过滤组合,本次循环只处理SELECT_TYPE_SELECTED的项目
                                        var choiceIndex = -1
                                        // Narrows the combinations to those using the chosen index
                                        // in row l, so each following row is judged against every
                                        // pick made so far.
                                        if (!isVariantAlreadyHasSelectedOne) {
                                            choiceIndex = selectChoiceIndexByAutoDecision
                                        } else {
                                            choiceIndex = alreadySelectedChoiceIndex
                                        }
                                        if (choiceIndex != -1) {
                                            var componentsLastList: ArrayList<ArrayList<Int>> = arrayListOf()
                                            for (m in targetTempGroup.indices) {
                                                if (targetTempGroup[m][l] == choiceIndex) {
                                                    componentsLastList.add(targetTempGroup[m])
                                                }
                                            }
                                            targetTempGroup = ArrayList(componentsLastList)
                                            if (targetTempGroup.size > 0) {
                                                targetTransGroupList.clear()
                                                targetTransGroupList = getTransGroup(targetTempGroup)
                                            } else {
                                                // Once no combination is left, the loop stops, so
                                                // rows after this one keep their current state.
                                                break
                                            }
                                        }
                                    }
                                }
                            }

                            //刷新所有的选中情况
                            variantSelectedGroup.clear()
                            // Rebuilds the selection from the index of each row's first selected
                            // choice. continue@loop only moves on to the next row, so a row with
                            // no selected choice adds nothing and the list becomes shorter than
                            // the dimension count.
                            loop@ for (variantChoiceBoolHashMap in mAllNameChoiceList) {
                                for ((_, value) in variantChoiceBoolHashMap.entries) {
                                    val flatChoices = value
                                    var hasSelected = false
                                    for (choiceIndex in flatChoices.indices) {
                                        if (flatChoices[choiceIndex].selectType == "SELECT_TYPE_SELECTED") {
                                            variantSelectedGroup.add(choiceIndex)
                                            hasSelected = true
                                            break
                                        }
                                    }
                                    if (!hasSelected) {
                                        continue@loop
                                    }
                                }
                            }

                            // Redraws all rows after the in-place state changes.
                            variantAdapter?.notifyDataSetChanged()


                            //有选中组合后，获取商品信息并刷新显示
                            isHasComplete = false
                            // group == variantSelectedGroup is element-wise list equality, so a
                            // shorter or different list matches no SPV and isHasComplete stays
                            // false. In the example, [1,1] matches the third SPV, which is then
                            // shown and reported to mOnTagSelectedListener.
                            for (index in 0 until productVariantBean?.spvs!!.size) {
                                if (productVariantBean?.spvs!![index].group == variantSelectedGroup) {
                                    isHasComplete = true
                                    newSelectProduct = productVariantBean?.spvs!![index]
                                    newSelectProductPostion = index
                                    newSelectProduct?.let { mNewSelectProduct ->
                                        setSPVInfo(mNewSelectProduct)
                                        mOnTagSelectedListener?.onTagSelectedListener(mNewSelectProduct)
                                    }
                                }
                            }
                        }


                    }
                })
                recyclerView.adapter = variantAdapter
            }
        }

        setDefaultSelectedProduct(mSelectedProduct)

    }

    /**
     * 默认spv信息展示
     */
    private fun setDefaultSpvInfo() {
        // Shows the first SPV of the list as it is before filterSoldOut runs in initData, together
        // with the brand and product names from pack.
        val size = bean?.variant?.spvs?.size ?: 0
        if (size > 0) {
            val av = bean!!.variant!!.spvs!![0]
            Glide.with(mContext).load(av.image).placeholder(R.mipmap.img_the_beast_default_130_136).into(sdv_product!!)
            PriceUtils.formatTo2(mContext, av.price, tv_price_count)
            PriceUtils.formatTo2(mContext, av.rawPrice, tv_raw_price_normal)
            this.setAddSubtractEnable(av)

            // 显示购买数量
            if (bean!!.count >= av.minAmount) {
                tv_buy_count?.setText(bean!!.count.toString())
            } else {
                tv_buy_count?.setText(av.minAmount.toString())
            }
            if (bean!!.groupon != null) {   //拼团

                setExplainDesWithGroupon(av)
            } else {

                setExplainDes(av)
            }
            this.setNewMemberTag(av)
            this.setFlashBugStyle(av)

            // Group-buy mode locks the quantity: both controls and the field are disabled. The
            // original price moves from the struck-through text to the group-price row, next to a
            // label built from the group size.
            if (bean!!.groupon != null) {
                cannotPlus()
                cannotSubtract()
                tv_buy_count?.isEnabled = false
                tv_buy_count?.isFocusable = false
                tv_groupon_remind?.visibility = View.VISIBLE
                tv_groupon_remind?.text = "${bean!!.groupon!!.number}人拼团价"
                layout_raw_price?.visibility = View.VISIBLE
                tv_raw_price_normal?.visibility = View.GONE
                PriceUtils.formatTo2(mContext, av.rawPrice, tv_raw_price)
            } else {
                // Outside group buy, the struck-through original price appears only when it
                // differs from the price.
                if (av.rawPrice != av.price) {
                    tv_raw_price_normal?.visibility = View.VISIBLE
                    PriceUtils.formatTo2(mContext, av.rawPrice, tv_raw_price_normal)
                } else {
                    tv_raw_price_normal?.visibility = View.GONE
                }
                layout_raw_price?.visibility = View.GONE
                tv_groupon_remind?.visibility = View.GONE
            }
        }
        // Brand and product names come from pack.product here; setSPVInfo later uses the SPV's own
        // brand and name.
        val pp = bean?.pack
        if (pp != null) {
            val product = pp.product
            if (product != null) {
                val brand = product.brand
                if (brand != null) {
                    if (null != brand.name) {
                        tv_name?.setText(brand.name)
                    }
                }
            }
        }
        val pp2 = bean?.pack
        if (pp2 != null) {
            val product = pp2.product
            if (product != null) {
                if (null != product.name) {
                    tv_describe?.setText(product.name)
                }
            }
        }

    }


    private fun setSPVInfo(available: ProductVariantBean.Available) {
        // 图片展示
        Glide.with(mContext).load(available.image).placeholder(R.mipmap.img_the_beast_default_130_136).into(sdv_product!!)
        // 金额展示
        PriceUtils.formatTo2(mContext, available.price, tv_price_count)
        // Refreshes image, prices, quantity, notes and labels for the SPV the tag cascade
        // resolved.
        PriceUtils.formatTo2(mContext, available.rawPrice, tv_raw_price_normal)
        // 显示购买数量
        if (bean!!.count >= available.minAmount) {
            tv_buy_count?.setText(bean!!.count.toString())
        } else {
            tv_buy_count?.setText(available.minAmount.toString())
        }
        // In group-buy mode the quantity is forced to minAmount and setAddSubtractEnable is
        // skipped, so currentMinAmount and currentLeft keep their earlier values.
        if (bean?.groupon != null) {    // 拼团
            setExplainDesWithGroupon(available)
            tv_buy_count?.setText(available.minAmount.toString())
        } else {
            setExplainDes(available)
            setAddSubtractEnable(available)
        }
        this.setNewMemberTag(available)
        this.setFlashBugStyle(available)
        if (bean?.groupon != null) {
            cannotPlus()
            cannotSubtract()
            tv_buy_count?.isEnabled = false
            tv_buy_count?.isFocusable = false
            tv_groupon_remind?.visibility = View.VISIBLE
            tv_groupon_remind?.text = "${bean!!.groupon!!.number}人拼团价"
            layout_raw_price?.visibility = View.VISIBLE
            tv_raw_price_normal?.visibility = View.GONE
            PriceUtils.formatTo2(mContext, available.rawPrice, tv_raw_price)
        } else {
            if (available.rawPrice != available.price) {
                tv_raw_price_normal?.visibility = View.VISIBLE
                PriceUtils.formatTo2(mContext, available.rawPrice, tv_raw_price_normal)
            } else {
                tv_raw_price_normal?.visibility = View.GONE
            }
            layout_raw_price?.visibility = View.GONE
            tv_groupon_remind?.visibility = View.GONE
        }
        // INVISIBLE rather than GONE keeps the header's space when the SPV has no brand or name.
        val brand = available.brand
        if (null != brand && StringUtils.isNotEmpty(brand.name)) {
            tv_name?.visibility = View.VISIBLE
            tv_name?.text = brand.name
        } else {
            tv_name?.visibility = View.INVISIBLE
        }
        if (StringUtils.isNotEmpty(available.name)) {
            tv_describe?.visibility = View.VISIBLE
            tv_describe?.text = available.name
        } else {
            tv_describe?.visibility = View.INVISIBLE
        }


        // tv_raw_price is written in both modes, but it is only visible inside layout_raw_price in
        // group-buy mode.
        PriceUtils.formatTo2(mContext, available.rawPrice, tv_raw_price)
    }

    /**
     * Sets the quantity bounds for this SPV and updates the +/- and confirm controls. With
     * minAmount 1, left 10 and quota left 3, currentLeft becomes 3, and a field showing 5 becomes
     * 3 with plus disabled. An empty field or 0 returns right after the bounds are set, leaving
     * every control as it was.
     */
    private fun setAddSubtractEnable(available: ProductVariantBean.Available) {

        currentMinAmount = available.minAmount
        currentLeft = available.left.toLong()
        val quota = available.quota
        quota?.let {
            if (it.left < currentLeft) {
                currentLeft = it.left.toLong()
            }
        }
        val s = tv_buy_count?.text.toString().trim()
        if (s.isEmpty()) return

        val value = s.toLong()
        if (value == 0L) return
        setCanClick()
        // Both checks test the value read before either write, so when min exceeds left the field
        // ends at min.
        if (value >= currentLeft) {
            cannotPlus()
            tv_buy_count?.setText(currentLeft.toString())
            tv_amount?.text = "x$currentLeft"
        }

        if (value <= currentMinAmount) {

            cannotSubtract()
            tv_buy_count?.setText(currentMinAmount.toString())
            tv_amount?.text = "x$currentMinAmount"
        }

        // A quota whose remaining count is below minAmount makes the confirm button gray and
        // unclickable. Otherwise the button is restored, since a previously shown SPV may have
        // disabled it.
        available.quota?.let {
            if (it.left < available.minAmount) {
                btn_sure?.setBackgroundResource(R.drawable.btn_product_detail_cannot_add2cart)
                btn_sure?.isClickable = false
                return
            }
        }
        btn_sure?.setBackgroundResource(R.drawable.btn_variant_sure)
        btn_sure?.isClickable = true


    }


    /**
     * Disabled state with a muted color; cannotPlus mirrors this for the plus control.
     */
    private fun cannotSubtract() {
        tv_subtract?.isEnabled = false
        tv_subtract?.isClickable = false
        tv_subtract?.setTextColor(UIUtils.getColor(R.color.product_size_add_subtract))
    }

    private fun cannotPlus() {

        tv_plus?.isEnabled = false
        tv_plus?.isClickable = false
        tv_plus?.setTextColor(UIUtils.getColor(R.color.product_size_add_subtract))
    }

    private fun setCanClick() {
        canPlus()
        canSubtract()
    }

    private fun canSubtract() {
        tv_subtract?.isEnabled = true
        tv_subtract?.isClickable = true
        tv_subtract?.setTextColor(UIUtils.getColor(R.color.textColorPrimary))
    }

    private fun canPlus() {
        tv_plus?.isEnabled = true
        tv_plus?.isClickable = true
        tv_plus?.setTextColor(UIUtils.getColor(R.color.textColorPrimary))
    }

    /**
     * Joins the minimum-order note and the quota note with a full-width comma. For minAmount 2 and
     * quota total 5, the text is "2" + DES_HEAD + "，" + DES_MID + "5" + DES_END. The note is
     * hidden when minAmount is at most 1 and there is no quota.
     */
    private fun setExplainDes(available: ProductVariantBean.Available) {

        if (available.minAmount > 1 || available.quota != null) {
            tv_explain?.visibility = View.VISIBLE
            var des = ""
            if (available.minAmount > 1) {
                des += available.minAmount.toString() + DES_HEAD
            }
            if (available.quota != null) {
                if (StringUtils.isNotEmpty(des)) {
                    des += "，"
                }
                des += DES_MID + available.quota!!.total + DES_END
            }

            tv_explain?.text = des
        } else {
            tv_explain?.visibility = View.GONE
        }
    }

    /**
     * Group-buy note: hidden when minAmount is 0 or less. It is a single-part text for minAmount 1
     * and a two-part text repeating minAmount for 2 or more.
     */
    private fun setExplainDesWithGroupon(available: ProductVariantBean.Available) {

        if (available.minAmount > 0) {
            tv_explain?.setTextColor(Color.parseColor("#000000"))
            tv_explain?.visibility = View.VISIBLE
            if (available.minAmount < 2) {
                tv_explain?.text = "每次限" + available.minAmount + "件"
            } else {
                tv_explain?.text = available.minAmount.toString() + "件起，每次限" + available.minAmount + "件"

            }
        } else {
            tv_explain?.visibility = View.GONE
        }
    }

    /**
     * Flash-sale price color and label appear only when the flash sale's expiresAt is above 0;
     * otherwise the price is black and the label hidden.
     */
    private fun setFlashBugStyle(spv: ProductVariantBean.Available) {
        // 闪购判断
        if (spv.flashSale != null && spv.flashSale!!.expiresAt > 0) {
            tv_price_count?.setTextColor(UIUtils.getColor(R.color.price_color_flash))
            tv_flash_remind?.visibility = View.VISIBLE
        } else {
            tv_price_count?.setTextColor(UIUtils.getColor(R.color.black))
            tv_flash_remind?.visibility = View.GONE
        }
    }

    private fun setNewMemberTag(spv: ProductVariantBean.Available) {

        if (spv!!.newcomerTag) {
            tvNewMemberTag?.setVisibility(View.VISIBLE)
        } else {
            tvNewMemberTag?.setVisibility(View.GONE)
        }
    }

    /**
     * Rebuilds the choice tables from scratch. The default is mSelectedProduct's group when that
     * SPV survived filtering, else the first remaining SPV's group. After the tables are built, a
     * click on row 0 at the default's first index is replayed so the cascade fills and checks the
     * lower rows.
     */
    private fun setDefaultSelectedProduct(selectedProduct: ProductVariantBean.Available?) {
        variantSelectedGroup.clear()
        // filterSoldOut edits this.variant's list, so bean.variant loses the same SPVs.
        productVariantBean = filterSoldOut(this.variant)

        if (productVariantBean == null) return

        if (productVariantBean != null && productVariantBean?.spvs != null) {


            for (available in productVariantBean?.spvs!!) {
                if (selectedProduct != null && available.id == selectedProduct.id) {
                    if (available.group != null) {
                        variantSelectedGroup.addAll(available.group!!)
                    }
                }
            }
        }

        // Empty when the preferred SPV was filtered out or had no group.
        if (variantSelectedGroup.size == 0) {
            if (productVariantBean != null && productVariantBean?.spvs != null && productVariantBean?.spvs!!.size > 0) {
                if (productVariantBean?.spvs!![0].group != null) {
                    variantSelectedGroup.addAll(productVariantBean?.spvs!![0].group!!)
                }
            }
        }
        // SPVs with a null group are left out of the combination table.
        mAllClickableChoiceGroupList.clear()

        productVariantBean?.spvs?.forEach { spv ->
            spv.group?.let {
                mAllClickableChoiceGroupList.add(it)
            }
        }


        mAllClickableChoiceGroupTList = getTransGroup(mAllClickableChoiceGroupList)
        dealAllNameChoiceList()
        variantAdapter?.notifyDataSetChanged()

        //按默认选中项刷新界面
        if (variantSelectedGroup.size > 0 && mAllClickableChoiceGroupList.size > 0) {
            // Runs only when the adapter exists, that is, when variant.dimensions was non-null in
            // initData.
            variantAdapter?.onTagSelectedCompleteListener?.onTagSelectedCompleteListener(0, variantSelectedGroup[0])
        }


    }

    /**
     * 过滤售罄状态
     */
    fun filterSoldOut(variantBean: ProductVariantBean.Variant?): ProductVariantBean.Variant? {
        // Removes in place every SPV with left below 1, left below its minAmount, or a sold-out
        // flash sale, and replaces a null spvs with an empty list. Returns the same object it
        // received, or null for null.
        variantBean?.let {
            if (it.spvs == null) {
                it.spvs = ArrayList()
            }
            val iterator = it.spvs!!.iterator()
            while (iterator.hasNext()) {
                val spv = iterator.next()
                if (spv.left < 1 ||
                        spv.left < spv.minAmount ||
                        (spv.flashSale != null && spv.flashSale!!.soldOut)
                ) {
                    iterator.remove()
                }
            }
        }
        return variantBean
    }

    /**
     * Transposes rows of equal length: row i of the result holds element i of every input row. The
     * width comes from the first row, and an empty input gives an empty result.
     * [[0,0],[0,2],[1,1]] gives [[0,0,1],[0,2,1]].
     */
    private fun getTransGroup(originArrayList: ArrayList<ArrayList<Int>>): ArrayList<ArrayList<Int>> {
        val res = arrayListOf<ArrayList<Int>>()
        val maxSize: Int = if (originArrayList.size > 0) {
            originArrayList[0].size
        } else {
            -1
        }
        if (maxSize > 0) {
            run loop@{
                for (i in 0 until maxSize) {
                    var components = arrayListOf<Int>()
                    for (j in originArrayList.indices) {
                        components.add(originArrayList[j][i])
                    }
                    res.add(components)
                }
            }
        }
        return res
    }

    /**
     * Fills mAllNameChoiceList with one row per dimension listing every choice. A choice is
     * selected when it is the default index, able when some remaining SPV uses it, and disabled
     * otherwise. When no SPV is left, all choices are disabled; when the sizes of the transpose,
     * the default and the dimensions differ, the list stays empty.
     */
    private fun dealAllNameChoiceList() {

        mAllNameChoiceList.clear()

        val dimensions = productVariantBean?.dimensions ?: return

        /****下面这个不能误动****/
        if (mAllClickableChoiceGroupTList.size == variantSelectedGroup.size && variantSelectedGroup.size == dimensions.size) {
            // Choice l of row k is clickable when index l occurs in transposed column k; column
            // [0,2] makes choices 0 and 2 able and choice 1 disabled.
            for (k in dimensions.indices) {  //N<行数>
                val variantChoiceBoolHashMap = hashMapOf<String, ArrayList<ProductVariantBean.VariantChoiceItemBean>>()
                val flatChoices = arrayListOf<ProductVariantBean.VariantChoiceItemBean>()
                if (dimensions[k].choices != null) {
                    val clickableIndexList = mAllClickableChoiceGroupTList[k]
                    for (l in dimensions[k].choices!!.indices) {
                        var variantChoiceItemBean: ProductVariantBean.VariantChoiceItemBean
                        if (clickableIndexList.contains(l)) {
                            if (variantSelectedGroup[k] == l) {
                                // 默认选中
                                variantChoiceItemBean = ProductVariantBean.VariantChoiceItemBean().apply {
                                    choice = dimensions[k].choices!![l]
                                    selectType = "SELECT_TYPE_SELECTED"
                                }
                            } else {
                                variantChoiceItemBean = ProductVariantBean.VariantChoiceItemBean().apply {
                                    choice = dimensions[k].choices!![l]
                                    selectType = "SELECT_TYPE_ABLE"
                                }
                            }
                        } else {
                            variantChoiceItemBean = ProductVariantBean.VariantChoiceItemBean().apply {
                                choice = dimensions[k].choices!![l]
                                selectType = "SELECT_TYPE_DISABLE"
                            }
                        }
                        flatChoices.add(variantChoiceItemBean)
                    }
                }
                // A missing dimension name becomes the empty key; each map holds exactly this one
                // entry.
                variantChoiceBoolHashMap[dimensions[k].name ?: ""] = flatChoices
                mAllNameChoiceList.add(variantChoiceBoolHashMap)
            }
        } else if (mAllClickableChoiceGroupTList.size == 0) {
            for (k in dimensions.indices) {  //N<行数>
                val variantChoiceBoolHashMap = hashMapOf<String, ArrayList<ProductVariantBean.VariantChoiceItemBean>>()
                val flatChoices = arrayListOf<ProductVariantBean.VariantChoiceItemBean>()
                if (dimensions[k].choices != null) {
                    for (l in dimensions[k].choices!!.indices) {
                        val variantChoiceItemBean = ProductVariantBean.VariantChoiceItemBean().apply {
                            choice = dimensions[k].choices!![l]
                            selectType = "SELECT_TYPE_DISABLE"
                        }
                        flatChoices.add(variantChoiceItemBean)
                    }
                }
                variantChoiceBoolHashMap[dimensions[k].name ?: ""] = flatChoices
                mAllNameChoiceList.add(variantChoiceBoolHashMap)
            }
        }


        // 规格行数较多时限制列表高度
        if (mAllNameChoiceList.size > 3) {
            (lv_variant?.layoutParams as LinearLayout.LayoutParams).height = (UIUtils.getScreenHeight(mContext) * 2 / 3.0).toInt() - 500

            // The height set just above is two thirds of the screen height minus 500 pixels.
            // Reassigning the same params object requests a new layout so the height takes effect.
            lv_variant?.layoutParams = lv_variant?.layoutParams
        }


    }

    /**
     * Hides the soft keyboard using the dialog window's decor view token; does nothing when the
     * window has no decor view.
     */
    private fun closeKeyboard() {
        val view = dialog?.window?.peekDecorView()
        if (view != null) {
            val inputManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The DES_ constants are the pieces setExplainDes joins into the quantity note.
     */
    companion object {
        const val KEY_EXTRA_LIST_SPECIFICATION = "KEY_EXTRA_LIST_SPECIFICATION"
        const val KEY_CURRENT_SELECT_PRODUCT = "KEY_CURRENT_SELECT_PRODUCT"
        private const val DES_HEAD = "件起售"
        private const val DES_MID = "限购"
        private const val DES_END = "件"
    }

    /**
     * Called for every tag click that resolves to an SPV.
     */
    interface OnTagSelectedListener {
        fun onTagSelectedListener(available: ProductVariantBean.Available)
    }

    /**
     * spvAmount is the quantity field parsed as an Int.
     */
    interface OnAllSelectedListener {
        fun onCompleteSelected(spv: ProductVariantBean.Available, spvAmount: Int)
    }

    /**
     * Called from dismiss() and from onCancel.
     */
    interface OnDismissListener {
        fun dismiss()
    }
}
