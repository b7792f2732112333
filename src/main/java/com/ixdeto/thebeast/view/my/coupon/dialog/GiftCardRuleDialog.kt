/*
 * Shows a rules text, given as HTML, in a title-less dialog with a rounded background that closes
 * only through its close icon. newInstance stores the text under the "rules" argument key,
 * onCreate copies it into title, and onCreateView renders it, so that order must hold. The
 * remaining overrides forward view creation, resume, hidden and visible-hint changes to the
 * analytics auto-track helper.
 */
package com.ixdeto.thebeast.view.my.coupon.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R

class GiftCardRuleDialog : DialogFragment() {
    private lateinit var tw_scope: TextView
    /**
     * Holds the HTML read from the arguments in onCreate; it falls back to an empty string when
     * the key is missing or null, leaving the body blank.
     */
    private var title: String= ""
    private lateinit var  iv_close: ImageView
    private var tw_rules: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme, while STYLE_NO_TITLE removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // arguments is dereferenced directly, so a Bundle must be set before onCreate runs, as
        // newInstance does.
        title = arguments.getString("rules") ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            // Replaces the default window background with the rounded drawable; activity must be
            // attached by this point.
            setBackgroundDrawable(activity.resources.getDrawable(R.drawable.bg_12_round))
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.dialog_gift_card_rule, container, false)
        tw_scope = view.findViewById<View>(R.id.tw_scope) as TextView
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24, so older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tw_scope.text = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tw_scope.text = Html.fromHtml(title)
        }
        iv_close = view.findViewById<View>(R.id.iv_close) as ImageView
        iv_close.setOnClickListener{
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Combined with the back-key listener below, outside taps do not dismiss the dialog
        // either.
        dialog.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can only be closed by its close button
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    companion object {
        /**
         * Stores rules under the same "rules" key that onCreate reads; for example,
         * newInstance("<b>Terms</b>") shows "Terms" in bold.
         */
        fun newInstance(rules: String): GiftCardRuleDialog {
            var fragment =  GiftCardRuleDialog()
            var bundle = Bundle()
            bundle.putString("rules",rules)
            fragment.arguments =bundle
            return fragment
        }

    }


    @SuppressLint("NewApi")
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
