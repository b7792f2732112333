/*
 * Holds a nested tree of mutable, nullable values with no behavior of its own. A FunnyBean carries
 * banner config, hot topics and image strings. Each Banner pairs an Image with Area rectangles,
 * and each Area's Link gives a type, value and deeplink. Each HotTopic nests a Share block.
 */
package com.ixdeto.thebeast.model

class FunnyBean {
    var funnyId: Int? = null
    var config: Banners? = null
    var hotTopics: MutableList<HotTopic>? = null
    var shareOrderImages: List<String>? = null

    class Banners {
        var banners: List<Banner>? = null
    }

    class Banner {
        var areas: List<Area>? = null
        var image: Image? = null
    }

    class Image {
        var imageId: Int? = null
        var width: Double? = null
        var height: Double? = null
        var src: String? = null
    }

    class Area {
        var top: Double? = null
        var left: Double? = null
        var width: Double? = null
        var height: Double? = null
        var link: Link? = null
    }

    class Link {
        var type: String? = null
        var value: String? = null
        var deeplink: String? = null
    }

    class HotTopic {
        var id: Int? = null
        var topicType: String? = null
        var title: String? = null
        var content: String? = null
        var mainPic: String? = null
        var sharePic: String? = null
        /**
         * Unlike its neighbours, recommend starts as false rather than null, though null can still
         * be assigned.
         */
        var recommend: Boolean? = false
        var postCount: Int? = null
        var share: Share? = null
    }

    class Share {
        var title: String? = null
        var content: String? = null
        var link: String? = null
        var path: String? = null
        var image: String? = null
    }

    /**
     * HotTopic.topicType is a plain String, so nothing here ties it to this enum.
     */
    enum class TopicType {
        Operation,
        ShareOrder
    }
}
