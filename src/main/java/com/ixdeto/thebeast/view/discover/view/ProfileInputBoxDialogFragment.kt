/*
 * Shows a frameless input dialog anchored to the bottom of the screen. Its hint, confirm text,
 * length limit (10 characters by default), prefilled text and required flag all come from the
 * arguments bundle under the companion keys. onCreateView binds the views and wires the listeners
 * through initView, and only then does onViewCreated apply the arguments, so the text watcher is
 * already active when the prefilled text is set. Confirm passes the text to the listener, clears
 * the field and dismisses; every cancel or dismiss hides the keyboard 200 ms later.
 */
package com.ixdeto.thebeast.view.discover.view

import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.ToastUtils

class ProfileInputBoxDialogFragment : DialogFragment() {

    companion object {
        const val INT_INPUT_MAX_NUMBER = "INT_INPUT_MAX_NUMBER"
        const val STRING_INPUT_HINT = "STRING_INPUT_HINT"
        const val STRING_CONFIRM_TEXT = "STRING_CONFIRM_TEXT"
        const val STRING_CONTENT_DEFAULT = "STRING_CONTENT_DEFAULT"
        const val KEY_IS_REQUIRED = "KEY_IS_REQUIRED"
    }

    private lateinit var editInput: EditText
    private lateinit var tvConfirm: TextView
    private var inputConfirmListener: InputConfirmListener? = null
    /**
     * When true, confirm is enabled only while the field is non-empty. onViewCreated reads it
     * last, so it is still false while the prefilled text is being set.
     */
    private var isRequired: Boolean = false

    fun setInputConfirmSendListener(listener: InputConfirmListener) {
        inputConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The second setStyle call replaces the first, so the dialog ends up frameless with the
        // DiscoverInputDialog theme.
        setStyle(STYLE_NO_TITLE, 0)
        setStyle(
            STYLE_NO_FRAME, R.style.DiscoverInputDialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.layout_profile_input_box_dialog_fragment, container, false)
        editInput = v.findViewById(R.id.editInput)
        tvConfirm = v.findViewById(R.id.tvConfirm)
        initView()
        return v
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        arguments?.getString(STRING_INPUT_HINT)?.let { editInput.hint = it }
        arguments?.getString(STRING_CONFIRM_TEXT)?.let { tvConfirm.text = it }
        // The filter is installed before the prefilled text is set, so setText is limited too:
        // with a limit of 10, a 12-character default is cut to its first 10 characters and the
        // limit toast appears.
        arguments?.let { editInput.filters = arrayOf(MaxTextLengthFilter(it.getInt(INT_INPUT_MAX_NUMBER, 10))) }
        arguments?.getString(STRING_CONTENT_DEFAULT)?.let {
            if(it.isNotEmpty()) {
                editInput.setText(it)
                editInput.setSelection(editInput.text.toString().length)
                // setText has just fired onTextChanged, which enabled confirm because isRequired
                // was still false. Disabling it here means an unchanged prefilled value cannot be
                // confirmed until the user edits it. With no default content, the button keeps the
                // layout's state until the first edit.
                tvConfirm.isEnabled = false
            }
        }
        arguments?.let { isRequired = it.getBoolean(KEY_IS_REQUIRED)}
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this,view,savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog.window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM
                alpha = 1.0f
                dimAmount = 0.5f
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            addFlags(WindowManager.LayoutParams. FLAG_DIM_BEHIND )
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                hideSoftKeyBoard()
            }
        }, 200)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                hideSoftKeyBoard()
            }
        }, 200)
    }

    private fun initView() {

        editInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enabled when input is optional or the text is non-empty: with isRequired true,
                // clearing to "" disables confirm and typing "a" enables it again.
                tvConfirm.isEnabled = !isRequired || !(s == null || s.isEmpty())
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        tvConfirm.setOnClickListener {
            if (inputConfirmListener != null) {
                // The text is read before the field is cleared below, so the listener receives
                // what the user typed.
                inputConfirmListener!!.onInputConfirmSend(editInput.text.toString())
            }
            editInput.setText("")
            dismiss()
        }

        // Back is consumed and turned into dismiss rather than cancel, so onCancel does not run
        // and onDismiss hides the keyboard; every other key falls through with false.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else {
                false
            }
        }
        editInput.isFocusable = true
        editInput.isFocusableInTouchMode = true
        Handler().postDelayed(object : Runnable {
            override fun run() {
                editInput.requestFocus()
            }
        }, 200)

    }

    /**
     * Hides the keyboard using the window token of the activity's currently focused view; any
     * exception, such as no attached activity or no focused view, is caught and ignored.
     */
    private fun hideSoftKeyBoard() {
        try {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(activity.currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (e: Exception) {
        }

    }

    interface InputConfirmListener {
        fun onInputConfirmSend(content: String)
    }

    class MaxTextLengthFilter(private val maxCount: Int) : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            // Room left once the replaced range dest[dstart, dend) is taken out
            val remain = maxCount - ((dest?.length ?: 0) - (dend - dstart))
            if (remain < end - start) {
                ToastUtils.show("已达到最大字数限制")
            }
            return if (remain <= 0) "" else {
                // Returning null keeps the input unchanged. Example: maxCount 10, dest of 8
                // characters, "xyz" inserted at the end (dstart = dend = 8). remain is 2, which is
                // less than 3, so the toast shows and "xy" is kept. Once dest holds 10 characters,
                // remain is 0 and "" rejects any insertion.
                if (remain < end - start && source != null) source.subSequence(start, remain + start) else null
            }
        }
    }

    /**
     * This override and the two below forward the fragment's visibility changes to the SensorsData
     * auto-track helper.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)

    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
