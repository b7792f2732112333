/*
 * A Serializable pair of a nullable index and one nullable CustomCard detail.
 */
package com.ixdeto.thebeast.model.bean

import java.io.Serializable

class ReturnedCustomCardsBean : Serializable {
    var index: Int? = null
    var detail: CustomCardsBean.Pack.CustomCard? = null
}
