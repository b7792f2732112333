/*
 * Holds a list of product items that starts empty rather than null.
 */
package com.ixdeto.thebeast.model

class MainIndexNewListWithActivityBean {

    var products: ArrayList<MainIndexNewProductBean.ProductItem>? = ArrayList()

}
