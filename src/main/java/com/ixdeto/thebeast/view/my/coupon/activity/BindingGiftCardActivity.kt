/*
 * Binds a gift card by sending its number and password to the server, and closes the screen with a
 * result code when the server accepts it. The two text watchers set one flag per field, and
 * CheckIsButtonEnabled turns on the bind button only after both flags are set. A click on that
 * button checks that neither field is empty and then calls verifyGiftCard. verifyGiftCard shows
 * the server's error text on the page and opens a login dialog when the session needs
 * authentication.
 */
package com.ixdeto.thebeast.view.my.coupon.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

import kotlinx.android.synthetic.main.activity_binding_giftcard.*

/**
 * 绑定礼品卡
 */
class BindingGiftCardActivity : BaseSlidingActivity() {

    // Set to true on the first edit that counts as input for its field and read by
    // CheckIsButtonEnabled; inputPasswordEnable works the same way for the password field.
    private var inputCardNoEnable = false
    private var inputPasswordEnable = false

    override fun initView() {
        mContext = this@BindingGiftCardActivity
    }

    override fun initHeaderView() {
        header_view1.setLeftDrawable(R.mipmap.ic_back)
        // The back arrow returns the same result code that a successful binding uses, so the
        // caller cannot tell the two apart by code alone.
        header_view1.img_left_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setResult(Constant.BEAST_RESULT_CODE.BINDING_GIFT_CARD_SUCCESS)
                finish()
            }
        })
    }

    override fun initData() {
        btnBinding.setOnClickListener {
            val cardNo = et_card_no.text.toString()
            val cardPassword = et_card_password.text.toString()
            // The check uses the raw text without trimming, so a field that holds only spaces
            // counts as filled and is still sent to the server.
            if (cardNo.isEmpty() || cardPassword.isEmpty()) {
                ToastUtils.show("请输入正确的卡号和密码")
            } else {
                verifyGiftCard(cardNo, cardPassword)
            }
        }
        et_card_no.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // start + count is where the changed text ends: typing the first character gives 0
                // + 1 = 1 and sets the flag, while deleting the only character gives 0 + 0 = 0 and
                // leaves the flag as it was.
                if (start + count > 0) {
                    inputCardNoEnable = true
                    CheckIsButtonEnabled()
                }
            }

        })
        et_card_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // start and count are never negative, so this holds for every change, including a
                // deletion, and any edit sets the password flag.
                if (start + count >= 0) {
                    inputPasswordEnable = true
                    CheckIsButtonEnabled()
                }
            }

        })

        //  页面浏览
        Sensor.upPData(
                mapOf(
                        "current_page_type" to "绑定礼品卡页",
                        "current_page_name" to "",
                        "current_page_id" to "")
        )
    }

    //校验是否有效的礼品卡
    private fun verifyGiftCard(cardNo: String, cardPassword: String) {
        // bindToLifecycle stops delivery once the screen is destroyed, and composeShowLoading
        // shows a loading indicator while the request runs; the callbacks below run after the
        // request finishes.
        NetApi.bindingGiftCard(cardNo, cardPassword).compose(bindToLifecycle()).compose(RxSchedulers.composeShowLoading(this)).subscribe(object : BaseObserver<Any>(mContext) {
            override fun onHandleSuccess(value: BaseEntity<Any>) {
                ToastUtils.show("绑定成功")
                setResult(Constant.BEAST_RESULT_CODE.BINDING_GIFT_CARD_SUCCESS)
                finish()
            }

            override fun onHandleAuthentication() {
                UIUtils.alertDialogLogin(mContext)
            }

            override fun onHandleError(msg: String) {
                // The server's error message is shown in the page's text view and the screen stays
                // open for another try.
                tvSocialLoginTitle.text = msg
            }

            override fun onError(e: Throwable) {
                super.onError(e)

            }
        })
    }

    // Both flags must be true to enable the button; with either still false it stays disabled.
    fun CheckIsButtonEnabled() {
        if (inputCardNoEnable && inputPasswordEnable) {
            btnBinding.isEnabled = true
        } else {
            btnBinding.isEnabled = false
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_binding_giftcard
    }

    override fun refreshCartSize() {

    }

}
