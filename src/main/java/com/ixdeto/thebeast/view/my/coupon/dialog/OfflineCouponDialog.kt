/*
 * Shows a coupon code as text and as a QR image in a dialog that can only be closed with its close
 * icon. The code, and whether the description line appears, come in through the constructor, and
 * all views are set up in onCreate. A null or empty code hides the text and generates no image.
 */
package com.ixdeto.thebeast.view.my.coupon.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.QrCodeUtils

class OfflineCouponDialog(context: Context, private val mCode: String?, private val showDesc: Boolean) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_offline_coupon)
        // Back presses are ignored, so the close icon is the only way out.
        setCancelable(false)
        val tvCode = findViewById<View>(R.id.tv_code) as TextView
        val tvDesc = findViewById<View>(R.id.tv_desc) as TextView
        val ivCode = findViewById<View>(R.id.iv_code_img) as ImageView
        val ivClose = findViewById<View>(R.id.iv_close) as ImageView
        ivClose.setOnClickListener { dismiss() }
        tvDesc.visibility = if (showDesc) View.VISIBLE else View.GONE
        if (mCode == null || mCode.isEmpty()) {
            // INVISIBLE keeps the text's layout space, unlike the GONE used for the description.
            tvCode.visibility = View.INVISIBLE
        } else {
            tvCode.text = mCode
            // The generated QR bitmap is cached in the view's tag
            var bitmap = ivCode.tag as Bitmap?
            if (bitmap == null) {
                // This is reached only with a non-empty code, and the QR is generated on the
                // calling thread during onCreate.
                bitmap = QrCodeUtils.create2DCode(mCode)
                ivCode.tag = bitmap
            }
            ivCode.setImageBitmap(bitmap)
        }
    }
}
