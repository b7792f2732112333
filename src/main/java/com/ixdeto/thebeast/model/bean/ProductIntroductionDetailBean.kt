/*
 * Describes one product introduction section: a title pair and a list of modules, each a typed
 * text, image, link or table entry, plus flags for expanded state and image margin.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.base.ImageData
import java.util.ArrayList

class ProductIntroductionDetailBean {
    var title: String? = null
    var titleEn: String? = null
    var modules: ArrayList<ProductIntroductionItem>? = arrayListOf()
    /**
     * 商品介绍列表项展开收起状态
     */
    var expanded: Boolean = false
    var imageMargin: Boolean = true

    class TableRowBean {
        /**
         * Holds one row of cells; rows are not checked for equal length.
         */
        var tableRow: ArrayList<String>? = arrayListOf()
    }

    class ProductIntroductionItem {

        /**
         * This is a free String, and nothing here limits it to the companion constants.
         */
        var type: String? = null
        var title: String? = null
        var text: String? = null
        var link: String? = null
        var desc: String? = null
        var image: ImageData? = null
        //表格渲染Bean
        var table: ArrayList<TableRowBean>? = arrayListOf()
    }

    companion object {
        const val TEXT = "TEXT"
        const val IMAGE = "IMAGE"
        const val LINK = "LINK"
        /**
         * 商品介绍table
         */
        const val TABLE = "TABLE"
    }


}
