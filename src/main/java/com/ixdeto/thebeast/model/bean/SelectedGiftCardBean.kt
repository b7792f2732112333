/*
 * Pairs a nullable Int price with a nullable array of gift cards.
 */
package com.ixdeto.thebeast.model.bean

class SelectedGiftCardBean {
    var price: Int? = null
    var cards: Array<GiftCardBean>? = null
}
