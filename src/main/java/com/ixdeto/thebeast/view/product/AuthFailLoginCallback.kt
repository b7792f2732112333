/*
 * Answers an authentication failure from the presenter by asking that same presenter to start
 * login.
 */
package com.ixdeto.thebeast.view.product

import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter

class AuthFailLoginCallback(val presenter: ProductDetailPresenter): ProductDetailPresenter.AuthCallBack{
    override fun onAuthFail() {
        presenter.doLogin()
    }
}
