/*
 * Opens a blessing-card dialog when the order card callback fires. onClick copies the card's
 * recipient, message and sender from the NewCardBean into a Bundle, attaches it as the dialog
 * fragment's arguments and shows the dialog through the activity's fragment manager.
 */
package com.ixdeto.thebeast.view.order.orderdetail.activity

import android.os.Bundle

import com.ixdeto.thebeast.model.bean.NewCardBean
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.view.order.orderdetail.fragment.BlessingsCardDialogFragment
import com.ixdeto.thebeast.view.order.orderdetail.views.OrderDetailInfoView

//祝福语点击回调
class BlessingsCardClickListener(
        private val newCardBean: NewCardBean,
        private val activity: OrderDetailSlidingActivity,
        private val response: OrderDetailBean
) : OrderDetailInfoView.OrderCardClickback {

    override fun onClick() {
        val fragment = BlessingsCardDialogFragment()
        val bundle = Bundle()
        // The dialog receives the three card strings only under these literal keys, so any rename
        // has to happen on both sides.
        bundle.putString("STRING_CARD_TO", newCardBean.to)
        bundle.putString("STRING_CARD_CONTENT", newCardBean.content)
        bundle.putString("STRING_CARD_FROM", newCardBean.from)
        // Arguments are attached before show so they are already set when the fragment is created.
        fragment.arguments = bundle
        fragment.show(activity.fragmentManager, "TAG_BLESSING_CARD")
    }
}
