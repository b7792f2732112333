/*
 * Binds one editable greeting card per row of a RecyclerView and writes each edit straight back
 * into the shared CustomCardsBean, so the bean always holds the latest text. The row count comes
 * from writeNum, while the text lives in the cards list, so rows past the end of that list are
 * shown but not saved. On every bind, onBindViewHolder removes the previous TextWatchers, loads
 * the card's stored text, and then attaches fresh watchers. Each watcher filters out emoji, trims
 * the field to its line and length limits, and stores the result. The first row can also push its
 * text to the caller through OnItemChangeListener.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sobot.chat.utils.EmojiFilter
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.MyKotlinUtils
import com.ixdeto.thebeast.utils.MyUtils
import com.vipul.hp_hp.timelineview.TimelineView

import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * Adapter whose rows edit the to, from and content fields of bean.pack.customCard.cards, one card
 * per position.
 */
class CustomCardAdapter(private val mContext: Context, private val bean: CustomCardsBean) : RecyclerView.Adapter<CustomCardAdapter.Companion.ItemViewHolder>() {
    /**
     * Stays null until setItemChangeListener is called; until then, confirming apply-to-all only
     * updates card 0 and notifies no one.
     */
    private var onItemChangeListener:OnItemChangeListener?=null
    /**
     * Loaded once per adapter and reused for the tv_for and tv_from labels on every bind.
     */
    val bold=FontLoader.getFont("fonts/FGroteskBook.otf")
    fun setItemChangeListener(listener: OnItemChangeListener){
        this.onItemChangeListener=listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = View.inflate(parent.context, R.layout.item_custom_card, null)
        return ItemViewHolder(view, viewType)
    }

    /**
     * Passes the position and itemCount to TimelineView, so the first and last rows can get a
     * different view type from the middle rows.
     */
    override fun getItemViewType(position: Int): Int {
        //拿到 item viewType
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun getItemCount(): Int {
        // The !! operators make a missing pack, customCard or writeNum throw NullPointerException.
        // The row count can differ from cards.size.
        return bean.pack!!.customCard!!.writeNum!!
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Only the first row gets the rounded top background and a 10dp top margin. The else
        // branch resets both, because a recycled holder may have been row 0 before.
        if (position == 0) {
            holder.ll_card.setBackgroundResource(R.drawable.bg_12_top_round)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, UIUtil.dip2px(mContext, 10.0), 0, 0)
            holder.ll_card.layoutParams = params
            holder.top_empty_space.setBackgroundResource(R.color.status_bar_text_color_certification)
        } else {
            holder.ll_card.setBackgroundResource(R.color.white)
            holder.ll_card.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.top_empty_space.setBackgroundResource(R.color.white)
        }
        // Card labels are 1-based, so position 0 shows as card 1.
        holder.tv_card_no.text = "代写卡片" + (position + 1)
        //将第一张卡片的写卡文本应用到所有卡片
        if (position == 0) {
            // The button depends on cards.size, not writeNum. With a single card there is nothing
            // to apply it to.
            if (bean.pack!!.customCard!!.cards!!.size > 1) {
                holder.tv_applyToAll.visibility = View.VISIBLE
                holder.tv_applyToAll.setOnClickListener {
                    val instance=CustomJSDialog.getInstance(mContext)
                    instance.setTitle("将第一张卡片的内容应用给所有卡片,是否继续？")
                    instance.setPositiveButton("确认", false,object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // position is 0 here, so the fields currently shown in the first row
                            // are copied into card 0 before the bean is handed to the listener.
                            bean.pack!!.customCard!!.cards!![position].to = holder.et_for.text.toString()
                            bean.pack!!.customCard!!.cards!![position].from= holder.et_from.text.toString()
                            bean.pack!!.customCard!!.cards!![position].content = holder.et_message.text.toString()
                            onItemChangeListener?.onApplytoAllClick(bean)
                            dialog!!.dismiss()
                        }
                    })
                    instance.setNegativeButton("取消", false,object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.dismiss()
                        }
                    })
                    instance .showDialog()
                }
            } else {
                holder.tv_applyToAll.visibility = View.GONE
            }
        } else {
            holder.tv_applyToAll.visibility = View.GONE
        }

        (holder.et_message.tag as? TextWatcher)?.let { holder.et_message.removeTextChangedListener(it) }
        (holder.et_for.tag as? TextWatcher)?.let { holder.et_for.removeTextChangedListener(it) }
        (holder.et_from.tag as? TextWatcher)?.let { holder.et_from.removeTextChangedListener(it) }

        //显示已经编辑的卡片文本
        if (bean.pack!!.customCard!!.cards!!.isNotEmpty()) {
            // Guards rows whose position is at or beyond cards.size, which happens when writeNum
            // exceeds the list length.
            if (bean.pack!!.customCard!!.cards!!.size > position){
                holder.et_for.setText(bean.pack!!.customCard!!.cards!![position].to)
                holder.et_from.setText(bean.pack!!.customCard!!.cards!![position].from)
                holder.et_message.setText(bean.pack!!.customCard!!.cards!![position].content)
            }
        }

        //处理手写卡片字符
        val messageWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var isTrim = false
                // Read before any setText in this method, so the limit check uses the line count
                // of the text as typed.
                val lineCount = holder.et_message.lineCount
                // The emoji branch runs both filters together, while the else branch handles text
                // that only MyUtils.filter changes.
                if (s.toString() != EmojiFilter.filterEmoji(s.toString())) {
                    isTrim = true
                    holder.et_message.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                } else {
                    if (s.toString() != MyUtils.filter(s.toString())) {
                        isTrim = true
                        holder.et_message.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                    }
                }
                // The message may span at most three lines. One over-limit character is removed
                // per pass.
                if (lineCount > 3) {
                    var location = holder.et_message.selectionStart
                    // With a collapsed cursor inside the text, the character just before it is
                    // removed. For example, "abcd" with the cursor at 2 gives location 1, and the
                    // text becomes "a" + "cd" = "acd".
                    if (location == holder.et_message.selectionEnd && location < s.toString().length && location >= 1) {
                        location = location.minus(1)
                        holder.et_message.setText(s.toString().substring(0, location) + s.toString().substring(location + 1))
                    } else {
                        // For a selection range, or a cursor at 0 or at the end, the last
                        // character is removed instead.
                        holder.et_message.setText(s.toString().substring(0, s!!.length - 1))
                    }
                    isTrim = true
                } else {
                    // Above 30 units as measured by MyKotlinUtils.countText, the last character is
                    // cut off.
                    if (MyKotlinUtils.countText(s.toString()) > 30) {
                        holder.et_message.setText(s!!.substring(0, s.length - 1))
                        isTrim = true
                    }
                }
                // setText puts the cursor at the start, so after any change the cursor is moved to
                // the end.
                if (isTrim) {
                    holder.et_message.setSelection(holder.et_message.text.length)//将光标移动到最后
                }
                // adapterPosition is used rather than the bound position so the write follows the
                // holder after it is rebound; a row without a card (writeNum above cards.size) keeps none.
                bean.pack!!.customCard!!.cards!!.getOrNull(holder.adapterPosition)?.content = holder.et_message.text.toString()
            }
        }
        holder.et_message.addTextChangedListener(messageWatcher)
        // The tag keeps this watcher so the next bind of this holder can find it and remove it.
        holder.et_message.tag = messageWatcher

        // Same filtering as the message watcher, but the recipient field allows only one line and
        // a countText limit of 10.
        val forWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var isTrim = false
                val lineCount = holder.et_for.lineCount
                if (s.toString() != EmojiFilter.filterEmoji(s.toString())) {
                    isTrim = true
                    holder.et_for.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                } else {
                    if (s.toString() != MyUtils.filter(s.toString())) {
                        isTrim = true
                        holder.et_for.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                    }
                }
                if (lineCount > 1) {
                    var location = holder.et_for.selectionStart
                    if (location == holder.et_for.selectionEnd && location < s.toString().length && location >= 1) {
                        location = location.minus(1)
                        holder.et_for.setText(s.toString().substring(0, location) + s.toString().substring(location + 1))
                    } else {
                        holder.et_for.setText(s.toString().substring(0, s!!.length - 1))
                    }
                    isTrim = true
                } else {
                    // Unlike the message watcher, this measures the field's current text, which
                    // may already have been filtered above, rather than s.
                    if (MyKotlinUtils.countText(holder.et_for.text.toString()) > 10) {
                        holder.et_for.setText(s!!.substring(0, s.length - 1))
                        isTrim = true
                    }
                }
                if (isTrim) {
                    holder.et_for.setSelection(holder.et_for.text.length)//将光标移动到最后
                }
                // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is not bound,
                // and getOrNull then returns null, so the write is skipped.
                bean.pack!!.customCard!!.cards!!.getOrNull(holder.adapterPosition)?.to = holder.et_for.text.toString()
            }
        }
        holder.et_for.addTextChangedListener(forWatcher)
        holder.et_for.tag = forWatcher

        // Mirrors forWatcher for the sender field: one line, a countText limit of 10, and the
        // result stored into from.
        val fromWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var isTrim = false
                val lineCount = holder.et_from.lineCount
                if (s.toString() != EmojiFilter.filterEmoji(s.toString())) {
                    isTrim = true
                    holder.et_from.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                } else {
                    if (s.toString() != MyUtils.filter(s.toString())) {
                        isTrim = true
                        holder.et_from.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                    }
                }
                if (lineCount > 1) {
                    var location = holder.et_from.selectionStart
                    if (location == holder.et_from.selectionEnd && location < s.toString().length && location >= 1) {
                        location = location.minus(1)
                        holder.et_from.setText(s.toString().substring(0, location) + s.toString().substring(location + 1))
                    } else {
                        holder.et_from.setText(s.toString().substring(0, s!!.length - 1))
                    }
                    isTrim = true
                } else {
                    if (MyKotlinUtils.countText(holder.et_from.text.toString()) > 10) {
                        holder.et_from.setText(s!!.substring(0, s.length - 1))
                        isTrim = true
                    }
                }
                if (isTrim) {
                    holder.et_from.setSelection(holder.et_from.text.length)//将光标移动到最后
                }
                bean.pack!!.customCard!!.cards!!.getOrNull(holder.adapterPosition)?.from = holder.et_from.text.toString()
            }
        }
        holder.et_from.addTextChangedListener(fromWatcher)
        holder.et_from.tag = fromWatcher
        // Only the row at the last index of cards shows the bottom area. For example, with 3
        // cards, only position 2 shows it; with no cards, every row hides it.
        if (bean.pack!!.customCard!!.cards!!.isNotEmpty()){
            if (position==bean.pack!!.customCard!!.cards!!.size-1){
                holder.ll_bottom_area.visibility=View.VISIBLE
            }else{
                holder.ll_bottom_area.visibility=View.GONE
            }
        }else{
            holder.ll_bottom_area.visibility=View.GONE
        }
        // Set on every bind, with fake bold drawn on top of the loaded font.
        holder.tv_for.typeface=bold
        holder.tv_for.paint.isFakeBoldText=true
        holder.tv_from.typeface=bold
        holder.tv_from.paint.isFakeBoldText=true
    }

    /**
     * Declared in the companion object, so the adapter's type parameter refers to it as
     * CustomCardAdapter.Companion.ItemViewHolder.
     */
    companion object {
        // 使用内部类定义一个ViewHolder
        class ItemViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            /**
             * Each view is looked up once, when the holder is created, and reused across binds.
             */
            val top_empty_space: View = view.findViewById(R.id.top_empty_space)
            val ll_card: LinearLayout = view.findViewById(R.id.ll_card)
            val tv_card_no: TextView = view.findViewById(R.id.tv_card_no)
            val tv_applyToAll: TextView = view.findViewById(R.id.tv_applyToAll)
            val et_message: EditText = view.findViewById(R.id.et_message)
            val tv_for:TextView=view.findViewById(R.id.tv_for)
            val et_for: EditText = view.findViewById(R.id.et_for)
            val et_from: EditText = view.findViewById(R.id.et_from)
            val tv_from:TextView=view.findViewById(R.id.tv_from)
            val ll_bottom_area: LinearLayout = view.findViewById(R.id.ll_bottom_area)
        }
    }

    /**
     * Callback for the first row's apply-to-all button. It receives the whole bean after card 0
     * has been refreshed from the on-screen fields.
     */
    interface OnItemChangeListener {
        fun onApplytoAllClick(bean: CustomCardsBean)
    }
}
