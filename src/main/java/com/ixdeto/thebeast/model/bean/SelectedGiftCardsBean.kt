/*
 * Holds a nullable Float price and a nullable ArrayList of gift cards.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class SelectedGiftCardsBean {
    var price: Float? = null
    var cards: ArrayList<GiftCardBean>? = null
}
