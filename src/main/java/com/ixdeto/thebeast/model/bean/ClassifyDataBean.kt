/*
 * Models classification data as two lists, recommends and modules, each starting empty.
 * RecommendTitleBean and MoudleBean carry type strings, and the companion holds string tags named
 * for those types and for ClassifyDataItemBean's own type.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.LinkData

import java.util.ArrayList

class ClassifyDataBean {


    var recommends: ArrayList<RecommendBean>? = ArrayList()
    var modules: ArrayList<MoudleBean>? = ArrayList()


    class RecommendBean {

        var title: RecommendTitleBean? = null
        var link: LinkData? = null
        var targetTitle: String? = null
        //图片地址
        var icon: ImageData? = null
        var selected: Boolean = false

    }

    /**
     * Holds a RecommendBean or a MoudleBean beside a type string; nothing here stops both from
     * being set.
     */
    class ClassifyDataItemBean() {
        var type: String? = null
        var recommendBean: RecommendBean? = null
        var moudleBean: MoudleBean? = null
    }

    class RecommendTitleBean {

        var type: String? = null
        /**
         * Typed Any, so readers must cast it by looking at type.
         */
        var value: Any? = null
    }

    class MoudleBean {

        var type: String? = null
        var data: MoudleDataBean? = null
    }

    class MoudleDataBean {

        var hideImage: Boolean = false
        var title: String? = null
        var link: LinkData? = null
        var targetTitle: String? = null
        var selected: Boolean = false
        var selectedIcon: ImageData? = null
        var unSelectedIcon: ImageData? = null
        var image: ImageData? = null

        /**
         * MoudleDataBean nests itself here; starts as an empty list.
         */
        var subCategory: ArrayList<MoudleDataBean>? = ArrayList()

    }

    companion object {


        /**
         * Plain string tags, so comparisons must match these spellings exactly, including MOUDLE.
         */
        const val TYPE_CLASSIFY_DATA_RECOMMEND = "RECOMMEND"
        const val TYPE_CLASSIFY_DATA_MOUDLE = "MOUDLE"
        const val TYPE_RECOMMEND_TITLE_IMAGE = "IMAGE"
        const val TYPE_RECOMMEND_TITLE_TEXT = "TEXT"
        const val CLASSIFY_CATEGORY = "category2"
    }
}
