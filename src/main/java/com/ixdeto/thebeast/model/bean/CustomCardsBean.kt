/*
 * Serializable tree for a pack of custom cards: an index with a Pack, which holds an id, a count,
 * an Spv with image, name and brand name, and a CustomCard with its style, counters and list of
 * written Cards. Every nested class also implements Serializable, so the whole tree can be written
 * as one object.
 */
package com.ixdeto.thebeast.model.bean

import java.io.Serializable
import java.util.ArrayList

class CustomCardsBean : Serializable {

    var index :Int? = null
    var pack : Pack? = null

    class Pack : Serializable {

        var id: Long? = null
        var spv: Spv? = null
        var count: Int? = null
        var customCard: CustomCard? = null

        class CustomCard : Serializable {
            var canCustom :Boolean? = null
            var customized :Boolean? = null
            var cardStyle: String? = null
            var total: Int? = null
            var blankNum: Int? = null
            var writeNum: Int? = null

//            写贺卡内容
            var cards: ArrayList<Card>? = null
        }

        class Card : Serializable {
            var label :String? = null

            /**
             * New cards start as type WRITE with a count of one and empty to, from, content and
             * date, so only label can be null.
             */
            var type = "WRITE"

            var to = ""

            var from = ""

            var content = ""

            var count = 1

            var date = ""
        }

        class Spv : Serializable {

            class Brand : Serializable {
                var name: String? = null
            }

            var image: String? = null
            var brand: Brand? = null
            var name: String? = null
        }
    }
}
