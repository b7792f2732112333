/*
 * Shows one editable row per card in bean.pack.customCard.cards and writes each text edit straight
 * back into those card objects, so the bean itself holds the form's state. getItemViewType picks
 * the layout from cardStyle, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * hands it to one of two near-identical bind methods that fill the fields, attach text watchers
 * and wire the buttons. Each watcher filters the typed text, caps its length, stores it on the
 * card at the holder's current adapter position and bolds non-empty fields. All rows share one
 * date picker, created on the first date tap, and the field currentPickPosition tells its callback
 * which card to update. The two listeners are read only when an event fires, so they may be set
 * before or after the adapter is attached.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.sobot.chat.utils.EmojiFilter
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.TimePickerView
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.MyKotlinUtils
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

import java.util.Date

import kotlin.math.min

import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * Holds the bean it is given and assigns fields on its card objects in place, so anything else
 * holding the same bean sees every edit; pack, customCard and cards must stay non-null, since most
 * reads use !!.
 */
class CustomLabelAdapter(
    internal val mContext: Context,
    internal val bean: CustomCardsBean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    val bold = FontLoader.getFont("fonts/FGroteskBook.otf")
    private var onFirstItemClickListener: OnFirstItemClickListener? = null
    internal var onItemChangeListener: OnItemChangeListener? = null
    /**
     * Single picker shared by every row; it stays null until the first date tap calls
     * initBirthdayDialog and is then reused, which is why its callback cannot capture a row
     * position and reads currentPickPosition instead.
     */
    private var pvTime: TimePickerView? = null

    /**
     * Position of the row whose date button was tapped last; it is set in the click handler just
     * before the picker is shown and read by onTimeSelect, so it must be updated before each show.
     */
    var currentPickPosition = 0;

    fun setItemChangeListener(listener: OnItemChangeListener) {
        onItemChangeListener = listener
    }

    fun setFirstItemClickListener(listener: OnFirstItemClickListener) {
        onFirstItemClickListener = listener
    }

    /**
     * Fired with the row's bind-time position whenever its message, for or label field gains
     * focus, in either layout; it fires for rows beyond position 0 too.
     */
    interface OnFirstItemClickListener {
        fun onFristItemClick(position: Int)
    }

    /**
     * Fired after the first row's apply-to-all button has copied its fields into every card and a
     * refresh has been requested; the whole mutated bean is passed.
     */
    interface OnItemChangeListener {
        fun onApplytoAllClick(bean: CustomCardsBean)
    }

    /**
     * viewType is the value from getItemViewType: 0 inflates the C202201 row into ItemViewHolder,
     * and any other value inflates the shared C202202/C202203 row into ItemViewHolder2. Both are
     * inflated with a null root, because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            var view = View.inflate(parent.context, R.layout.item_c202201_label, null)
            holder = ItemViewHolder(view, viewType)
        } else {
            var view = View.inflate(parent.context, R.layout.item_c202202_label, null)
            holder = ItemViewHolder2(view, viewType)
        }
        return holder
    }


    /**
     * item显示类型：0为C202201代写卡片，1为其他代写卡片
     */
    override fun getItemViewType(position: Int): Int {
        // Every row gets the same type, because the test reads the bean, not the position; a null
        // anywhere in the chain makes the comparison false, so a missing style falls to type 1.
        // For example, "C202201" gives 0 and "C202203" gives 1.
        return if (bean.pack?.customCard?.cardStyle?.contains("C202201") == true) 0 else 1
    }

    override fun getItemCount(): Int {
        // Unlike getItemViewType, this uses !!, so a null pack, customCard or cards throws here
        // when RecyclerView asks for the count.
        return bean!!.pack!!.customCard!!.cards!!.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        // Dispatches on the holder class, which onCreateViewHolder chose from the same view type,
        // so each holder always meets its own bind method.
        if (holder is ItemViewHolder) {
            bindItemViewHolder(holder, position)
        } else if (holder is ItemViewHolder2) {
            bindItemViewHolder2(holder, position)
        }

    }

    //C202202/C202203 代写卡片Item
    private fun bindItemViewHolder2(holder: ItemViewHolder2, position: Int) {

        // Row 0 gets the rounded-top background, a 10dp top margin and the coloured top spacer.
        // Every other row resets all three, because holders are recycled and a holder that once
        // showed row 0 would otherwise keep that styling further down the list.
        if (position == 0) {
            holder.ll_card.setBackgroundResource(R.drawable.bg_12_top_round)
            var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, UIUtil.dip2px(mContext, 10.0), 0, 0)
            holder.ll_card.layoutParams = params
            holder.top_empty_space.setBackgroundResource(R.color.status_bar_text_color_certification)

        } else {
            holder.ll_card.setBackgroundResource(R.color.white)
            holder.ll_card.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.top_empty_space.setBackgroundResource(R.color.white)
        }

        // Numbers are 1-based for display, so position 0 shows 代写卡片1 and position 2 shows 代写卡片3.
        holder.tv_card_no.text = "代写卡片${position + 1}"

        // Apply-to-all shows only on row 0 and only with more than one card. With 3 cards, row 0
        // shows it and rows 1 and 2 hide it; with 1 card it is hidden everywhere.
        if (position == 0) {
            if (bean.pack!!.customCard!!.cards!!.size > 1) {
                holder.tv_applyToAll.visibility = View.VISIBLE
                holder.tv_applyToAll.setOnClickListener {
                    //把当前卡片内容应用到全部卡片
                    for (card in bean.pack!!.customCard!!.cards!!) {
                        // Values come from this holder's views at click time, so what row 0 shows,
                        // including the date string on its button, is copied into every card, row
                        // 0 included.
                        card.to = holder.et_for.text.toString()
                        card.content = holder.et_message.text.toString()
                        card.date = holder.et_date.text.toString()
                        card.label = holder.et_label.text.toString()
                    }
                    // Rebinding every row is what makes the copied values appear in the other
                    // rows' fields; the listener is told only after that refresh has been
                    // requested.
                    notifyDataSetChanged()
                    onItemChangeListener?.onApplytoAllClick(bean)
                }
            } else {
                holder.tv_applyToAll.visibility = View.GONE
            }
        } else {
            holder.tv_applyToAll.visibility = View.GONE
        }

        //设置From To内容
        if (bean.pack!!.customCard!!.cards!!.size > 0 && bean.pack!!.customCard!!.cards!!.size > position) {
            holder.et_for.setText(bean.pack!!.customCard!!.cards!![position].to)
            holder.et_message.setText(bean.pack!!.customCard!!.cards!![position].content)
            // Bold is applied here only for non-empty text; switching back to normal is done by
            // the watchers when a field is cleared.
            if (bean.pack!!.customCard!!.cards!![position].to != null && bean.pack!!.customCard!!.cards!![position].to!!.isNotEmpty()) {
                holder.et_for.setTypeface(holder.et_for.typeface, Typeface.BOLD)
            }
            if (bean.pack!!.customCard!!.cards!![position].content != null && bean.pack!!.customCard!!.cards!![position].content!!.isNotEmpty()) {
                holder.et_message.setTypeface(holder.et_for.typeface, Typeface.BOLD)
            }
        }
        (holder.et_message.tag as? TextWatcher)?.let { holder.et_message.removeTextChangedListener(it) }
        // Watchers are remembered in the view's tag so the next bind of a recycled holder can
        // remove the previous one first. Without that, each rebind would stack another watcher,
        // and one keystroke would run all of them against different rows.
        val messageWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The field is rewritten only when either filter changes the text; the cleaned
                // text is passed through MyUtils.filter and then EmojiFilter.filterEmoji. Calling
                // setText from afterTextChanged runs this watcher again with the cleaned text
                // before this call continues.
                var content = s.toString()
                //过滤emoji表情
                if (content != EmojiFilter.filterEmoji(s.toString()) || content != MyUtils.filter(
                        content
                    )
                ) {
                    holder.et_message.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                }
                //限制字数
                if (MyKotlinUtils.countText(s.toString()) > 16) {
                    // Over 16 by countText, the message is cut with getSubText(content, 16), where
                    // content is the text captured at the start of this call, before any filtering
                    // above.
                    var selectIndex = holder.et_message.selectionEnd
                    // The cursor is checked before the text is replaced. If it was in the middle,
                    // the min keeps it at its old index, but no further than the end of the cut
                    // text. For example, 18 chars with the cursor at 5, cut to 16, gives
                    // min(18+5-16, 5) = 5. If the cursor was at the end, it moves to the end of
                    // the cut text.
                    if (selectIndex < holder.et_message.length()) {
                        holder.et_message.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_message.setSelection(
                            min(
                                content.length + selectIndex - holder.et_message.length(),
                                min(selectIndex, holder.et_message.length())
                            )
                        )
                    } else {
                        // The cursor was at the end, so it is put at the end of the cut text,
                        // whose length comes from a second getSubText call on the same input.
                        holder.et_message.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_message.setSelection(
                            MyKotlinUtils.getSubText(
                                content,
                                16
                            ).length
                        )
                    }
                }
                // The card is found by adapterPosition at the time of the edit, not the bind-time
                // position, so it matches the row this holder currently shows; the stored value is
                // the field's text after any filtering and cutting.
                bean.pack!!.customCard!!.cards!![holder!!.adapterPosition].content =
                    holder.et_message.text.toString()
                // Bold follows the content on every edit, and clearing the field returns it to the
                // default typeface.
                if (holder.et_message.text.toString().isNotEmpty()) {
                    holder.et_message.setTypeface(holder.et_message.typeface, Typeface.BOLD)
                } else {
                    holder.et_message.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
        // Attached only after the model text was set above, so that setText does not run this new
        // watcher.
        holder.et_message.addTextChangedListener(messageWatcher)
        holder.et_message.tag = messageWatcher
        (holder.et_for.tag as? TextWatcher)?.let { holder.et_for.removeTextChangedListener(it) }
        // The for field is capped at 8 by countText in this layout, against 16 in the C202201
        // layout; otherwise it follows the message watcher step for step.
        val forWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var content = s.toString()
                //过滤emoji表情
                if (content != EmojiFilter.filterEmoji(
                        s.toString()
                    ) || content != MyUtils.filter(content)
                ) {
                    holder.et_for.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                }
                //限制字数

                if (MyKotlinUtils.countText(s.toString()) > 8) {
                    var selectIndex = holder.et_for.selectionEnd
                    // A worked case, if the cut leaves 8 characters: 10 characters with the cursor
                    // at 9 give min(10 + 9 - 8, min(9, 8)) = min(11, 8) = 8, the end of the cut
                    // text, and with the cursor at 3 they give min(5, 3) = 3.
                    if (selectIndex < holder.et_for.length()) {
                        holder.et_for.setText(MyKotlinUtils.getSubText(content, 8))
                        holder.et_for.setSelection(
                            min(
                                content.length + selectIndex - holder.et_for.length(),
                                min(selectIndex, holder.et_for.length())
                            )
                        )
                    } else {
                        holder.et_for.setText(MyKotlinUtils.getSubText(content, 8))
                        holder.et_for.setSelection(MyKotlinUtils.getSubText(content, 8).length)
                    }
                }

                bean.pack!!.customCard!!.cards!![holder.adapterPosition].to =
                    holder.et_for.text.toString()
                if (holder.et_for.text.toString().isNotEmpty()) {
                    holder.et_for.setTypeface(holder.et_for.typeface, Typeface.BOLD)
                } else {
                    holder.et_for.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
        holder.et_for.addTextChangedListener(forWatcher)
        holder.et_for.tag = forWatcher

        (holder.et_label.tag as? TextWatcher)?.let { holder.et_label.removeTextChangedListener(it) }
        val labelWatcher = object : TextWatcher {
            // Integer.min, used below, is a Java 8 method that Android offers from API 24, which
            // this annotation declares.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun afterTextChanged(s: Editable?) {
                var content = s.toString()
                //过滤emoji表情
                if (s.toString() != EmojiFilter.filterEmoji(s.toString()) || s.toString() != MyUtils.filter(
                        content
                    )
                ) {
                    // Here the filtered text is kept in content, for counting and truncation, and
                    // is also written back to the field.
                    content = EmojiFilter.filterEmoji(MyUtils.filter(s.toString()))
                    holder.et_label.setText(content)
                }
                //限制字数
                if (MyKotlinUtils.countText(content) > 16) {
                    // Because content now holds the filtered text, counting and cutting here work
                    // on what the field shows after filtering, so characters removed by the
                    // filters do not count toward the 16.
                    var selectIndex = holder.et_label.selectionEnd
                    if (selectIndex < holder.et_label.length()) {
                        holder.et_label.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_label.setSelection(
                            Integer.min(
                                content.length + selectIndex - holder.et_label.length(),
                                Integer.min(selectIndex, holder.et_label.length())
                            )
                        )
                    } else {
                        holder.et_label.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_label.setSelection(
                            MyKotlinUtils.getSubText(
                                content,
                                16
                            ).length
                        )
                    }
                }
                // Every label change, including the default set further down in this bind, is
                // stored on the card at the watcher's adapterPosition.
                bean.pack!!.customCard!!.cards!![holder.adapterPosition].label =
                    holder.et_label.text.toString()

                if (holder.et_label.text.toString().isNotEmpty()) {
                    holder.et_label.setTypeface(holder.et_label.typeface, Typeface.BOLD)
                } else {
                    holder.et_label.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
        holder.et_label.addTextChangedListener(labelWatcher)
        holder.et_label.tag = labelWatcher

        // date must be non-null, since !! throws otherwise. An empty string is replaced with
        // today's date in the form TimeUtils.dateToStrTime gives, and that default is written into
        // the card, so the card holds a date even if the button is never tapped.
        if (bean.pack!!.customCard!!.cards!![position].date!!.isNotEmpty()) {
            holder.et_date.text = bean.pack!!.customCard!!.cards!![position].date!!.toString();
        } else {
            //默认日期
            bean.pack!!.customCard!!.cards!![position].date = TimeUtils.dateToStrTime(Date())
            holder.et_date.text = TimeUtils.dateToStrTime(Date())
        }
        holder.et_date.setOnClickListener() {
            // The row is recorded before the picker opens, because the single shared picker has no
            // other way to know which card its selection belongs to.
            currentPickPosition = position
            //关闭键盘
            if ((mContext as Activity).currentFocus != null) {
                // The cast on the line above requires mContext to be an Activity and smart-casts
                // it for the calls below. With no focused view or no window token, the hide step
                // is skipped.
                if (mContext.currentFocus!!.windowToken != null) {
                    (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        mContext.currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
            // The picker is built once, on the first tap in any row, and every later tap reuses
            // it.
            if (pvTime != null) {
                pvTime?.show()
            } else {
                initBirthdayDialog()
                pvTime?.show()
            }
        }
        //底部相关按钮容器
        if (bean.pack!!.customCard!!.cards!!.isNotEmpty()) {
            // The bottom button area shows only on the last row, so with 4 cards only position 3
            // shows it; the GONE branches reset recycled holders.
            if (position == bean.pack!!.customCard!!.cards!!.size - 1) {
                holder!!.ll_bottom_area.visibility = View.VISIBLE
            } else {
                holder!!.ll_bottom_area.visibility = View.GONE
            }
        } else {
            holder!!.ll_bottom_area.visibility = View.GONE
        }

        // For these two styles, a card with a null label gets the default text SHANGHAI, which is
        // also written to the card so the model holds it without any edit. Because the label
        // watcher is already attached, this setText runs it as well, and it stores the same value.
        if (bean!!.pack!!.customCard!!.cardStyle == "C202202" || bean!!.pack!!.customCard!!.cardStyle == "C202203") {
            if (bean!!.pack!!.customCard!!.cards!![position].label == null) {
                holder.et_label.setText("SHANGHAI")
                bean.pack!!.customCard!!.cards!![position].label =
                    holder.et_label.text.toString()
            } else {
                holder.et_label.setText(bean.pack!!.customCard!!.cards!![position].label)
            }
        }

        // Picks the style image; any style other than C202202, including C202203, uses the C202203
        // drawable.
        if (bean!!.pack!!.customCard!!.cardStyle == "C202202") {
            holder.iv_valume_info.background = UIUtils.getDrawable(R.drawable.item_c202202_label)
        } else if (bean!!.pack!!.customCard!!.cardStyle == "C202203") {
            holder.iv_valume_info.background = UIUtils.getDrawable(R.drawable.item_c202203_label)
        } else {
            holder.iv_valume_info.background = UIUtils.getDrawable(R.drawable.item_c202203_label)
        }

        // The focus listeners capture the bind-time position, not adapterPosition, and report it
        // only when a field gains focus, not when it loses focus.
        holder!!.et_message.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (onFirstItemClickListener != null) {
                        onFirstItemClickListener!!.onFristItemClick(position)
                    }
                }
            }

        holder!!.et_for.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (onFirstItemClickListener != null) {
                        onFirstItemClickListener!!.onFristItemClick(position)
                    }
                }
            }

        holder!!.et_label.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (onFirstItemClickListener != null) {
                        onFirstItemClickListener!!.onFristItemClick(position)
                    }
                }
            }
    }

    //C202201 代写卡片Item
    private fun bindItemViewHolder(holder: ItemViewHolder, position: Int) {

        // Same first-row styling as bindItemViewHolder2; ItemViewHolder has no style image, so
        // nothing here sets one.
        if (position == 0) {
            holder.ll_card.setBackgroundResource(R.drawable.bg_12_top_round)
            var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, UIUtil.dip2px(mContext, 10.0), 0, 0)
            holder.ll_card.layoutParams = params
            holder.top_empty_space.setBackgroundResource(R.color.status_bar_text_color_certification)

        } else {
            holder.ll_card.setBackgroundResource(R.color.white)
            holder.ll_card.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.top_empty_space.setBackgroundResource(R.color.white)
        }

        holder.tv_card_no.text = "代写卡片${position + 1}"

        if (position == 0) {
            if (bean.pack!!.customCard!!.cards!!.size > 1) {
                holder.tv_applyToAll.visibility = View.VISIBLE
                holder.tv_applyToAll.setOnClickListener {
                    //把当前卡片内容应用到全部卡片
                    for (card in bean.pack!!.customCard!!.cards!!) {
                        card.to = holder.et_for.text.toString()
                        card.content = holder.et_message.text.toString()
                        card.date = holder.et_date.text.toString()
                        card.label = holder.et_label.text.toString()
                    }
                    // The refresh rebinds row 0 too, so its watchers are replaced and its fields
                    // are set again from the values just copied.
                    notifyDataSetChanged()
                    onItemChangeListener?.onApplytoAllClick(bean)
                }
            } else {
                holder.tv_applyToAll.visibility = View.GONE
            }
        } else {
            holder.tv_applyToAll.visibility = View.GONE
        }

        //设置From To内容
        if (bean.pack!!.customCard!!.cards!!.size > 0 && bean.pack!!.customCard!!.cards!!.size > position) {
            holder.et_for.setText(bean.pack!!.customCard!!.cards!![position].to)
            holder.et_message.setText(bean.pack!!.customCard!!.cards!![position].content)
            if (bean.pack!!.customCard!!.cards!![position].to != null && bean.pack!!.customCard!!.cards!![position].to!!.isNotEmpty()) {
                holder.et_for.setTypeface(holder.et_for.typeface, Typeface.BOLD)
            }
            if (bean.pack!!.customCard!!.cards!![position].content != null && bean.pack!!.customCard!!.cards!![position].content!!.isNotEmpty()) {
                holder.et_message.setTypeface(holder.et_for.typeface, Typeface.BOLD)
            }
        }
        (holder.et_message.tag as? TextWatcher)?.let { holder.et_message.removeTextChangedListener(it) }
        // In the C202201 layout the message may be up to 20 by countText, against 16 in the other
        // layout; filtering and saving work as in that layout.
        val messageWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var content = s.toString()
                //过滤emoji表情
                if (content != EmojiFilter.filterEmoji(s.toString()) || content != MyUtils.filter(
                        content
                    )
                ) {
                    holder.et_message.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                }
                //限制字数
                if (MyKotlinUtils.countText(s.toString()) > 20) {
                    // A cursor example for the cut to 20, if 20 characters remain: 23 characters
                    // with the cursor at 10 give min(23 + 10 - 20, min(10, 20)) = min(13, 10) =
                    // 10, so the cursor stays where it was.
                    var selectIndex = holder.et_message.selectionEnd
                    if (selectIndex < holder.et_message.length()) {
                        holder.et_message.setText(MyKotlinUtils.getSubText(content, 20))
                        holder.et_message.setSelection(
                            min(
                                content.length + selectIndex - holder.et_message.length(),
                                min(selectIndex, holder.et_message.length())
                            )
                        )
                    } else {
                        holder.et_message.setText(MyKotlinUtils.getSubText(content, 20))
                        holder.et_message.setSelection(
                            MyKotlinUtils.getSubText(
                                content,
                                20
                            ).length
                        )
                    }
                }
                bean.pack!!.customCard!!.cards!![holder!!.adapterPosition].content =
                    holder.et_message.text.toString()
                if (holder.et_message.text.toString().isNotEmpty()) {
                    holder.et_message.setTypeface(holder.et_message.typeface, Typeface.BOLD)
                } else {
                    holder.et_message.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
        holder.et_message.addTextChangedListener(messageWatcher)
        holder.et_message.tag = messageWatcher
        (holder.et_for.tag as? TextWatcher)?.let { holder.et_for.removeTextChangedListener(it) }
        // The for field here allows 16 by countText, twice the 8 allowed in the C202202/C202203
        // layout.
        val forWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var content = s.toString()
                //过滤emoji表情
                if (content != EmojiFilter.filterEmoji(
                        s.toString()
                    ) || content != MyUtils.filter(content)
                ) {
                    holder.et_for.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                }
                //限制字数

                if (MyKotlinUtils.countText(s.toString()) > 16) {
                    var selectIndex = holder.et_for.selectionEnd
                    if (selectIndex < holder.et_for.length()) {
                        holder.et_for.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_for.setSelection(
                            min(
                                content.length + selectIndex - holder.et_for.length(),
                                min(selectIndex, holder.et_for.length())
                            )
                        )
                    } else {
                        holder.et_for.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_for.setSelection(
                            MyKotlinUtils.getSubText(
                                content,
                                16
                            ).length
                        )
                    }
                }

                bean.pack!!.customCard!!.cards!![holder.adapterPosition].to =
                    holder.et_for.text.toString()
                if (holder.et_for.text.toString().isNotEmpty()) {
                    holder.et_for.setTypeface(holder.et_for.typeface, Typeface.BOLD)
                } else {
                    holder.et_for.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
        holder.et_for.addTextChangedListener(forWatcher)
        holder.et_for.tag = forWatcher

        (holder.et_label.tag as? TextWatcher)?.let { holder.et_label.removeTextChangedListener(it) }
        val labelWatcher = object : TextWatcher {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun afterTextChanged(s: Editable?) {
                var content = s.toString()
                //过滤emoji表情
                if (s.toString() != EmojiFilter.filterEmoji(s.toString()) || s.toString() != MyUtils.filter(
                        content
                    )
                ) {
                    // As in the C202202 label watcher, the filtered label is written straight
                    // back to the field here.
                    holder.et_label.setText(EmojiFilter.filterEmoji(MyUtils.filter(s.toString())))
                }
                //限制字数
                if (MyKotlinUtils.countText(s.toString()) > 16) {
                    // Here the count uses s and the cut uses content, both the text as typed
                    // before filtering, while the C202202/C202203 label watcher counts and cuts
                    // the filtered text.
                    var selectIndex = holder.et_label.selectionEnd
                    if (selectIndex < holder.et_label.length()) {
                        holder.et_label.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_label.setSelection(
                            Integer.min(
                                content.length + selectIndex - holder.et_label.length(),
                                Integer.min(selectIndex, holder.et_label.length())
                            )
                        )
                    } else {
                        holder.et_label.setText(MyKotlinUtils.getSubText(content, 16))
                        holder.et_label.setSelection(
                            MyKotlinUtils.getSubText(
                                content,
                                16
                            ).length
                        )
                    }
                }
                bean.pack!!.customCard!!.cards!![holder.adapterPosition].label =
                    holder.et_label.text.toString()

                if (holder.et_label.text.toString().isNotEmpty()) {
                    holder.et_label.setTypeface(holder.et_label.typeface, Typeface.BOLD)
                } else {
                    holder.et_label.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }
        holder.et_label.addTextChangedListener(labelWatcher)
        holder.et_label.tag = labelWatcher

        // Same date default as the other layout: an empty date becomes today's and is stored on
        // the card, and a null date throws.
        if (bean.pack!!.customCard!!.cards!![position].date!!.isNotEmpty()) {
            holder.et_date.text = bean.pack!!.customCard!!.cards!![position].date!!.toString();
        } else {
            //默认日期
            bean.pack!!.customCard!!.cards!![position].date = TimeUtils.dateToStrTime(Date())
            holder.et_date.text = TimeUtils.dateToStrTime(Date())
        }
        holder.et_date.setOnClickListener() {
            // Same flow as the other layout: record the row, hide the keyboard, then show the
            // shared picker.
            currentPickPosition = position
            //关闭键盘
            if ((mContext as Activity).currentFocus != null) {
                if (mContext.currentFocus!!.windowToken != null) {
                    (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        mContext.currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
            if (pvTime != null) {
                pvTime?.show()
            } else {
                initBirthdayDialog()
                pvTime?.show()
            }
        }
        //底部相关按钮容器
        if (bean.pack!!.customCard!!.cards!!.isNotEmpty()) {
            // With a single card, position 0 is also the last row, so it shows the bottom area
            // while apply-to-all stays hidden.
            if (position == bean.pack!!.customCard!!.cards!!.size - 1) {
                holder!!.ll_bottom_area.visibility = View.VISIBLE
            } else {
                holder!!.ll_bottom_area.visibility = View.GONE
            }
        } else {
            holder!!.ll_bottom_area.visibility = View.GONE
        }

        // In this layout the label is always loaded from the card, with no default. A null label
        // shows as an empty field, and since the label watcher is attached by now, it runs and
        // stores the field's text back on the card.
        holder.et_label.setText(bean.pack!!.customCard!!.cards!![position].label)

        if (bean!!.pack!!.customCard!!.cardStyle == "C202202" || bean!!.pack!!.customCard!!.cardStyle == "C202203") {
            bean.pack!!.customCard!!.cards!![position].label = holder.et_label.text.toString()
        }

        // As in the other layout, each of the three fields reports this row's bind-time position
        // when it gains focus.
        holder!!.et_message.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (onFirstItemClickListener != null) {
                        onFirstItemClickListener!!.onFristItemClick(position)
                    }
                }
            }

        holder!!.et_for.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (onFirstItemClickListener != null) {
                        onFirstItemClickListener!!.onFristItemClick(position)
                    }
                }
            }

        holder!!.et_label.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (onFirstItemClickListener != null) {
                        onFirstItemClickListener!!.onFristItemClick(position)
                    }
                }
            }
    }

    /**
     * Builds the shared picker; it is called only from the date click handlers while pvTime is
     * still null. The year range runs from the current year to the next, so with a current year Y
     * only years Y and Y + 1 can be picked.
     */
    private fun initBirthdayDialog() {
        val view = TimePickerView(mContext)
        view.setTitle("请选择日期")
        //控制时间范围
        view.setRange(
            (TimeUtils.getCurrentYear()).toInt(),
            (TimeUtils.getCurrentYear()).toInt() + 1
        )
        view.setTime(Date())//注：根据需求来决定是否使用该方法（一般是精确到秒的情况），此项可以在弹出选择器的时候重新设置当前时间，避免在初始化之后由于时间已经设定，导致选中时间与当前时间不匹配的问题。
        view.setCyclic(false)//循环滚动
        view.setDialogOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
        view.setOnTimeSelectListener(object :
            TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date?) {
                // Writes the picked date, formatted by TimeUtils.dateToStrTime, to the card at
                // currentPickPosition; the !! throws if cards is null. notifyDataSetChanged then
                // rebinds, so that row's button shows the new date.
                bean.pack!!.customCard!!.cards?.get(currentPickPosition)!!.date =
                    TimeUtils.dateToStrTime(date)
                notifyDataSetChanged()
            }
        })
        pvTime = view
    }


    /**
     * The holders are declared inside the companion object, so they are plain nested classes with
     * no reference to the adapter; everything they show is set by the bind methods.
     */
    companion object {

        /**
         * Looks up the C202201 row's views once, when the holder is created, so binds only reuse
         * these references; the viewType argument is not stored.
         */
        class ItemViewHolder(view: View, viewType: Int) :
            RecyclerView.ViewHolder(view) {
            val top_empty_space: View = view!!.findViewById(R.id.top_empty_space)
            val ll_card: LinearLayout = view!!.findViewById(R.id.ll_card)
            val tv_card_no: TextView = view!!.findViewById(R.id.tv_card_no)
            val tv_applyToAll: TextView = view!!.findViewById(R.id.tv_applyToAll)
            val et_message: EditText = view!!.findViewById(R.id.et_message)
            val et_for: EditText = view!!.findViewById(R.id.et_for)
            val ll_bottom_area: LinearLayout = view!!.findViewById(R.id.ll_bottom_area)
            val et_date: Button = view!!.findViewById(R.id.et_date)
            val et_label: EditText = view!!.findViewById(R.id.et_label)

        }

        /**
         * Same views as ItemViewHolder plus iv_valume_info, the image that bindItemViewHolder2
         * sets from the card style.
         */
        class ItemViewHolder2(view: View, viewType: Int) :
            RecyclerView.ViewHolder(view) {
            val top_empty_space: View = view!!.findViewById(R.id.top_empty_space)
            val ll_card: LinearLayout = view!!.findViewById(R.id.ll_card)
            val tv_card_no: TextView = view!!.findViewById(R.id.tv_card_no)
            val tv_applyToAll: TextView = view!!.findViewById(R.id.tv_applyToAll)
            val et_message: EditText = view!!.findViewById(R.id.et_message)
            val et_for: EditText = view!!.findViewById(R.id.et_for)
            val ll_bottom_area: LinearLayout = view!!.findViewById(R.id.ll_bottom_area)
            val et_date: Button = view!!.findViewById(R.id.et_date)
            val et_label: EditText = view!!.findViewById(R.id.et_label)
            val iv_valume_info: ImageView = view!!.findViewById(R.id.iv_valume_info)

        }
    }


}
