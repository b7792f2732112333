/*
 * Shows one editable card per write slot in a RecyclerView and keeps each row's recipient, message
 * and sender fields in sync with the cards list inside the shared CustomCardsBean. Each bind first
 * styles the row for its position. It then detaches the watchers left on the recycled holder,
 * fills the fields from the bean, and attaches fresh watchers. Those watchers filter the input,
 * enforce line and length limits, and write the result back into the bean. On the first row, an
 * apply-to-all button asks for confirmation, saves that row's fields into card 0 and hands the
 * whole bean to the registered listener.
 */
package com.ixdeto.thebeast.view.order.customlovecard

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.utils.EmojiFilter
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.MyKotlinUtils
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.vipul.hp_hp.timelineview.TimelineView

import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * mContext is used for the confirmation dialog and for the dp conversion of the first row's
 * margin. The bean is shared and mutable: the watchers and the apply-to-all handler write into it
 * directly, and no copy is made.
 */
class CustomLoveCardAdapter(internal val mContext: Context, internal val bean: CustomCardsBean) : androidx.recyclerview.widget.RecyclerView.Adapter<CustomLoveCardAdapter.Companion.ItemViewHolder>() {

    companion object {
        /**
         * Looks up each child view once per holder. Each cast throws if the item layout lacks the
         * id or holds a different view type there.
         */
        class ItemViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            val top_empty_space: View
            val ll_card: LinearLayout
            val tv_card_no: TextView
            val tv_applyToAll: TextView
            val et_message: EditText
            val tv_for: TextView
            val et_for: EditText
            val et_from: EditText
            val tv_from: TextView
            val ll_bottom_area:LinearLayout

            init {
                this.top_empty_space =  view.findViewById(R.id.top_empty_space) as View
                this.ll_card = view.findViewById(R.id.ll_card) as LinearLayout
                this.tv_card_no = view.findViewById(R.id.tv_card_no) as TextView
                this.tv_applyToAll = view.findViewById(R.id.tv_applyToAll) as TextView
                this.et_message = view.findViewById(R.id.et_message) as EditText
                this.tv_for = view.findViewById(R.id.tv_for) as TextView
                this.et_for = view.findViewById(R.id.et_for) as EditText
                this.et_from = view.findViewById(R.id.et_from) as EditText
                this.tv_from = view.findViewById(R.id.tv_from) as TextView
                this.ll_bottom_area = view.findViewById(R.id.ll_bottom_area) as LinearLayout
            }

        }
    }

    /**
     * Optional. When it is null, the apply-to-all confirmation still saves card 0 but calls
     * nothing.
     */
    internal var onItemChangeListener: OnItemChangeListener? = null

    fun setItemChangeListener(listener: OnItemChangeListener) {
        this.onItemChangeListener = listener
    }


    /**
     * Loaded once per adapter instance, then applied to the tv_for and tv_from labels at the end
     * of every bind.
     */
    val bold = FontLoader.getFont("fonts/FGroteskBook.otf")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Inflating with a null root drops the root's layout_* attributes, so onBindViewHolder
        // sets ll_card's layout params itself.
        val view = View.inflate(parent.context, R.layout.item_custom_love_card, null)
        return ItemViewHolder(view, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // The type is worked out from the position relative to itemCount, so it changes with
        // whatever getItemCount returns.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    /**
     * The row count comes from writeNum, not from cards.size. Binding checks the card index
     * against cards.size before reading, and the watchers write only to a row that has a card.
     */
    override fun getItemCount(): Int {
        // Any null link in this chain throws. Example: with writeNum 3 and two cards, three rows
        // appear. The third row gets no text from the bean, and getOrNull drops its edits.
        return bean.pack!!.customCard!!.writeNum!!
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Both branches set the background, the layout params and the spacer colour. Holders are
        // recycled, so one that was bound at position 0 would otherwise keep its rounded top and
        // 10dp margin at another position.
        if (position==0){
            holder.ll_card.setBackgroundResource(R.drawable.bg_12_top_round)
            var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0,UIUtil.dip2px(mContext,10.0),0,0)
            holder.ll_card.setLayoutParams(layoutParams)
            holder.top_empty_space.setBackgroundResource(R.color.status_bar_text_color_certification)
        }else{
            holder.ll_card.setBackgroundResource(R.color.white)
            holder.ll_card.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT))
            holder.top_empty_space.setBackgroundResource(R.color.white)

        }

        // The label is one-based, so position 0 shows card 1.
        holder.tv_card_no.text = "代写卡片${position + 1}"

        if (position == 0) {
            // The button only appears when there is more than one card, since with a single card
            // there is nothing else to apply to.
            if (bean.pack!!.customCard!!.cards!!.size > 1) {
                holder.tv_applyToAll.visibility = View.VISIBLE
                holder.tv_applyToAll.setOnClickListener {
                    val customJSDialog = CustomJSDialog.getInstance(mContext)
                    customJSDialog.setTitle("将第一张卡片的内容应用给所有卡片,是否继续？")
                    // position is 0 inside this lambda. On confirm, the current text of all three
                    // fields is stored in card 0 first, so the listener receives the latest input.
                    // This adapter changes only card 0 and passes the whole bean on.
                    customJSDialog.setPositiveButton("确认", false, DialogInterface.OnClickListener { dialogInterface, i ->
                        bean.pack!!.customCard!!.cards!![position].to = holder.et_for.text.toString()
                        bean.pack!!.customCard!!.cards!![position].from = holder.et_from.text.toString()
                        bean.pack!!.customCard!!.cards!![position].content = holder.et_message.text.toString()
                        if (onItemChangeListener !=null){
                            onItemChangeListener!!.onApplytoAllClick(bean)
                        }
                        dialogInterface.dismiss()
                    })
                    customJSDialog.setNegativeButton("取消", false, DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                    })
                    customJSDialog.showDialog()
                }
            }else{
                holder.tv_applyToAll.visibility = View.GONE

            }
        }else {
            // This also hides the button on a holder that was last bound at position 0.
            holder.tv_applyToAll.visibility = View.GONE
        }
        (holder.et_message.tag as? TextWatcher)?.let { holder.et_message.removeTextChangedListener(it) }
        (holder.et_for.tag as? TextWatcher)?.let { holder.et_for.removeTextChangedListener(it) }
        (holder.et_from.tag as? TextWatcher)?.let { holder.et_from.removeTextChangedListener(it) }
        // Each field holds at most one watcher from this adapter at a time. Without the detach
        // step, every rebind would stack another filtering watcher, and each one would run on
        // every keystroke. The setText calls below also run while no watcher is attached, so they
        // trigger no filtering and no write-back.
        if (bean.pack!!.customCard!!.cards!!.size > 0) {
            // Rows whose index is past the last card get no text from the bean here.
            if (bean.pack!!.customCard!!.cards!!.size > position) {
                holder.et_for.setText(bean.pack!!.customCard!!.cards!![position].to)
                // The `to!!` throws if the card's value is null. A non-empty value is shown
                // centred, an empty one start-aligned.
                if (bean.pack!!.customCard!!.cards!![position].to!!.length > 0) {
                    holder.et_for.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    holder.et_for.textAlignment =  View.TEXT_ALIGNMENT_CENTER
                    holder.et_for.gravity = Gravity.CENTER
                }else{
                    holder.et_for.textAlignment =  View.TEXT_ALIGNMENT_TEXT_START
                    holder.et_for.gravity = Gravity.LEFT
                }
                holder.et_from.setText(bean.pack!!.customCard!!.cards!![position].from)
                if (bean.pack!!.customCard!!.cards!![position].from!!.length > 0) {
                    holder.et_from.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    holder.et_from.textAlignment =  View.TEXT_ALIGNMENT_CENTER
                    holder.et_from.gravity = Gravity.CENTER

                }else{
                    holder.et_from.textAlignment =  View.TEXT_ALIGNMENT_TEXT_START
                    holder.et_from.gravity = Gravity.LEFT
                }
                holder.et_message.setText(bean.pack!!.customCard!!.cards!![position].content)
            }
        }

        // The message field allows at most 3 rendered lines and a MyKotlinUtils.countText value of
        // 36.
        val messageWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var repeat = false
                var string = s.toString()
                // If either filter changes the text, the field is replaced with both filters
                // applied. That setText runs this watcher again, nested, on the filtered text, and
                // the nested run stores its own result.
                if (string != EmojiFilter.filterEmoji(s.toString()) || string != MyUtils.filter(s.toString())){
                    repeat=true
                    holder.et_message.setText( EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                }
                // Non-empty text is centred and bold with 10/11/10dp padding. Empty text shows
                // start-aligned and normal weight with 17/11/3dp padding.
                if (string.length > 0) {
                    holder.et_message.textAlignment =  View.TEXT_ALIGNMENT_CENTER
                    holder.et_message.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    holder.et_message.setPadding(UIUtils.dp2px(10f),UIUtils.dp2px(11),UIUtils.dp2px(10f),0)
                } else {
                    holder.et_message.textAlignment =  View.TEXT_ALIGNMENT_TEXT_START
                    holder.et_message.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    holder.et_message.setPadding(UIUtils.dp2px(17),UIUtils.dp2px(11),UIUtils.dp2px(3),0)


                }

                // 超出行数或字数时删去刚输入的字符
                if (holder.et_message.lineCount > 3) {
                    // With a collapsed caret where 1 ≤ start < length, the character just before
                    // the caret is removed. Example: "abcd" with the caret at 2 gives "a" + "cd" =
                    // "acd". In any other case, including a caret at the end, the last character
                    // is removed.
                    var selectStart = holder.et_message.selectionStart
                    var selectEnd = holder.et_message.selectionEnd
                    if (selectStart == selectEnd && selectStart < string.length && selectStart >= 1) {
                        string = string.substring(0, selectStart - 1) + string.substring(selectStart)
                    } else {
                        string = string.substring(0, s!!.length - 1)
                    }
                    holder.et_message.setText(string)
                    repeat = true

                }
                else if ( MyKotlinUtils.countText(string) > 36) {
                    // Only the last character is removed. The setText runs this watcher again, so
                    // trimming repeats while the count stays above 36.
                    string = string.substring(0, s!!.length - 1)
                    holder.et_message.setText(string)
                    repeat = true
                }

                // setText resets the caret, so after any rewrite it is moved back to the end of
                // the text.
                if (repeat){
                    holder.et_message.setSelection(holder.et_message.getText().length)
                }
                // The value is read back from the field after any nested rewrites. It is stored
                // under the holder's current adapter position rather than the bound one. getOrNull
                // skips the write both when that index has no card and when the position is -1
                // because the holder is detached.
                bean.pack!!.customCard!!.cards!!.getOrNull(holder.adapterPosition)?.content = holder.et_message.text.toString()

            }
        }
        holder.et_message.addTextChangedListener(messageWatcher)
        // The tag is where the next bind finds this watcher to detach it, so the field's tag is
        // used only for this.
        holder.et_message.tag = messageWatcher
        val forWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The line count is read before this call changes the text. The recipient field
                // allows one line and a countText value of 12.
                var lineCount = holder.et_for.lineCount
                var repeat = false
                var string = s.toString()
                if (string != EmojiFilter.filterEmoji(s.toString()) || string != MyUtils.filter(s.toString())){
                    repeat=true

                    holder.et_for.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                }

                if (string.length > 0) {
                    holder.et_for.textAlignment =  View.TEXT_ALIGNMENT_CENTER
                    holder.et_for.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    holder.et_for.gravity = Gravity.CENTER
                } else {
                    holder.et_for.textAlignment =  View.TEXT_ALIGNMENT_TEXT_START
                    holder.et_for.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    holder.et_for.gravity = Gravity.LEFT

                }

                // The same one-character removal as in the message watcher: before a collapsed
                // caret when it lies inside the text, otherwise the last character.
                if (lineCount > 1) {
                    var selectStart = holder.et_for.selectionStart
                    var selectEnd = holder.et_for.selectionEnd
                    if (selectStart == selectEnd && selectStart < string.length && selectStart >= 1) {
                        string = string.substring(0, selectStart - 1) + string.substring(selectStart)
                    } else {
                        string = string.substring(0, s!!.length - 1)
                    }
                    holder.et_for.setText(string)
                    repeat = true

                }
                else if ( MyKotlinUtils.countText(holder.et_for.text.toString()) > 12) {
                    // The limit check reads the field's current text, which a filter rewrite above
                    // may already have changed, but the character is still cut from the unfiltered
                    // string.
                    string = string.substring(0, s!!.length - 1)
                    holder.et_for.setText(string)
                    repeat = true
                }
                if (repeat){
                    holder.et_for.setSelection(holder.et_for.getText().length)
                }
                // This stores the result as the card's recipient under the holder's current
                // position, and skips the write when there is no card there.
                bean.pack!!.customCard!!.cards!!.getOrNull(holder.adapterPosition)?.to = holder.et_for.text.toString()



            }
        }
        holder.et_for.addTextChangedListener(forWatcher)
        holder.et_for.tag = forWatcher



        // This works like the recipient watcher (one line, countText 12) but applies to et_from
        // and writes the card's from value.
        val fromWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var lineCount = holder.et_from.lineCount
                var repeat = false
                var string = s.toString()
                if (string != EmojiFilter.filterEmoji(s.toString())  || string != MyUtils.filter(s.toString())){
                    repeat=true

                    holder.et_from.setText( EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))

                }
                if (string.length > 0) {
                    holder.et_from.textAlignment =  View.TEXT_ALIGNMENT_CENTER
                    holder.et_from.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    holder.et_from.gravity= Gravity.CENTER
                } else {
                    holder.et_from.textAlignment =  View.TEXT_ALIGNMENT_TEXT_START
                    holder.et_from.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    holder.et_from.gravity = Gravity.LEFT

                }
                if (lineCount > 1) {
                    var selectStart = holder.et_from.selectionStart
                    var selectEnd = holder.et_from.selectionEnd
                    if (selectStart == selectEnd && selectStart < string.length && selectStart >= 1) {
                        string = string.substring(0, selectStart - 1) + string.substring(selectStart)
                    } else {
                        string = string.substring(0, s!!.length - 1)
                    }
                    holder.et_from.setText(string)
                    repeat = true

                }
                else if ( MyKotlinUtils.countText(holder.et_from.text.toString()) > 12) {
                    string = string.substring(0, s!!.length - 1)
                    holder.et_from.setText(string)
                    repeat = true
                }
                if (repeat){
                    holder.et_from.setSelection(holder.et_from.getText().length)
                }
                // The write is skipped for a missing card or for a detached holder with position
                // -1.
                bean.pack!!.customCard!!.cards!!.getOrNull(holder.adapterPosition)?.from = holder.et_from.text.toString()



            }
        }
        holder.et_from.addTextChangedListener(fromWatcher)
        holder.et_from.tag = fromWatcher

        // The bottom area shows only on the row whose index equals the last card index. Example:
        // with 3 cards only row 2 shows it, and rows added by a larger writeNum never do.
        if (bean.pack!!.customCard!!.cards!!.size>0){
           if (position==bean.pack!!.customCard!!.cards!!.size-1){
               holder.ll_bottom_area.visibility = View.VISIBLE
           }else{
               holder.ll_bottom_area.visibility = View.GONE
           }
        }else{
            holder.ll_bottom_area.visibility = View.GONE
        }
        // The labels use the font loaded at construction, with fake bold added on top of it.
        holder.tv_for.typeface=bold
        holder.tv_for.paint.isFakeBoldText = true
        holder.tv_from.typeface=bold
        holder.tv_from.paint.isFakeBoldText = true
    }

    /**
     * This callback is called only from the confirm button on the first row, after card 0 holds
     * the current text of that row.
     */
    interface OnItemChangeListener {
        /**
         * 将第一张卡片内容应用给所有卡片时调用
         */
        fun onApplytoAllClick(bean: CustomCardsBean)

    }
}
