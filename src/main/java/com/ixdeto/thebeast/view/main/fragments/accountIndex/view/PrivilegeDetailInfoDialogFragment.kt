/*
 * Shows a bottom-anchored dialog about one privilege: its icon, its name, a titled list of content
 * entries and a titled list of rule strings, all read from the fragment's arguments. onCreateView
 * inflates the layout, and initView binds the views and the close handlers. onViewCreated then
 * runs initData, which copies the arguments into fields and the two lists, and setData pushes them
 * into the views, hiding any section whose list is empty. onStart styles the window as a
 * full-width sheet over a dimmed background. initData must run after initView, because it writes
 * to the lateinit views that initView assigns.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.benefit.BenefitDetailBean

class PrivilegeDetailInfoDialogFragment : DialogFragment() {

    companion object {
        /**
         * Argument key for the parcelable BenefitDetailDescBean. The caller must put the bean,
         * name and icon under these three keys in arguments before the dialog is shown, or the
         * matching parts come out empty.
         */
        const val KEY_EXTRA_PRIVILEGE_DETAIL_INFO_BEAN: String =
            "KEY_EXTRA_PRIVILEGE_DETAIL_INFO_BEAN"
        const val KEY_EXTRA_PRIVILEGE_NAME: String = "KEY_EXTRA_PRIVILEGE_NAME"
        const val KEY_EXTRA_PRIVILEGE_ICON: String = "KEY_EXTRA_PRIVILEGE_ICON"

        /**
         * Row holder for the content list. The cast means item_privilege_detail_content must
         * contain a TextView with id tvContent.
         */
        class ContentListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvContent: TextView

            init {
                tvContent = view.findViewById<View>(R.id.tvContent) as TextView
            }
        }

        class DescListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvDesc: TextView

            init {
                tvDesc = view.findViewById<View>(R.id.tvDesc) as TextView
            }
        }
    }

    /**
     * Root view returned from onCreateView. initView dereferences it with !!, so initView only
     * works once inflation has happened.
     */
    private var mView: View? = null

    lateinit var viewTemp: View
    lateinit var imgPrivilegeIcon: ImageView
    lateinit var tvPrivilegeName: TextView
    lateinit var tvContent: TextView
    lateinit var recyclerViewContent: RecyclerView
    lateinit var tvRules: TextView
    lateinit var recyclerViewRules: RecyclerView
    lateinit var tvClose: TextView

    /**
     * Icon and name become "" rather than null when their argument is missing, because initData
     * falls back with ?: "".
     */
    var mPrivilegeIcon: String? = null
    var mPrivilegeName: String? = null
    var mBenefitDetailDescBean: BenefitDetailBean.BenefitDetailDescBean? = null
    /**
     * Both lists are only appended to, in initData, and are never cleared; the adapters read them
     * directly for item count and binding.
     */
    var contentList: ArrayList<BenefitDetailBean.ListBean> = ArrayList()
    var descList: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 lets DialogFragment choose its default theme. The style has to be set before the
        // dialog is created, which is why it happens in onCreate.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView =
            inflater.inflate(R.layout.layout_dialog_fragment_privilege_detail_info, container)

        initView()

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    private fun initView() {
        viewTemp = mView!!.findViewById(R.id.viewTemp)
        imgPrivilegeIcon = mView!!.findViewById(R.id.imgPrivilegeIcon)
        tvPrivilegeName = mView!!.findViewById(R.id.tvPrivilegeName)
        tvContent = mView!!.findViewById(R.id.tvContent)
        recyclerViewContent = mView!!.findViewById(R.id.recyclerViewContent)
        tvRules = mView!!.findViewById(R.id.tvRules)
        recyclerViewRules = mView!!.findViewById(R.id.recyclerViewRules)
        tvClose = mView!!.findViewById(R.id.tvClose)

        // Tapping viewTemp or tvClose dismisses the dialog through the overridden dismiss below.
        viewTemp.setOnClickListener {
            this@PrivilegeDetailInfoDialogFragment.dismiss()
        }
        tvClose.setOnClickListener {
            this@PrivilegeDetailInfoDialogFragment.dismiss()
        }
    }

    private fun initData() {
        // If the arguments or a key are missing, icon and name fall back to "" and the bean stays
        // null.
        mPrivilegeIcon = arguments?.getString(KEY_EXTRA_PRIVILEGE_ICON) ?: ""
        mPrivilegeName = arguments?.getString(KEY_EXTRA_PRIVILEGE_NAME) ?: ""
        mBenefitDetailDescBean =
            arguments?.getParcelable(KEY_EXTRA_PRIVILEGE_DETAIL_INFO_BEAN)

        // Each section title is null when the bean or that section is absent. setData then hides
        // the section anyway, because its list stays empty.
        tvContent.text = if (mBenefitDetailDescBean != null)
            (if (mBenefitDetailDescBean?.content != null) mBenefitDetailDescBean?.content?.title else null) else null
        tvRules.text = if (mBenefitDetailDescBean != null)
            (if (mBenefitDetailDescBean?.desc != null) mBenefitDetailDescBean?.desc?.title else null) else null

        // Only a non-null items list is copied. For example, content holding 3 items and desc ==
        // null give contentList size 3 and an empty descList, so content is shown and the rules
        // are hidden.
        if (mBenefitDetailDescBean != null) {
            mBenefitDetailDescBean!!.content?.let {
                if (it.items != null)
                    contentList.addAll(it.items!!)
            }
        }

        if (mBenefitDetailDescBean != null) {
            mBenefitDetailDescBean!!.desc?.let {
                if (it.items != null)
                    descList.addAll(it.items!!)
            }
        }

        setData()
    }

    private fun setData() {
        // With a non-empty icon string, Glide shows the default mipmap as a placeholder while it
        // loads. With an empty one it loads that same mipmap directly, so the icon view is never
        // left blank.
        if (!mPrivilegeIcon.isNullOrEmpty()) {
            val builder: DrawableRequestBuilder<String> = Glide.with(context).load(mPrivilegeIcon)
                .placeholder(R.mipmap.img_the_beast_default_130_136)
            builder.into(imgPrivilegeIcon)
        } else {
            val request: DrawableTypeRequest<Int> = Glide.with(context)
                .load(R.mipmap.img_the_beast_default_130_136)
            request.into(imgPrivilegeIcon)
        }

        tvPrivilegeName.text = mPrivilegeName

        // The lists are never null, so this is only an emptiness check that picks show or hide for
        // each section.
        if (contentList.isNullOrEmpty()) {
            hideContent()
        } else {
            showContent(contentList)
        }

        if (descList.isNullOrEmpty()) {
            hideRules()
        } else {
            showRules(descList)
        }
    }

    private fun hideContent() {
        tvContent.visibility = View.GONE
        recyclerViewContent.visibility = View.GONE
    }

    private fun showContent(contentList: ArrayList<BenefitDetailBean.ListBean>) {
        tvContent.visibility = View.VISIBLE
        recyclerViewContent.visibility = View.VISIBLE

        // Nested scrolling is turned off so the list defers scrolling to its parent. A vertical
        // layout manager is set on every call, replacing any previous one.
        recyclerViewContent.isNestedScrollingEnabled = false
        recyclerViewContent.layoutManager =
            LinearLayoutManager(recyclerViewContent.context, RecyclerView.VERTICAL, false)

        if (recyclerViewContent.itemDecorationCount > 0) {
            if (recyclerViewContent.getItemDecorationAt(0) == null) {
                recyclerViewContent.addItemDecoration(object : RecyclerView.ItemDecoration() {})
            }
        }

        // The adapter captures the contentList parameter, which is the same instance as the field,
        // so each row binds the title at its position.
        recyclerViewContent.adapter =
            object : RecyclerView.Adapter<ContentListViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentListViewHolder {
                    return ContentListViewHolder(
                        LayoutInflater.from(this@PrivilegeDetailInfoDialogFragment.context)
                            .inflate(R.layout.item_privilege_detail_content, parent, false)
                    )
                }

                override fun getItemCount(): Int = contentList.size

                override fun onBindViewHolder(holder: ContentListViewHolder, position: Int) {
                    // Binds the title of each ListBean, one row per entry in contentList.
                    holder.tvContent.text = contentList[position].title
                }
            }
    }

    private fun hideRules() {
        tvRules.visibility = View.GONE
        recyclerViewRules.visibility = View.GONE
    }

    /**
     * Mirrors showContent, for the rule strings and the desc row layout.
     */
    private fun showRules(descList: ArrayList<String>) {
        tvRules.visibility = View.VISIBLE
        recyclerViewRules.visibility = View.VISIBLE

        recyclerViewRules.isNestedScrollingEnabled = false
        recyclerViewRules.layoutManager =
            LinearLayoutManager(recyclerViewRules.context, RecyclerView.VERTICAL, false)

        if (recyclerViewRules.itemDecorationCount > 0) {
            if (recyclerViewRules.getItemDecorationAt(0) == null) {
                recyclerViewRules.addItemDecoration(object : RecyclerView.ItemDecoration() {})
            }
        }

        recyclerViewRules.adapter =
            object : RecyclerView.Adapter<DescListViewHolder>() {
                // Inflating with attachToRoot false gives the new row its layout params from
                // parent while leaving RecyclerView to attach it.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DescListViewHolder {
                    return DescListViewHolder(
                        LayoutInflater.from(recyclerViewRules.context)
                            .inflate(R.layout.item_privilege_detail_desc, parent, false)
                    )
                }

                override fun getItemCount(): Int = descList.size

                override fun onBindViewHolder(holder: DescListViewHolder, position: Int) {
                    holder.tvDesc.text = descList[position]
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dialog!! throws if the fragment has no dialog. Once the dialog exists, a touch outside
        // the window cancels it.
        dialog!!.setCanceledOnTouchOutside(true)

        initData()
    }

    override fun onStart() {
        super.onStart()

        // Window attributes are set in onStart, once the dialog and its window exist. The
        // transparent background drawable removes the default window padding, so the layout
        // reaches the screen edges.
        val window = dialog!!.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//去掉dialog默认的padding
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM//设置对话框显示的位置
        lp.alpha = 1.0f //设置对话框的透明度
        lp.dimAmount = 0.5f//设置黑暗度
        // Full width with wrap-content height makes a sheet along the bottom edge. The 0.5
        // dimAmount only takes effect with the FLAG_DIM_BEHIND added below.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    // 关闭对话框的方法
    override fun dismiss() {
        // dismissAllowingStateLoss does not throw IllegalStateException when it is called after
        // the host has saved its state. Both click handlers route through here.
        dismissAllowingStateLoss()
    }
}
