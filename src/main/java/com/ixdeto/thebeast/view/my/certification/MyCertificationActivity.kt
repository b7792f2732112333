/*
 * Shows the member's certifications and forwards each adapter action (select, set default, delete,
 * re-upload) to this activity. Each action checks the position and then calls
 * CertificationPresenter. The presenter's success callbacks update certificationList, the single
 * list the adapter reads, and notify the adapter. Adding and re-uploading open
 * UploadIDCardActivity for a result. That result either closes this screen with an answer for the
 * page or reloads the list. initView builds the adapter from the intent extras; initData creates
 * the presenter and starts the first load.
 */
package com.ixdeto.thebeast.view.my.certification

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.JSCardAuthenticationCallBackBean
import com.ixdeto.thebeast.model.bean.CertificationBean
import com.ixdeto.thebeast.presenter.certification.CertificationPresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.my.certification.adapter.CertificationListRecyclerAdapter
import com.ixdeto.thebeast.view.order.idcard.UploadIDCardActivity

/**
 * 我的实名认证: the member's ID certifications, with add, re-upload, delete and set-as-default.
 * Opened from the account settings (KEY_EXTRA_IS_FROM_MY true) it only manages the list. Opened
 * by the web page (false) a tap on a usable entry, or a newly submitted one, is handed back to the
 * page through ResultIntentStringExtraJSCallbackParam / ResultIntentStringExtraJSCallbackId; back
 * hands back null. KEY_EXTRA_SHOULD_CHECK_PHOTO says whether the ID card photos are required.
 */
class MyCertificationActivity : BaseSlidingActivity(),
        CertificationPresenter.GetCertificationListCallBack,
        CertificationPresenter.DeleteCertificationCallBack,
        CertificationPresenter.SetDefaultCertificationCallBack,
        CertificationListRecyclerAdapter.CertificationListClickCallBack {

    /**
     * Defaults to true, matching the intent default, so a missing extra means settings mode.
     */
    private var isFromMy = true
    private var shouldCheckPhoto = false
    /**
     * Passed unchanged to the upload screen and into every result. It becomes null when the start
     * intent has no such extra.
     */
    private var callBackId: String? = ""
    /**
     * Copied onto every bean, both on toggle and on each reload, so the adapter shows edit
     * controls per row.
     */
    private var isInEditState = false
    private val certificationList = ArrayList<CertificationBean>()
    private var certificationAdapter: CertificationListRecyclerAdapter? = null
    private var certificationPresenter: CertificationPresenter? = null

    override fun initLayout(): Int = R.layout.activity_my_certification

    override fun refreshCartSize() {
    }

    override fun initView() {
        mContext = this
        isFromMy = intent.getBooleanExtra(KEY_EXTRA_IS_FROM_MY, true)
        shouldCheckPhoto = intent.getBooleanExtra(KEY_EXTRA_SHOULD_CHECK_PHOTO, false)
        // This key is a plain string shared with the callers and the upload screen, not a constant
        // of this class.
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")

        certificationAdapter = CertificationListRecyclerAdapter(this, certificationList, shouldCheckPhoto)
        certificationAdapter?.certificationListClickCallBack = this
        findViewById<RecyclerView>(R.id.recyclerViewCertification).apply {
            layoutManager = LinearLayoutManager(this@MyCertificationActivity)
            adapter = certificationAdapter
        }
        findViewById<TextView>(R.id.tvAddCertification).setOnClickListener {
            toUploadIdCard(UploadIDCardActivity.STRING_ADD, null)
        }
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.setMiddleText("实名认证")
        headerView.setRightText("编辑")
        headerView.leftView.setOnClickListener {
            onBackPressed()
        }
        headerView.rightView.setOnClickListener {
            // For example, the first tap sets edit mode on, shows "完成" and marks every bean as
            // editing. The next tap reverses all three.
            isInEditState = !isInEditState
            headerView.setRightText(if (isInEditState) "完成" else "编辑")
            certificationList.forEach { it.isInEditState = isInEditState }
            certificationAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        certificationPresenter = CertificationPresenter(this).apply {
            mGetCertificationListCallBack = this@MyCertificationActivity
            mDeleteCertificationCallBack = this@MyCertificationActivity
            mSetDefaultCertificationCallBack = this@MyCertificationActivity
        }
        getCertificationList()
    }

    private fun getCertificationList() {
        certificationPresenter?.getCertificationList(bindToLifecycle())
    }

    private fun toUploadIdCard(addOrUpdate: String, bean: CertificationBean?) {
        val intent = Intent(this, UploadIDCardActivity::class.java)
        intent.putExtra(UploadIDCardActivity.NEED_UPLOAD_ID_CARD, shouldCheckPhoto)
        intent.putExtra(UploadIDCardActivity.KEY_EXTRA_ADD_OR_UPDATE, addOrUpdate)
        // The inverse of isFromMy, so the upload screen knows the page started this flow.
        intent.putExtra("js", !isFromMy)
        intent.putExtra("StartIntentStringExtraJSCallbackId", callBackId)
        if (bean != null) {
            intent.putExtra(UploadIDCardActivity.KEY_EXTRA_CERTIFICATION_ID, bean.id)
            intent.putExtra(Constant.RECEIVER_NAME, bean.name)
            // Prefers realIdNumber and falls back to idNumber when it is null.
            intent.putExtra(Constant.KEY_EXTRA_ID_CARD, bean.realIdNumber ?: bean.idNumber)
        }
        // The result arrives in onActivityResult under REQUEST_UPLOAD_ID_CARD.
        startActivityForResult(intent, REQUEST_UPLOAD_ID_CARD)
    }

    /**
     * Must run before finish, so the page gets its answer.
     */
    private fun callBack(bean: JSCardAuthenticationCallBackBean?) {
        // In settings mode no result is set. From the page, Gson turns a null bean into the text
        // "null", which is what back sends.
        if (!isFromMy) {
            val intent = Intent()
            intent.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(bean))
            intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
            setResult(Activity.RESULT_OK, intent)
        }
    }

    override fun onBackPressed() {
        callBack(null)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled uploads and other request codes change nothing.
        if (requestCode != REQUEST_UPLOAD_ID_CARD || resultCode != Activity.RESULT_OK) {
            return
        }
        val param = data?.getStringExtra("ResultIntentStringExtraJSCallbackParam")
        // A submitted certification goes straight back to the page; "null" means the upload
        // screen was left without submitting.
        if (!isFromMy && !param.isNullOrEmpty() && param != "null") {
            val intent = Intent()
            intent.putExtra("ResultIntentStringExtraJSCallbackParam", param)
            intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        // Reached in settings mode, or when nothing was submitted; reloading shows any added or
        // updated entry.
        getCertificationList()
    }

    private fun refreshEmptyView() {
        findViewById<TextView>(R.id.tvCertificationEmpty).visibility = if (certificationList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**************************************************** CertificationPresenter ****************************************************/

    override fun onGetCertificationListSuccess(list: ArrayList<CertificationBean>) {
        certificationList.clear()
        // The current edit flag is applied before the rows are added, so reloaded rows match the
        // header state.
        list.forEach { it.isInEditState = isInEditState }
        certificationList.addAll(list)
        certificationAdapter?.notifyDataSetChanged()
        refreshEmptyView()
    }

    override fun onGetCertificationListFailed(msg: String) {
        ToastUtils.show(msg)
        // The previous list stays; the empty view only reflects it.
        refreshEmptyView()
    }

    override fun onDeleteCertificationSuccess(position: Int) {
        // Guarded because removeAt throws outside the indices. An out-of-range position leaves the
        // list unchanged but still refreshes the list and the empty view.
        if (position in certificationList.indices) {
            certificationList.removeAt(position)
        }
        certificationAdapter?.notifyDataSetChanged()
        refreshEmptyView()
    }

    override fun onDeleteCertificationFailed(msg: String) {
        ToastUtils.show(msg)
    }

    override fun setDefaultCertificationSuccess(position: Int) {
        // Only the given row becomes default. For example, position 1 of three rows gives false,
        // true, false.
        certificationList.forEachIndexed { index, bean -> bean.isDefault = index == position }
        certificationAdapter?.notifyDataSetChanged()
    }

    override fun setDefaultCertificationFailed(msg: String) {
        ToastUtils.show(msg)
    }

    /**************************************************** CertificationListRecyclerAdapter ****************************************************/

    override fun onCertificationListItemClick(position: Int) {
        // From the account settings the list is only managed; the page picks an entry.
        if (isFromMy || position !in certificationList.indices) {
            return
        }
        // Only a valid index from the page flow reaches here.
        val bean = certificationList[position]
        // When photos are required, both photo fields are sent, with null turned into empty text.
        callBack(if (shouldCheckPhoto) {
            JSCardAuthenticationCallBackBean(bean.id, bean.idNumber, bean.name,
                    bean.frontCardPhoto ?: "", bean.backCardPhotoCardPhoto ?: "")
        } else {
            JSCardAuthenticationCallBackBean(bean.id, bean.idNumber, bean.name)
        })
        // The result is set by callBack before finishing, so the page receives it.
        finish()
    }

    override fun onClickSetDefault(position: Int) {
        if (position !in certificationList.indices) {
            return
        }
        // A null id is sent as empty text.
        certificationPresenter?.setDefaultCertification(position, certificationList[position].id ?: "", bindToLifecycle())
    }

    override fun onClickDelete(position: Int) {
        if (position !in certificationList.indices) {
            return
        }
        // The id is read before the dialog opens. Confirming sends this id together with the
        // original position, which the success callback uses for removal.
        val id = certificationList[position].id ?: ""
        certificationPresenter?.createDeleteDialog(object : CertificationPresenter.DeleteConfirmClickCallBack {
            override fun onClickDelete() {
                certificationPresenter?.deleteCertificationItem(position, id, bindToLifecycle())
            }
        })
    }

    override fun onClickToUpdate(position: Int) {
        if (position !in certificationList.indices) {
            return
        }
        toUploadIdCard(UploadIDCardActivity.STRING_UPDATE, certificationList[position])
    }

    companion object {
        const val KEY_EXTRA_IS_FROM_MY = "KEY_EXTRA_IS_FROM_MY"
        const val KEY_EXTRA_SHOULD_CHECK_PHOTO = "KEY_EXTRA_SHOULD_CHECK_PHOTO"
        /**
         * Identifies results from UploadIDCardActivity in onActivityResult.
         */
        private const val REQUEST_UPLOAD_ID_CARD = 1
    }
}
