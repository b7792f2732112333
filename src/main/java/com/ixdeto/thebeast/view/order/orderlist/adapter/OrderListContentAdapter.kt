/*
 * Binds each OrderPacks in packList to a freshly inflated order-item row showing brand, name,
 * price, image, size description, count, labels, deposit text and a custom card summary. The
 * constructor resolves one icon-font typeface, which getView applies to the size text before
 * swapping font keys from a stored map for decoded characters. fromFlage decides where a row tap
 * goes. With FROM_ORDER_LIST it opens the order detail for orderID, and with FROM_ORDER_DETAIL it
 * opens that pack's product detail; both send a tracking event with the row position. Taps on the
 * card summary go through goToCustomCardShow, which picks a card screen from the card style.
 */
package com.ixdeto.thebeast.view.order.orderlist.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.model.bean.OrderPacks
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.customcard.CustomCardShowActivity
import com.ixdeto.thebeast.view.order.customcard.CustomLabelShowActivity
import com.ixdeto.thebeast.view.order.customlovecard.CustomLoveCardShowActivity
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity

import java.io.File
import java.util.HashMap

/**
 * fromFlage is compared only with Constant.FROM_ORDER_LIST and Constant.FROM_ORDER_DETAIL, so any
 * other value leaves rows with no navigation on tap. packList is read by index, so positions must
 * stay within its current size.
 */
class OrderListContentAdapter(private val context: Context, private val orderID: String, private val packList: ArrayList<OrderPacks>, private val fromFlage: String) : BaseAdapter() {

    /**
     * Set once during construction and shared by every row.
     */
    private var typeface: Typeface? = null
    companion object {
        /**
         * getView fills a new holder on each call and stores it as the row's tag, but no code
         * shown here reads the tag back.
         */
        class ViewHolder {
            lateinit var layout_order_goods_content: LinearLayout
            lateinit var img_goods_photo: ImageView
            lateinit var tv_goods_brand: TextView
            lateinit var tv_goods_name: TextView
            lateinit var tv_goods_price: TextView
            lateinit var tv_goods_num: TextView
            lateinit var tv_goods_size: TextView
            lateinit var iv_custom_card_info: ImageView
            lateinit var listview_product_label: MeasuredListView
            lateinit var tv_deposit: TextView
            lateinit var ll_custom_card_info: LinearLayout
            lateinit var tv_custom_card_info: TextView
        }
    }


    init {
        try {
            // Prefers the icon font cached on disk and falls back to the bundled asset when the
            // cached file is missing, empty or unreadable. If the bundled asset also fails,
            // typeface stays null.
            val fontPathMagic = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.ICONFONT_CACHE).toString() + File.separator + Constant.CACHE_FILE_PATH.STRING_ICONFONT_FILE_NAME
            val iconFontFile = File(fontPathMagic)
            typeface = if (iconFontFile.exists() && iconFontFile.length() != 0L) {
                Typeface.createFromFile(fontPathMagic)
            } else {
                FontLoader.getFont("fonts/iconfont.ttf")
            }
        } catch (e: Exception) {
            // Reached when the cached-file path throws, such as a file that exists but cannot be
            // parsed as a font. runCatching keeps a second failure on the asset path from escaping
            // the constructor.
            typeface = runCatching { FontLoader.getFont("fonts/iconfont.ttf") }.getOrNull()
        }
    }

    override fun getItem(position: Int): Any = packList[position]

    /**
     * The id is only the position, so it does not identify the pack itself.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = packList.size

    /**
     * convertView is ignored, so every call inflates and binds a new row. Each call also attaches
     * fresh click listeners that capture this call's position and pack.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val packs = packList[position]

        val holder: OrderListContentAdapter.Companion.ViewHolder
        val view: View
        holder = OrderListContentAdapter.Companion.ViewHolder()
        view = LayoutInflater.from(context).inflate(R.layout.item_order_list_content, parent, false)
        holder.layout_order_goods_content = view.findViewById(R.id.layout_order_goods_content)
        holder.img_goods_photo = view.findViewById(R.id.img_goods_photo)
        holder.tv_goods_brand = view.findViewById(R.id.tv_goods_brand)
        holder.tv_goods_name = view.findViewById(R.id.tv_goods_name)
        holder.tv_goods_price = view.findViewById(R.id.tv_goods_price)
        holder.tv_goods_num = view.findViewById(R.id.tv_goods_num)
        holder.tv_goods_size = view.findViewById(R.id.tv_goods_size)
        holder.listview_product_label = view.findViewById(R.id.listview_product_label)
        holder.tv_deposit = view.findViewById(R.id.tv_deposit)
        holder.ll_custom_card_info = view.findViewById(R.id.ll_custom_card_info)
        holder.tv_custom_card_info = view.findViewById(R.id.tv_custom_card_info)
        holder.iv_custom_card_info = view.findViewById(R.id.iv_custom_card_info)

        view.tag = holder
        // With a null spv, the brand, name, price, image and size views keep their layout
        // defaults; count, labels, deposit and card info are still bound.
        packs.spv?.let { product ->
            product.brand?.let {
                holder.tv_goods_brand.text = it.name
            }

            holder.tv_goods_name.text = product.name

            PriceUtils.formatTo2(context, product.price.toDouble(), holder.tv_goods_price, true)
            // A null or empty image URL loads the default drawable directly rather than handing
            // Glide an empty source.
            if (!product.image.isNullOrEmpty()) {
                Glide.with(context).load(product.image).placeholder(R.mipmap.img_the_beast_default_130_136).into(holder.img_goods_photo)
            } else {
                Glide.with(context).load(R.mipmap.img_the_beast_default_130_136).into(holder.img_goods_photo)
            }
            // An empty spvDesc leaves the size text unset, and the typeface is not applied either.
            product.spvDesc?.let { if (it.isNotEmpty()) {
                var spvDesc = it
                var key = ""
                if (typeface != null) {
                    holder.tv_goods_size.typeface = typeface
                }
                //这里显示字符集编码对应的图标
                val tbsFontKeyMap = PreferenceUtils.getHashMapData(context, Constant.TBS_FONT_KEY_MAP, String::class.java) as Map<String, String>
                tbsFontKeyMap.forEach {
                    key = it.key
                    //之后再做一次 Unicode解码
                    val unicodeToString = StringUtils.unicodeStringDecode(it.value)
                    //用替换的方式 得到最终数据
                    spvDesc = spvDesc.replace(key, unicodeToString)
                }
                holder.tv_goods_size.text = spvDesc
            }
            }
        }
        // count is converted to text and inserted into the count_num string resource.
        holder.tv_goods_num.text = context.getString(R.string.count_num, packs.count.toString())
        // A null or empty labels list hides the label list. Otherwise a new
        // OrderProductLabelAdapter is built for this row's labels.
        if (packs.labels != null && packs.labels?.size != 0) {
            holder.listview_product_label.visibility = View.VISIBLE
            val orderProductLabelAdapter = OrderProductLabelAdapter(context, packs.labels!!)
            ListViewUtils.setListViewHeightBasedOnChildren(holder.listview_product_label)
            holder.listview_product_label.dividerHeight = 0
            holder.listview_product_label.adapter = orderProductLabelAdapter
        } else {
            holder.listview_product_label.visibility = View.GONE
        }
        // lable is a single string, separate from the labels list. When it is non-empty it is
        // shown in the deposit view in a fixed colour; otherwise the view is hidden.
        if (packs.lable != null && packs.lable?.length != 0) {
            holder.tv_deposit.visibility = View.VISIBLE
            holder.tv_deposit.text = packs.lable
            holder.tv_deposit.setTextColor(Color.parseColor("#DD4F14"))
        } else {
            holder.tv_deposit.visibility = View.GONE
        }

        // In both branches the tracking event stores the row position under "index".
        holder.layout_order_goods_content.setOnClickListener {
            if (fromFlage == Constant.FROM_ORDER_LIST) {
                context.startActivity(Intent(context, OrderDetailSlidingActivity::class.java).putExtra(Constant.ORDER_CODE, orderID))
                context.let {
                    val eventInfo = HashMap<String, String>()
                    eventInfo.put("index", position.toString())
                    BeastTrackUtils.onEvent(it, UIUtils.getString(R.string.event_order_list_result), eventInfo)
                }
            } else if (fromFlage == Constant.FROM_ORDER_DETAIL) {
                // Only productId comes from the pack. The channel extra is always an empty string
                // and the scan flag is always false.
                val intent = Intent(context, ProductDetailSlidingActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constant.PRODUCT_ID, packs.productId)
                bundle.putString(Constant.PRODUCT_CHANNEL, "")
                bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                intent.putExtras(bundle)
                context.startActivity(intent)
                context.let {
                    val eventInfo = HashMap<String, String>()
                    eventInfo.put("index", position.toString())
                    BeastTrackUtils.onEvent(it, UIUtils.getString(R.string.event_order_detail_product), eventInfo)
                }
            }
        }


        //卡片信息
        if (packs.customCard != null) {
            // Builds the summary from the two counts. For example, blankNum 2 and writeNum 1 give
            // the blank-card text with 2, then ", ", then the written-card text with 1. blankNum 0
            // and writeNum 3 give only the written-card part, with no leading separator because
            // tempStr is still blank.
            var tempStr = ""
            if (packs.customCard!!.blankNum != null && packs.customCard!!.blankNum != 0) {
                tempStr += ("空白卡片" + packs.customCard!!.blankNum.toString() + "张")
            }
            if (packs.customCard!!.writeNum != null && packs.customCard!!.writeNum != 0) {
                if (!tempStr.isBlank()) {
                    tempStr += ", "
                }
                tempStr += ("代写卡片" + packs.customCard!!.writeNum.toString() + "张")
            }
            // Only both counts being exactly 0 gives the no-card text. If one count is null and
            // the other is 0, tempStr stays blank and the info row is hidden below.
            if (packs.customCard!!.blankNum == 0 && packs.customCard!!.writeNum == 0) {
                tempStr = "不需要卡片"
            }
            // The icon is made visible whenever customCard exists, even when the info row is then
            // hidden. With a null customCard, neither view's visibility is touched.
            holder.iv_custom_card_info.visibility = View.VISIBLE
            if (tempStr.isBlank()) {
                holder.ll_custom_card_info.visibility = View.GONE
            } else {
                holder.ll_custom_card_info.visibility = View.VISIBLE
                holder.tv_custom_card_info.text = tempStr
                // The row, its text and the icon all open the same screen for this row's pack.
                holder.ll_custom_card_info.setOnClickListener {
                    goToCustomCardShow(packs)
                }
                holder.tv_custom_card_info.setOnClickListener {
                    goToCustomCardShow(packs)
                }
                holder.iv_custom_card_info.setOnClickListener {
                    goToCustomCardShow(packs)
                }
            }
        }
        return view
    }

    /**
     * Needs a customCard with a non-null cardStyle, and an spv with a non-null name, or the !!
     * operators throw; a null brand gives a null "brand" extra. The style is matched ignoring case: "LOVER" opens the love card
     * screen, the three fixed codes open the label screen, and anything else opens the plain card
     * screen. All three get the same extras, with the whole customCard serialized to JSON as
     * "message".
     */
    fun goToCustomCardShow(packs: OrderPacks) {

        if (packs.customCard!!.cardStyle!!.equals("LOVER", true)) {
            //LOVER =爱心卡
            context.startActivity(Intent(context, CustomLoveCardShowActivity::class.java)
                    .putExtra("imageUrl", packs.spv!!.image)
                    .putExtra("message", GsonUtils.mGson.toJson(packs.customCard))
                    .putExtra("brand", packs.spv!!.brand?.name)
                    .putExtra("productName", packs.spv!!.name!!)
                    .putExtra("productCount", packs.count.toString())
            )
        } else if (packs.customCard!!.cardStyle!!.equals("C202201", true) ||
                packs.customCard!!.cardStyle!!.equals("C202202", true) ||
                packs.customCard!!.cardStyle!!.equals("C202203", true)
        ) {
            // Only these three exact codes, in any letter case, reach the label screen. Any other
            // style that is not "LOVER" falls through to the plain card screen.
            context.startActivity(Intent(context, CustomLabelShowActivity::class.java)
                    .putExtra("imageUrl", packs.spv!!.image)
                    .putExtra("message", GsonUtils.mGson.toJson(packs.customCard))
                    .putExtra("brand", packs.spv!!.brand?.name)
                    .putExtra("productName", packs.spv!!.name!!)
                    .putExtra("productCount", packs.count.toString())
            )
        } else {
            //普通卡片
            context.startActivity(Intent(context, CustomCardShowActivity::class.java)
                    .putExtra("imageUrl", packs.spv!!.image)
                    .putExtra("message", GsonUtils.mGson.toJson(packs.customCard))
                    .putExtra("brand", packs.spv!!.brand?.name)
                    .putExtra("productName", packs.spv!!.name!!)
                    .putExtra("productCount", packs.count.toString())
            )
        }


    }

}
