/*
 * Shows a greeting card in a dialog that the user can close only with its close image. The
 * recipient, message and sender arrive as argument strings under the three companion keys.
 * onCreateView inflates the layout and binds the views, and onViewCreated must run next because it
 * blocks back-key and outside-touch dismissal and then calls initData. initData fills the texts
 * and splits the message into lines for a one-row-per-line list. onStart then makes the window
 * full-width and centered with a transparent background.
 */
package com.ixdeto.thebeast.view.order.orderdetail.fragment

import android.app.DialogFragment
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R

class BlessingsCardDialogFragment : DialogFragment(), View.OnClickListener {

    private var mView: View? = null
    private lateinit var tvCardTo: TextView
    /**
     * These start empty, but initData overwrites them with the argument value, which is null when
     * the key is absent.
     */
    private var stringCardTo: String? = ""
    private lateinit var recyclerViewCardContent: RecyclerView
    private var stringCardContent: String? = ""
    private lateinit var tvCardFrom: TextView
    private var stringCardFrom: String? = ""
    private lateinit var imgCardClose: ImageView
    /**
     * The adapter reads this list directly, so getItemCount and binding always reflect its current
     * contents.
     */
    private var cardContentList: ArrayList<String> = arrayListOf()

    companion object {

        const val STRING_CARD_TO = "STRING_CARD_TO"
        const val STRING_CARD_CONTENT = "STRING_CARD_CONTENT"
        const val STRING_CARD_FROM = "STRING_CARD_FROM"

        // Holds the single text view of one message line.
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvContent: TextView = view.findViewById<View>(R.id.tv_content) as TextView
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater?.inflate(R.layout.layout_dialog_fragment_bless_card, container, false)
        tvCardTo = mView?.findViewById<View>(R.id.tv_card_to) as TextView
        recyclerViewCardContent = mView?.findViewById<View>(R.id.recycler_view_card_content) as RecyclerView
        tvCardFrom = mView?.findViewById<View>(R.id.tv_card_from) as TextView
        imgCardClose = mView?.findViewById<View>(R.id.img_card_close) as ImageView
        // Throws if no inflater was supplied, because mView is then null.
        return mView!!
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside touches must not close the card, just as the back key can't.
        dialog.setCanceledOnTouchOutside(false)
        //拦截返回键，不允许关闭
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // Only the close image is registered, so onClick sees just that id.
        imgCardClose.setOnClickListener(this)
        // initData writes into views bound in onCreateView, so it must run after them.
        initData()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window!!
        //去掉dialog的默认背景
        window.setBackgroundDrawable(ColorDrawable(0))
        val metrics = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params

    }

    private fun initData() {
        stringCardTo = arguments?.getString(STRING_CARD_TO)
        stringCardContent = arguments?.getString(STRING_CARD_CONTENT)
        stringCardFrom = arguments?.getString(STRING_CARD_FROM)
        tvCardTo.text = stringCardTo
        tvCardFrom.text = stringCardFrom
        // When the message is null or empty, no layout manager or adapter is set and the list
        // stays empty.
        if (!stringCardContent.isNullOrEmpty()) {
            //根据换行符，分割字符串
            stringCardContent?.split("\n")?.let {
                // Clearing first keeps lines from being added twice if the view is recreated and
                // initData runs again.
                cardContentList.clear()
                cardContentList.addAll(it)
            }
            //配置RecyclerView
            recyclerViewCardContent.layoutManager = LinearLayoutManager(recyclerViewCardContent.context, LinearLayoutManager.VERTICAL, false)
            recyclerViewCardContent.adapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_blessingcard_content, parent, false)
                    return ViewHolder(view)
                }

                override fun getItemCount() = cardContentList.size

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val item = cardContentList[position]
                    holder.tvContent.text = item
                }
            }
        }
    }

    /**
     * A null view or any other id falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_card_close -> {
                dismiss()
            }
        }
    }
}
