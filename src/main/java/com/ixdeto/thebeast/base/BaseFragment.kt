package com.ixdeto.thebeast.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * 所有 Fragment 的基类.
 *
 * The view is inflated from initLayout(); once it exists, initView(view), initHeaderView() and
 * initData() run in that order. bindToLifecycle() (from RxFragment) ends a request with the
 * fragment's matching lifecycle event.
 */
abstract class BaseFragment : RxFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(initLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initHeaderView()
        initData()
    }

    /**
     * The layout of this fragment (an R.layout id).
     */
    abstract fun initLayout(): Int

    abstract fun initView(view: View)

    abstract fun initHeaderView()

    abstract fun initData()

    /**
     * Shows FileUtils.mCartSize in this fragment's cart badge.
     */
    abstract fun refreshCartSize()
}
