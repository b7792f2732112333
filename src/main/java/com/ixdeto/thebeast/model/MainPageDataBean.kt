package com.ixdeto.thebeast.model

import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.LinkData
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem

import java.util.ArrayList

/**
 * Holds the main page layout. Each module pairs a type string from the companion constants with
 * its own payload.
 */
class MainPageDataBean {

    /**
     * Defaults to an empty list, but the type still allows null, so callers must handle both an
     * empty and a null list.
     */
    var memberTags: ArrayList<String>? = ArrayList() 
        //会员可见策略
    var modules: ArrayList<ModuleData>? = ArrayList() //模块

    /**
     * Extends BaseMainItem so a module can sit in the same item list as other main page entries.
     */
    class ModuleData : BaseMainItem() {
        var type: String? = null
        // The shape of this payload depends on type, so it is untyped and must be cast or
        // converted to the matching nested class before use.
        var data: Any? = null
    }

    companion object {
        //module type
        const val TYPE_IMAGE_NORMAL = "image" 
        //普通图片
        const val TYPE_IMAGE_BANNER = "image-banner" 
        //图片轮播
        const val TYPE_IMAGE_INDEX = "image-index" 
        //左文右图
        const val TYPE_VIDEO = "video" 
        //视频

        const val VIEW_SHOW = "SHOW" //不设置
        const val VIEW_HIDE = "HIDE" //隐藏全部
        const val VIEW_SHOW_ONE = "ONE" //显示一层
        const val VIEW_SHOW_TWO = "TWO" //显示二层

        const val MEMBER_ALL = "ALL"
        const val MEMBER_OLD = "OLD" //老会员可见
        const val MEMBER_NEW = "NEW" //新会员
        /**
         * Distinct from OLD. It marks members who are not new, as defined by the server.
         */
        const val MEMBER_NEW_N = "NEWN" //非新会员

        /**
         * The TYPE_NEW_* strings are matched against ModuleData.type in the same way as the image
         * and video types above.
         */
        const val TYPE_NEW_TIME = "new-time" // 倒计时
        const val TYPE_NEW = "new"
        const val TYPE_NEW_IMAGE = "new-image" // 多图容器
        const val TYPE_NEW_BANNER = "new-banner" // 多图容器
        const val TYPE_NEW_LINE = "new-line" // 分割线
        const val TYPE_NEW_LIST = "new-list"

        // 视频播放模式
        const val VIDEO_PLAY_AUTO = "AUTO" // 自动循环播放
        const val VIDEO_PLAY_CONTROL = "CONTROL" // 带控制条播放
        const val VIDEO_PLAY_CLICK = "CLICK" // 进入首页"播放"，循环播放

        //声音
        const val VIDEO_VOICE_OPEN = "OPEN" //打开
        const val VIDEO_VOICE_CLOSE = "CLOSE" //关闭

        //画面填充
        const val VIDEO_PLAY_FORMAT_CONTAIN = "CONTAIN" //按比例填充
        const val VIDEO_PLAY_FORMAT_COVER = "COVER" //裁切填充

        //自动播放
        const val VIDEO_AUTO_PLAY_FLAG_YES = "YES" //进入专场立即播放
        const val VIDEO_AUTO_PLAY_FLAG_NO = "NO" //进入专场不立即播放

        // 轮播图指示器种类
        const val INDICATOR_TYPE_DOT = "DOT" // 点
        const val INDICATOR_TYPE_SCROLLBAR = "SCROLLBAR" // 滚动条
        const val INDICATOR_TYPE_ALIGN = "ALIGN" // 横向排列
        const val INDICATOR_TYPE_VERTICAL = "VERTICAL" // 竖向排列
        const val INDICATOR_TYPE_NUMBER = "NUMBER" // 数字指示
        const val INDICATOR_TYPE_NONE = "NONE" // 不显示

        // 没有库存的商品是否展示
        const val SOLD_OUT_TYPE_BOTTOM = "BOTTOM" // 放在列表最后
        const val SOLD_OUT_TYPE_ORIGIN = "ORIGIN" // 放在列表原有位置 忽略售罄图片逻辑
        const val SOLD_OUT_TYPE_FILTER = "FILTER" // 忽略

        //数据来源
        const val DATA_ORIGIN_PRODUCT = "PRODUCT" //product数据
        const val DATA_ORIGIN_ACTIVITY = "ACTIVITY" //activity数据
    }

//    图轮播
    class ImageBannerData {
        var items: ArrayList<ImageBannerItemData>? = null // 居中展示的图片
        var hideIdentification: Boolean = false //是否显示标识
    }
//    点击图轮播
    class ImageBannerItemData {
        var image: ImageData? = null // 居中展示的图片
        var title: String? = null
        var link: LinkData? = null // 点击后跳转页面
        var trackTitle: String? = null // 跳转页面标题
        var customer: String? = null // 埋点的广告位名称
        var customerCode: String? = null // 广告位链接统计Code
        var toMiniProgram: Boolean = false // 是否跳转到小程序
    }

    class ImageIndexData {
        var image: ImageData? = null // 居中展示的图片
        var title: String? = null
        var link: LinkData? = null // 点击后跳转页面
        var trackTitle: String? = null // 跳转页面标题
        var customer: String? = null // 埋点的广告位名称
        var customerCode: String? = null // 广告位链接统计Code
        var items: ArrayList<ImageIndexTextItem>? = null
        var toMiniProgram: Boolean = false // 是否跳转到小程序
    }


    //    视频
    class VideoData {
        var src: String? = null // 视频链接
        var poster: ImageData? = null // 首图
        var title: String? = null
        var link: LinkData? = null // 点击后跳转页面
        var trackTitle: String? = null // 跳转页面标题
        var currentPosition: Int = 0
    }


    class ImageCutBean {
        var image: ImageData? = null // 	图片地址	String
        var fullWidth: Boolean = false // 是否全屏	boolean
        var topGap: Boolean = false // 是否不显示间距	boolean
        var noBottomGap: Boolean = false //是否首尾相连
        /**
         * The spec gives this as a decimal. A Float keeps about seven significant digits, which is
         * enough for a fraction between 0 and 1.
         */
        var position: Float = 0f // 上按钮位置	BigDecimal	取值0-1
        var link: LinkData? = null // 	链接	LinkDto
        var title: String? = null // 标题	String
        var position1: Float = 0f // 上按钮位置	BigDecimal	取值0-1
        var link2: LinkData? = null // 	链接	LinkDto
        var title2: String? = null // 标题	String
        var link3: LinkData? = null // 	链接	LinkDto
        var title3: String? = null // 标题	String
        var trackTitle: String? = null // 标题	String
        var toMiniProgram: Boolean = false // 跳转到小程序
        var toMiniProgram2: Boolean = false // 跳转到小程序
        var toMiniProgram3: Boolean = false // 跳转到小程序
    }

    //针对newRecycler
    class NewProductCodes {
        /**
         * Starts as null rather than an empty list, unlike the items lists in the new-image and
         * new-banner payloads.
         */
        var codes: ArrayList<String>? = null
    }

    class NewImageData {
        var navName: String? = null // 前端内部跳转名称
        var leftPadding: Float = 0f // 左右边距
        var rightPadding: Float = 0f // 左右边距
        var topPadding: Float = 0f //上边距
        var bottomPadding: Float = 0f // 下边距
        var radius: Float = 0f // 四个角的弧度
        /**
         * Starts empty, so a payload without items loops zero times, but a null value can still
         * arrive later.
         */
        var items: ArrayList<NewImageItemData>? = ArrayList() // 项
        var lineGap: Float = 0f // 横向间距
        var customer: String? = null // 埋点的广告位名称
        var customerCode: String? = null //广告位链接统计
        /**
         * Compared against the VIDEO_PLAY_* strings. Voice and format below use VIDEO_VOICE_* and
         * VIDEO_PLAY_FORMAT_*.
         */
        var videoMode: String? = null // 视频播放模式	AUTO：自动循环播放 CONTROL：带控制条播放 CLICK：进入首页显示播放, 循环播放
        var videoVoice: String? = null // 视频声音	OPEN：播放 CLOSE：关闭
        var videoFormat: String? = null // 画面填充	CONTAIN:按比例填充 COVER:裁切填充

    }

    class NewImageItemData {
        var media: ImageData? = null // 如果mediaType为video,此值为null
        var poster: ImageData? = null // 视频逻辑
        var imageWidth: Float = 0f // 图片宽度,不传则图片横向铺满
        var trackTitle: String? = null //埋点标题
        var link: LinkData? = null // 链接
        var toMiniProgram: Boolean = false // 是否跳转到小程序
    }

    class NewBannerData {
        var navName: String? = null // 前端内部跳转名称
        var leftPadding: Float = 0f // 左边距
        var rightPadding: Float = 0f // 右边距
        var topPadding: Float = 0f // 上边距
        var bottomPadding: Float = 0f // 下边距
        var radius: Float = 0f // 四个角的弧度
        /**
         * Values are compared as INDICATOR_TYPE_* strings. The companion also defines SCROLLBAR
         * and NUMBER, which the list in this comment leaves out.
         */
        var identificationType: String? = null // 标识类型(NONE:不显示 ALIGN：横向排列 DOT：点VERTICAL：竖向排列）	不传则不显示
        var items: ArrayList<NewBannerItemData>? = ArrayList() // 项
        var videoMode: String? = null // 视频播放模式	AUTO：自动循环播放 CONTROL：带控制条播放 CLICK：进入首页显示播放, 循环播放
        var videoVoice: String? = null // 视频声音	OPEN：播放 CLOSE：关闭
        var videoFormat: String? = null // 画面填充	CONTAIN:按比例填充 COVER:裁切填充
        var autoPlay: String? = null // 自动播放	NO：手动滚动 YES：自动轮播
        var loopTime: Int = 0//YES，自动轮播的时候显示，表示轮播时间(毫秒ms) 
        
    }

    class NewBannerItemData {
        var media: ImageData? = null // 如果mediaType为video,此值为null
        var poster: ImageData? = null // 首图
        var trackTitle: String? = null // 如果为空，自动取link分析
        var link: LinkData? = null // 点击后跳转页面
        var sequence: Int = 0 // 序号
        var customer: String? = null // 埋点的广告位名称
        var customerCode: String? = null //广告位链接统计
        var toMiniProgram: Boolean = false // 是否跳转到小程序
    }

    class NewLineData {
        var navName: String? = null // 前端内部跳转名称
        var leftPadding: Float = 0f // 左边距
        var rightPadding: Float = 0f // 右边距
        var topPadding: Float = 0f // 上边距
        var bottomPadding: Float = 0f // 下边距
        var lineHeight: Float = 0f // 线高度
        var lineColor: String? = null //线颜色
    }

    class NewListData {
        var navName: String? = null // 前端内部跳转名称
        var topPadding: Float = 0f // 上边距
        var bottomPadding: Float = 0f // 下边距
        var lineGap: Float = 0f // 列间距
        var rowGap: Float = 0f // 行间距
        var leftPadding: Float = 0f // 左边距
        var rightPadding: Float = 0f // 右边距
        var bannerGap: Float = 0f // 上边距
        var rowNum: Int = 0 //列表单行显示个数
        /**
         * Starts as PRODUCT, so an instance built without this field reads as product data. The
         * only other value defined here is ACTIVITY.
         */
        var dataOrigin: String? = DATA_ORIGIN_PRODUCT //数据来源ACTIVITY/PRODUCT

        var ids: ArrayList<String>? = ArrayList()
        var banner: ImageData? = null // 上一个banner
        var link: LinkData? = null // 链接
        var trackTitle: String? = null // 点击跳转标题
        var brandName: String? = null // 专场品牌名称
        var productName: String? = null // 专场标题
        var rawPrice: String? = null // 原价
        var nowPrice: String? = null // 专场价格
        var moreButton: String? = null // "查看更多商品"
        /**
         * Compared against the SOLD_OUT_TYPE_* strings. Null matches none of them.
         */
        var soldOutCondition: String? = null // 售罄交互处理SOLD_OUT_TYPE_BOTTOM SOLD_OUT_TYPE_ORIGIN SOLD_OUT_TYPE_FILTER

    }

    class NewTIME {
        var title1: String? = null //第一条倒计时标题
        var time1: String? = null //第一条倒计时时间
        var title2: String? = null //第二条倒计时标题
        var time2: String? = null //第二条倒计时时间
        /**
         * Uses the nested Image class with Double sizes, not the shared ImageData type used by the
         * other modules.
         */
        var bgImage: Image? = null //背景图
        var titleColor: String? = null //标题颜色
        /**
         * Nullable but starts at 0f, so null and zero are two distinct unset states to guard
         * against.
         */
        var titleSize: Float? = 0f
        var positionX: String? = null //倒计时定位X
        var positionY: String? = null //倒计时定位Y
        var timeColor: String? = null //时间颜色
        var timeSize: Float? = 0f  //文字大小
    }

    /**
     * Width and height are nullable but default to 0.0, so treat both null and zero as unknown
     * before dividing one by the other.
     */
    class Image {
        var src: String? = null // 图片链接
        var width: Double? = 0.0 //宽度
        var height: Double? = 0.0 //高度
    }

    class ImageIndexTextItem {
        var textColor: String? = null
        var text: String? = null
    }
}
