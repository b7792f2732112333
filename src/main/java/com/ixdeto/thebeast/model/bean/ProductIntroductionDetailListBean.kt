/*
 * Wraps a nullable list of introduction detail sections, defaulting to empty.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class ProductIntroductionDetailListBean {

    var details: ArrayList<ProductIntroductionDetailBean>? = arrayListOf()

}
