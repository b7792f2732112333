/*
 * Edits the account holder's name. The EditText starts from the name passed in the launching
 * intent, and a clear icon follows whether the field has text and focus. The header's right button
 * stores the trimmed text in name and asks ModifyNamePresenter to check it. The same name is sent
 * for the update only when the presenter calls isNameViable, and onModifyNameSuccess returns it to
 * the caller as the activity result.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.presenter.my.accountsetting.ModifyNamePresenter
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils

class ModifyNameActivity : BaseSlidingActivity(), ModifyNamePresenter.ModifyNameCallBack {

    override fun initLayout(): Int {
        return R.layout.activity_modify_name
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_modify_name_clean).setOnClickListener {
            findViewById<EditText>(R.id.edittext_name).setText("")
        }
        findViewById<EditText>(R.id.edittext_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Untrimmed text is tested here, so a field of spaces keeps the icon visible while
                // typing.
                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.img_modify_name_clean).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.img_modify_name_clean).visibility = View.VISIBLE
                }
            }
        })
        findViewById<EditText>(R.id.edittext_name).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // On focus the trimmed text decides, so spaces alone hide the icon; losing focus
                // always hides it.
                if (findViewById<EditText>(R.id.edittext_name).text.toString().trim().isEmpty()) {
                    findViewById<ImageView>(R.id.img_modify_name_clean).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.img_modify_name_clean).visibility = View.VISIBLE
                }
            } else {
                findViewById<ImageView>(R.id.img_modify_name_clean).visibility = View.GONE
            }
        }

        Sensor.upPData(mapOf("current_page_type" to "编辑姓名", "current_page_name" to "", "current_page_id" to ""))
    }

    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).leftView.setOnClickListener {
            finish()
        }
        findViewById<BeastHeaderView>(R.id.header_view).rightView.setOnClickListener {
            // name must be set before the check, since isNameViable reads this field for the
            // update call.
            name = findViewById<EditText>(R.id.edittext_name).text.toString().trim()
            // The presenter is created in initData, and until then the ?. call skips the check.
            mModifyNamePresenter?.checkNameViable(name!!)
        }

    }

    override fun initData() {
        // A missing or empty extra leaves the field as the layout defines it.
        val nameIntent = intent.getStringExtra(Constant.ACCOUNT_NAME)
        if (!nameIntent.isNullOrEmpty()) {
            findViewById<EditText>(R.id.edittext_name).setText(nameIntent)
        }
        mModifyNamePresenter = ModifyNamePresenter(this, this, object : ModifyNamePresenter.NameViableCallBack {
            override fun isNameViable() {
                mModifyNamePresenter?.getDataModifyName(name!!)
            }

            override fun isNameUnviable(msg: String) {
                ToastUtils.show("姓名包含非法字符$msg")
            }

            override fun isNameEmpty() {
                ToastUtils.show("姓名不能为空")
            }
        })
    }

    private var name: String? = null
    private var mModifyNamePresenter: ModifyNamePresenter? = null

    /**
     * setResult precedes finish so the caller receives the new name under
     * ACCOUNT_MODIFY_NAME_RESULT, and the broadcast asks listeners to refresh the my-index info.
     */
    override fun onModifyNameSuccess() {
        val intent = Intent()
        intent.putExtra(Constant.MODIFY_ACCOUNT_NAME, name)
        setResult(Constant.BEAST_RESULT_CODE.ACCOUNT_MODIFY_NAME_RESULT, intent)
        sendBroadcast(Intent(Constant.BEAST_BROADCAST.UPDATE_MY_INDEX_INFO))
        finish()
        ToastUtils.show("修改成功")
    }

    override fun onModifyNameFailed() {
        ToastUtils.show("修改姓名不成功")
    }

    /**
     * msg comes from the presenter and is shown unchanged.
     */
    override fun onModifyNameError(msg: String) {
        ToastUtils.show(msg)
    }

    override fun refreshCartSize() {
    }
}
