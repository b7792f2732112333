/*
 * Lists the new-arrival products of one home-page group, optionally followed by a trailing "more"
 * cell. getItemCount adds one slot when showMore is set, and getItemViewType marks that last slot
 * VIEW_MORE, which the create and bind methods both branch on. Each click builds a deep-link
 * object and passes it to the listener given through setMainItemClickListener. It then reports the
 * click to BeastTrackUtils and Sensor, using groupPosition and the adapter position.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter

import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainIndexNewProductBean
import com.ixdeto.thebeast.network.deeplink.links.NewLink
import com.ixdeto.thebeast.network.deeplink.links.ProductLink
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener

import java.util.ArrayList

class NewArrivalAdapter(
    private val groupPosition: Int,
    private val showMore: Boolean,
    private val products: ArrayList<MainIndexNewProductBean.ProductItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The font is loaded once per adapter instance and applied again on every product bind.
     */
    val brandTypeface: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    /**
     * Stays null until setMainItemClickListener is called. Until then, clicks skip navigation but
     * are still tracked.
     */
    private var mainItemClickListener: MainItemClickListener? = null

    fun setMainItemClickListener(listener: MainItemClickListener) {
        mainItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_NORMAL -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_item_new_arrival_product, parent, false)
                NewProductViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_item_new_arrival_more, parent, false)
                MoreViewHolder(view)

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // For example, three products with showMore set give a count of 4, and position 3
            // becomes VIEW_MORE. Without showMore, no position is ever VIEW_MORE.
            showMore && position == itemCount - 1 -> {
                VIEW_MORE
            }
            else -> VIEW_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return if (showMore) products.size + 1 else products.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewProductViewHolder) {
            holder.tvNewArrivalProductBrand.typeface = brandTypeface
            // Indexing is in range because the extra slot is always the last one, so every
            // VIEW_NORMAL position is below products.size.
            val productItem = products[position]
            holder.tvNewArrivalProductBrand.text = productItem.brand?.name ?: ""
            Glide.with(UIUtils.getContext())
                .load(Uri.parse(productItem.featureImage))
                .placeholder(R.mipmap.img_the_beast_default_330_344)
                .into(holder.imgNewArrivalProduct)
            // The click listener is replaced on every bind and captures this productItem and
            // position. A recycled view therefore never opens the product it showed before.
            holder.itemView.setOnClickListener {
                // A null or empty id makes the click do nothing at all: no navigation and no
                // tracking.
                productItem.id?.let { id ->
                    if (id.isNotEmpty()) {
                        val productLink = ProductLink(id)
                        mainItemClickListener?.onItemClickListener(productLink)

                        // The index is zero-based "group-position". For example, group 2 and
                        // position 5 give "2-5".
                        BeastTrackUtils.onEvent(
                            UIUtils.getContext(), UIUtils.getString(
                                R.string.event_newArrival
                            ), hashMapOf("index" to "${groupPosition}-$position",
                                "productName" to (productItem.name ?: ""))
                        )

                        // The Sensor fields are one-based, so the same click reports 3 and 6.
                        Sensor.t("OperationClick",
                            mapOf(
                                "operation_module" to "新品",
                                "operation_module_number" to groupPosition + 1,
                                "operation_name" to (productItem.name ?: ""),
                                "module_number" to position + 1,
                                "skip_page_type" to "商品详情页-普通商品",
                                "skip_page_name" to "",
                                "skip_page_id" to id
                                )
                        )
                    }
                }
            }
        } else if (holder is MoreViewHolder) {
            // Only taps on the image react, not taps on the whole cell.
            holder.imgNewArrivalViewAll.setOnClickListener {
                val newLink = NewLink()
                mainItemClickListener?.onItemClickListener(newLink)

                // The item part of the index is always 0 here, whatever the position of the "more"
                // cell.
                BeastTrackUtils.onEvent(UIUtils.getContext(),
                    UIUtils.getString(R.string.event_showMore_arrival),
                    hashMapOf("index" to "$groupPosition-0")
                )
                // Here position always equals products.size, so module_number comes out as
                // products.size + 1.
                Sensor.t("OperationClick", mapOf(
                    "operation_module" to "新品",
                    "operation_module_number" to groupPosition + 1,
                    "operation_name" to "查看更多",
                    "module_number" to  position + 1,
                    "skip_page_type" to "搜索页",
                    "skip_page_name" to "新鲜上架",
                    "skip_page_id" to ""
                    )
                )
            }
        }
    }

    companion object {
        const val VIEW_NORMAL = 0
        const val VIEW_MORE = 1

        class NewProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgNewArrivalProduct: ImageView = itemView.findViewById<View>(R.id.imgNewArrivalProduct) as ImageView
            val tvNewArrivalProductBrand: TextView = itemView.findViewById<View>(R.id.tvNewArrivalProductBrand) as TextView
        }

        class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgNewArrivalViewAll: ImageView = itemView.findViewById<View>(R.id.imgNewArrivalViewAll) as ImageView
        }
    }

}
