/*
 * Hosts a single UnboxingFragment under a header titled 晒单, whose back image finishes the
 * activity. initView reuses a fragment that the FragmentManager has already restored into the
 * container instead of adding a new one. onActivityResult then forwards every result to whichever
 * fragment instance is held.
 */
package com.ixdeto.thebeast.view.my.unboxing

import android.content.Intent

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.view.main.UnboxingFragment

class UnboxingActivity : BaseSlidingActivity() {

    private var unboxingFragment = UnboxingFragment()

    override fun initLayout(): Int = R.layout.activity_unboxing

    override fun refreshCartSize() {
    }

    override fun initView() {
        // When the activity is recreated, the manager re-attaches the earlier fragment, so adding
        // the newly constructed one would stack a second fragment in the same container.
        val restored = supportFragmentManager.findFragmentById(R.id.layoutUnboxingFragment) as? UnboxingFragment
        if (restored != null) {
            unboxingFragment = restored
            return
        }
        supportFragmentManager
                .beginTransaction()
                .add(R.id.layoutUnboxingFragment, unboxingFragment)
                .commit()
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.headerView)
        headerView.setMiddleText("晒单")
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.img_left_image.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        unboxingFragment.onActivityResult(requestCode, resultCode, data)
    }
}
