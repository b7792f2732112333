/*
 * Builds a search header from an inflated layout with a text field, a clear icon and a cancel
 * label, and passes search events to listeners that callers supply. A watcher added in the
 * constructor shows the clear icon while there is text. When the field is empty it hides the icon
 * and puts back the stored default hint. setHint only stores that default, while setHintText
 * changes the hint on screen right away. The confirm callback reports the hint on screen together
 * with the typed text. After setSearchTextChangedListener, every text change sets isInput back to
 * true, and callers can reset it with setInput.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.UIUtils

class ProductSearchHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var editSearch: EditText? = null
    private var imgSearchClean: ImageView? = null
    private var tvSearchCancel: TextView? = null
    /**
     * Starts true and is only changed by setInput or by the afterTextChanged of a watcher added
     * through setSearchTextChangedListener.
     */
    private var isInput = true
    /**
     * The default hint. The empty-field watcher and setHintText(null or empty) put it back on
     * screen, and setHint replaces it.
     */
    private var hintText: String = UIUtils.getString(R.string.search_edit_hint)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_product_search_headerview, this)
        editSearch = findViewById<View>(R.id.edit_search) as EditText
        imgSearchClean = findViewById<View>(R.id.img_search_clean) as ImageView
        tvSearchCancel = findViewById<View>(R.id.tv_search_cancel) as TextView
        // Setting empty text fires the watcher below, which hides this icon and restores the
        // default hint.
        imgSearchClean?.setOnClickListener {
            cleanSearchText()
        }

        editSearch?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Any change that leaves the field empty restores the default hint. So a hint
                // given to setHintText stays only until the field is next emptied.
                if (sequence == null || sequence.isEmpty()) {
                    hideSearchClean()
                    setDefaultHint()
                } else {
                    showSearchClean()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }


    /**
     * Each call replaces both the cancel click listener and the key listener, so only the most
     * recent SearchListener gets callbacks.
     */
    fun setSearchListener(searchListener: SearchListener?) {
        tvSearchCancel?.setOnClickListener {
            searchListener?.onCancelSearchClick()
        }
        // Confirming only on key release makes one Enter press confirm once. Returning false
        // leaves the event unconsumed, so the field still handles the key itself.
        editSearch?.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                // For example, with the hint "Search shoes" showing and an empty field, the
                // listener gets ("Search shoes", "").
                searchListener?.onConfirmSearchClick(getHintText() ?: "", searchText ?: "")
            }
            false
        }
    }

    interface SearchListener {
        fun onCancelSearchClick()

        fun onConfirmSearchClick(hintText: String, searchText: String)
    }

    fun setSearchGetFocusListener(searchGetFocusListener: SearchGetFocusListener?) {
        // This replaces any earlier focus listener. Losing focus does nothing, and the clear icon
        // is not hidden then.
        editSearch?.onFocusChangeListener = OnFocusChangeListener { view, b ->
            if (b) {
                if (searchText?.isEmpty() == false) {
                    imgSearchClean?.visibility = VISIBLE
                }
                if (searchGetFocusListener != null) {
                    searchGetFocusListener.onSearchGetFocus(searchText ?: "")
                }
            }
        }
    }

    interface SearchGetFocusListener {
        fun onSearchGetFocus(keyword: String)
    }

    fun setSearchTextChangedListener(searchTextChangedListener: SearchTextChangedListener?) {
        // addTextChangedListener adds rather than replaces, so each call stacks one more watcher
        // and earlier listeners keep receiving changes.
        editSearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                searchTextChangedListener?.onTextChanged(charSequence)
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // This also runs for changes made in code, such as setSearchText or
                // cleanSearchText.
                isInput = true
            }
        })

    }

    interface SearchTextChangedListener {
        fun onTextChanged(sequence: CharSequence)
    }

    fun requestSearchFocus() {
        // The focus request runs 500 ms after the call, not at once. Each call posts its own
        // delayed request.
        editSearch?.postDelayed(
            {
                editSearch?.requestFocus()
            }, 500
        )
    }

    fun setHintText(hintText: String?) {
        // A non-empty hint is shown at once, but the stored default stays the same, so the next
        // time the field becomes empty the default comes back.
        if (hintText.isNullOrEmpty()) {
            setDefaultHint()
        } else {
            editSearch?.hint = hintText
        }
    }

    fun setHint(hint: String?) {
        // Null or empty input keeps the earlier default. The hint on screen does not change until
        // setDefaultHint runs.
        if (hint.isNullOrEmpty().not()) {
            this.hintText = hint!!
        }
    }

    fun setDefaultHint() {
        editSearch?.hint = hintText
    }

    // Hint currently shown in the search field
    private fun getHintText(): String? = editSearch?.hint.toString()

    fun isInput(): Boolean {
        return isInput
    }

    fun setInput(input: Boolean) {
        isInput = input
    }

    /**
     * Setting text fires every attached watcher, which updates the clear icon, the hint and
     * isInput.
     */
    fun setSearchText(searchText: String?) {
        editSearch?.setText(searchText)
    }

    fun cleanSearchText() {
        editSearch?.setText("")
    }

    /**
     * This returns an empty string when the field is missing, so it never yields null even though
     * the type is nullable.
     */
    val searchText: String?
        get() = editSearch?.text?.toString() ?: ""

    fun showSearchClean() {
        imgSearchClean?.visibility = VISIBLE
    }

    fun hideSearchClean() {
        imgSearchClean?.visibility = GONE
    }

}
