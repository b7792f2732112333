/*
 * Inflates a comment bar with a text field capped at 140 characters and a commit button that
 * passes the typed text to a callback. Once setDiscoverCommentCallBack adds its watcher, the
 * button is enabled only while the field has text, and clearEdit disables it by emptying the
 * field.
 */
package com.ixdeto.thebeast.view.discover.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.ToastUtils

class DiscoverEditCommentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var editDiscoverComment: EditText? = null
    private var tvCommitComment: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_discover_edit_comment, this)
        editDiscoverComment = findViewById<View>(R.id.editDiscoverComment) as EditText
        tvCommitComment = findViewById<View>(R.id.tvCommitComment) as TextView


        // Assigning the array replaces any filters the layout set, so this filter is the field's
        // only length limit.
        editDiscoverComment?.filters = arrayOf(MaxTextLengthFilter(140))
    }

    /**
     * Each call replaces the click listener but adds one more TextWatcher.
     */
    fun setDiscoverCommentCallBack(callBack: DiscoverCommentCallBack) {
        tvCommitComment?.setOnClickListener { view ->
            editDiscoverComment?.text?.toString()?.let {
                callBack.onDiscoverCommentCommitClick(it)
            }
        }
        editDiscoverComment?.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvCommitComment?.isEnabled = if (s.isNullOrEmpty()) false else true
            }
        })
    }

    fun clearEdit(){
        editDiscoverComment?.setText("")
    }

    interface DiscoverCommentCallBack {
        fun onDiscoverCommentCommitClick(content: String)
    }

    /**
     * 输入字符过滤
     */
    class MaxTextLengthFilter(private val maxCount:Int): InputFilter {
        /**
         * The framework calls this before each edit, and the return value decides the result: null
         * keeps the source, a subsequence cuts it short, and "" rejects it. For example, with a
         * limit of 140, a field holding 135 characters, no selection and 10 pasted characters,
         * letCount is 5, so a toast appears and only the first 5 characters are kept.
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            // This is the number of characters that survive the edit, which is the current length
            // minus the span being replaced.
            val destCount = (dest?.length ?: 0) - (dend - dstart);
            val sourceCount = end - start;
            val letCount = maxCount - destCount;//剩余可输入字符数量
            if(letCount < sourceCount){
                ToastUtils.show("已达到最大字数限制")
            }
            return if(letCount <= 0) "" else if(letCount < sourceCount) source?.subSequence(start, start + letCount) else null
        }

    }


}
