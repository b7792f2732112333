/*
 * Declares the tap callbacks that the list's item holders call. Every method except
 * onDynamicRemindClick gets the tapped item's adapter position, so the implementer can look the
 * item up.
 */
package com.ixdeto.thebeast.view.main.listener

interface VideoItemClickListener {
    fun onAuthorClick(position: Int)

    fun onDeleteClick(position: Int)

    fun onStartClick(position: Int)

    //分享按钮点击
    fun onShareClick(position: Int)

    //星星点击
    fun onStarClick(position: Int)

    //视频详情点击
    fun onDetailClick(position: Int)

    //商品连接点击
    fun onProductLinkClick(position: Int)

    //全屏按钮点击
    fun onFullScreenClick(position: Int)

    //去晒单点击
    fun onHasNotUnboxingClick(position: Int)

    //新动态提示点击
    fun onDynamicRemindClick()

    fun onExpand(position: Int)
}
