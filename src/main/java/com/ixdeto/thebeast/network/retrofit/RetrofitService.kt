/*
 * Declares the HTTP API as a Retrofit service interface, with one request per method and no state
 * or logic of its own. Retrofit builds the implementation at runtime from the annotations. Most
 * methods return an RxJava Observable. Nothing is sent until it is subscribed, and each
 * subscription sends a new request. Responses wrap a single value in BaseEntity or a list in
 * BaseArrayEntity, while a few return a raw String, ResponseBody or Call for callers that parse or
 * stream the body themselves. Paths without a leading slash resolve under the base URL's path,
 * those starting with "/" resolve from the host root, and @Url methods take a full address from
 * the caller.
 */
package com.ixdeto.thebeast.network.retrofit

import com.ixdeto.thebeast.alipay.AlipayInfoBean
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.DiscoverListBean
import com.ixdeto.thebeast.model.FunnyBean
import com.ixdeto.thebeast.model.MainIndexBuoyBean
import com.ixdeto.thebeast.model.MainIndexNewListWithActivityBean
import com.ixdeto.thebeast.model.MainIndexNewProductBean
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.OperationAdvBean
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.SocialTopicDetailTopAreaBean
import com.ixdeto.thebeast.model.account.AccountLevelInfoBean
import com.ixdeto.thebeast.model.account.MemberCenterInfo
import com.ixdeto.thebeast.model.bean.AccountMergeBean
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.BeastMessageListBean
import com.ixdeto.thebeast.model.bean.CertificationBean
import com.ixdeto.thebeast.model.bean.CheckVerifiedBean
import com.ixdeto.thebeast.model.bean.CityBean
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.model.bean.CodeExchangeBean
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.model.bean.CouponCountBean
import com.ixdeto.thebeast.model.bean.CoverStoryReviewBean
import com.ixdeto.thebeast.model.bean.CoverStoryTabBean
import com.ixdeto.thebeast.model.bean.DistrictBean
import com.ixdeto.thebeast.model.bean.FavoriteArticleBean
import com.ixdeto.thebeast.model.bean.FavoriteBean
import com.ixdeto.thebeast.model.bean.FavoriteProductDetailBean
import com.ixdeto.thebeast.model.bean.FilterMainBean
import com.ixdeto.thebeast.model.bean.FlowerMonthVariantBean
import com.ixdeto.thebeast.model.bean.FlowerMonthVerifyBean
import com.ixdeto.thebeast.model.bean.GiftCardBean
import com.ixdeto.thebeast.model.bean.GiftCardRecordBean
import com.ixdeto.thebeast.model.bean.HotSearchBean
import com.ixdeto.thebeast.model.bean.HotSearchListBean
import com.ixdeto.thebeast.model.bean.LogisticsDetailBean
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.OpBean
import com.ixdeto.thebeast.model.bean.OrderActionBean
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.model.bean.OrderListBean
import com.ixdeto.thebeast.model.bean.OrderShareBean
import com.ixdeto.thebeast.model.bean.PostStarsBean
import com.ixdeto.thebeast.model.bean.PrevueRemindStatusBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductIntroductionDetailListBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.ProvincesBean
import com.ixdeto.thebeast.model.bean.QRCodeProcessingStatusBean
import com.ixdeto.thebeast.model.bean.QRCodeTokenBean
import com.ixdeto.thebeast.model.bean.RecordInfo
import com.ixdeto.thebeast.model.bean.RelatedProductBean
import com.ixdeto.thebeast.model.bean.ScoreListBean
import com.ixdeto.thebeast.model.bean.SocialTopicFunnyPostItemsBean
import com.ixdeto.thebeast.model.bean.SocialTopicsBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.bean.SortProductBeanNew
import com.ixdeto.thebeast.model.bean.TicketsBean
import com.ixdeto.thebeast.model.bean.VoiceCardBaseInfo
import com.ixdeto.thebeast.model.benefit.BenefitDetailBean
import com.ixdeto.thebeast.model.benefit.BenefitReceiveAlertBean
import com.ixdeto.thebeast.model.benefit.BenefitReceivedToastBean
import com.ixdeto.thebeast.model.benefit.MyCurrentBenefitInfoBean
import com.ixdeto.thebeast.model.discover.BaseMediaBeanUploaded
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.model.discover.DiscoverDynamicRemindListBean
import com.ixdeto.thebeast.model.discover.DynamicRemindCountBean
import com.ixdeto.thebeast.model.orderComment.CommentRemindBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateListBean
import com.ixdeto.thebeast.model.orderComment.UnboxingOrderBean
import com.ixdeto.thebeast.model.voicecard.VIPUpBean
import com.ixdeto.thebeast.wxapi.WxpayBean

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 网络请求接口定义
 * */
interface RetrofitService {

    //Home 首页类接口
    /**首页列表*/
    @GET("app/index/getNewIndex")
    fun getMainPageData(): Observable<BaseEntity<MainPageDataBean>>

    /**获取主页上的新品信息*/
    @POST("app/article/newProduct")
    fun getNewArrivalProducts(@Body body: RequestBody): Observable<BaseEntity<MainIndexNewProductBean>>


    /**获取通知链接*/
    @GET("app/index/getPushLink")
    fun getNotifactionLink(): Observable<BaseEntity<ArrayList<String>>>

    /***获取首页角标信息*/
    @GET("app/index/buoy")
    fun getMainIndexBuoy(): Observable<BaseEntity<MainIndexBuoyBean>>

    /**获取分类数据*/
    @GET("app/index/getTopBar")
    fun getCoverStoryTabList(): Observable<BaseArrayEntity<CoverStoryTabBean>>

    /**获取分类详情*/
    @GET("app/index/category/{title}")
    fun getCategoryListByTitle(@Path("title") title: String): Observable<BaseEntity<ClassifyDataBean.MoudleDataBean>>

    /**获取推荐分类列表*/
    @GET("app/index/classifyDataV2")
    fun getRecommendCategoryList(): Observable<BaseEntity<ClassifyDataBean>>

    /**获取评价列表*/
    @GET("app/store/getReviewList")
    fun getCoverStoryReviewList(@Query("shopId") shop: String,
                                @Query("offset") offset: String,
                                @Query("limit") limit: String): Observable<BaseEntity<CoverStoryReviewBean>>


    /**
     * 获取评论列表
     * */
    @GET("app/discover/{discoverId}/comment/{filter}")
    fun getDiscoverCommentList(
            @Path("discoverId") discoverId: String,
            @Path("filter") filterString: String,
            @Query("offset") offset: String,
            @Query("limit") limit: String
    ): Observable<BaseEntity<DiscoverCommentListBean>>

    /**
     * 根据评论ID获取评论列表
     * */
    @GET("app/discover/{discoverId}/comment/{filter}")
    fun getDiscoverCommentListWithCommentId(
            @Path("discoverId") discoverId: String,
            @Path("filter") filterString: String,
            @Query("commentId") commentId: String
    ): Observable<BaseEntity<DiscoverCommentListBean>>

    /**
     * 根据起止位置获取评论列表
     * */
    @GET("app/discover/{discoverId}/comment/{filter}")
    fun getDiscoverCommentListWithMore(
            @Path("discoverId") discoverId: String,
            @Path("filter") filterString: String,
            @Query("start") startId: String,
            @Query("end") endId: String
    ): Observable<BaseEntity<DiscoverCommentListBean>>


    /**获取发现页列表*/
    @GET("app/index/discover")
    fun getDiscoverList(@Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<DiscoverListBean>>

    /**
     * Sends the argument as the "dn" query value to the relative path "d". The body comes back as
     * a plain String instead of a BaseEntity, so the caller must parse it, and the Retrofit
     * instance needs a converter that can produce String.
     */
    @GET("d")
    fun getDPlus(@Query("dn") url: String): Observable<String>


    /**
     * 获取某个人的发现
     * */
    @GET("app/index/discover")
    fun getDiscoverListWithPublisherId(
            @Query("offset") offset: String,
            @Query("limit") limit: String,
            @Query("publisherId") publisherId: String
    ): Observable<BaseEntity<DiscoverListBean>>

    /**获取商品列表*/
    @GET
    fun getProductList(@Url url: String): Observable<BaseEntity<SortProductBeanNew>>

    /*获取商品详情*/
    @GET
    fun getProductDetails(@Url url: String): Observable<String>

    /*获取商品介绍详情*/
    @GET("app/product/{code}/details")
    fun getProductIntroductionDetail(@Path("code") code: String, @Query("legacy") legacy: Boolean): Observable<BaseEntity<ProductIntroductionDetailListBean>>

    /**添加到购物车中*/
    @POST("app/cart/packs")
    fun getAdd2Cart(@Body value: RequestBody): Observable<BaseEntity<ArrayList<Long>>>

    /**购物车商品数量*/
    @GET("app/cart/packs/size")
    fun getCartSize(): Observable<BaseEntity<Int>>

    /**保存自定义卡片*/
    @POST("app/cart/{packId}/customCard")
    fun saveCustomCard(@Path("packId") packId: String, @Body paramValue: RequestBody): Observable<BaseEntity<Boolean>>

    /**获取登录的Op参数*/
    @GET("app/op")
    fun getLoginOp(): Observable<BaseEntity<OpBean>>

    /**
     * 登录
     */
    @POST("app/authentication")
    fun getLogin(@Body value: RequestBody): Observable<BaseEntity<MemberBean>>

    /**以下两个接口带 cookie 请求头*/
    @POST("app/authentication")
    fun getLoginWithCookie(@Body value: RequestBody, @Header("cookie") cookie: String): Observable<BaseEntity<MemberBean>>

    /**
     * Uses the same endpoint as getModifyPassword but also sends the given string as the "cookie"
     * request header. This lets a caller supply a session value that differs from whatever the
     * client would otherwise send.
     */
    @POST("app/key/modification")
    fun getModification(@Body value: RequestBody, @Header("cookie") cookie: String): Observable<BaseEntity<String>>

    /**修改密码*/
    @POST("app/key/modification")
    fun getModifyPassword(@Body value: RequestBody): Observable<BaseEntity<String>>

    /**注册*/
    @POST("app/register")
    fun getRegister(@Query("captcha") captcha: String, @Body value: RequestBody): Observable<BaseEntity<MemberBean>>

    /**图片验证码*/
    @GET("app/captcha")
    fun getIvVerify(@Query("_timestamp") timestamp: String): Observable<ResponseBody>

    /**商品筛选*/
    @GET
    fun getFilterList(@Url url: String): Observable<BaseArrayEntity<FilterMainBean>>

    /**获取商品详情(晒单)*/
    @GET
    fun getProductDetailsForUnboxing(@Url url: String): Observable<BaseEntity<ProductDetailsBean>>

    //OrderFlow订单流程
    /**预览订单*/
    @POST("app/order/preview")
    fun getOrderPreview(@Body value: RequestBody): Observable<String>

    /**支付宝支付信息*/
    @POST("app/payment")
    fun getPayOrderInfoByAlipay(@Body value: RequestBody): Observable<BaseEntity<AlipayInfoBean>>

    /**微信支付信息*/
    @POST("app/payment")
    fun getPayOrderInfoByWechat(@Body value: RequestBody): Observable<BaseEntity<WxpayBean>>

    /**获取我的订单列表*/
    @GET("app/order")
    fun getMyOrderList(@Query("offset") offset: Int, @Query("limit") limit: Int, @Query("state") state: String): Observable<BaseEntity<OrderListBean>>

    /**获取物流详情*/
    @GET("app/logistics/logisticsByPackageId/{logisticsCode}")
    fun getLogisticsDetail(@Path("logisticsCode") logisticsCode: String, @Query("type") type: String): Observable<BaseEntity<LogisticsDetailBean>>

    /**查询订单是否付款成功*/
    @GET("app/payment/{orderCode}/finished")
    fun getOrderPayState(@Path("orderCode") orderCode: String): Observable<BaseEntity<Boolean>>

    /**订单详情*/
    @GET("app/order/{orderCode}")
    fun getOrderDetail(@Path("orderCode") orderCode: String): Observable<BaseEntity<OrderDetailBean>>

    /**填写地址——获取环线列表*/
    @GET("app/area/district/{districtId}/ring")
    fun getRing(@Path("districtId") districtId: String): Observable<BaseArrayEntity<AddressBean.Ring>>

    /**获取关联商品列表*/
    @GET("app/product/{productCode}/combination")
    fun getCombinationList(@Path("productCode") productCode: String): Observable<BaseEntity<CombinationCollocationListBean>>

    /*获取会员信息*/
    @GET("app/member")
    fun getMemberInfo(): Observable<BaseEntity<MemberBean.Member>>

    /**更新会员资料*/
    @PUT("app/member/profile")
    fun updateMemberInfo(@Body value: RequestBody): Observable<BaseEntity<Boolean>>

    /**account_会员类*/
    /**检验或合并账号*/
    @POST("app/member/merge")
    fun getMemberMerge(@Query("id") id: String): Observable<BaseEntity<AccountMergeBean.AccountBean>>

    /*获取我的(成长)积分详情*/
    @GET("app/score/history")
    fun getMemberScoreList(@Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<ScoreListBean>>

    /**关联*/
    @POST("app/member/associate")
    fun getAssociate(@Body value: RequestBody): Observable<BaseEntity<String>>

    /**意见反馈*/
    @POST("app/feedback")
    fun getFeedback(@Body value: RequestBody): Observable<BaseEntity<String>>

    /**获取配送中订单数量*/
    @GET("app/order/dispatch/count")
    fun getOrderDeliveringCount(): Observable<BaseEntity<Int>>

    /**获取短信验证码*/
    @POST("app/sms")
    fun getModifyTelSMS(@Body value: RequestBody): Observable<BaseEntity<String>>

    /**获取短信验证，修改手机号*/
    @POST("app/authentication")
    fun getModifyTelAuth(@Body value: RequestBody): Observable<BaseEntity<MemberBean>>

    /**消息*/
    @GET("app/message/size")
    fun getBeastMessageCount(): Observable<BaseEntity<Int>>

    /**
     * Pages messages by offset and limit, filtered by type. The String arguments are sent
     * verbatim, so an empty string still produces a parameter such as "offset=" rather than
     * omitting it.
     */
    @GET("app/message")
    fun getBeastMessageList(@Query("offset") offset: String,
                            @Query("limit") limit: String,
                            @Query("type") type: String): Observable<BaseEntity<BeastMessageListBean>>

    /**
     * Marks messages as read from the ids or flags carried in the JSON body built by the caller.
     * The response only reports a status string in BaseEntity.
     */
    @POST("app/message/read")
    fun markReadMessage(@Body value: RequestBody): Observable<BaseEntity<String>>

    /**
     * Deletes one message by id. Retrofit URL-encodes the path value, so an id containing "/"
     * becomes a single encoded segment and does not add path levels.
     */
    @DELETE("app/message/{messageId}")
    fun deleteBeastMessage(@Path("messageId") messageId: String): Observable<BaseEntity<String>>

    /**Feeds 获取帖子列表*/
    @GET("/app/funny/")
    fun getFunny(): Observable<BaseEntity<FunnyBean>>

    /**获取帖子列表*/
    @GET("/app/funny/list")
    fun getPostItems(@Query("offsetPost") offsetPost: String,
                     @Query("offsetShareOrder") offsetShareOrder: String,
                     @Query("offsetReview") offsetReview: String,
                     @Query("currentPage") currentPage: String,
                     @Query("limit") limit: String): Observable<BaseArrayEntity<PostItemsBean>>

    /*获取我发的帖子*/
    @GET("/app/funny/my/published")
    fun getPostedPost(@Query("offsetPost") offsetPost: String,
                      @Query("offsetShareOrder") offsetShareOrder: String,
                      @Query("limit") limit: String): Observable<BaseEntity<SocialTopicFunnyPostItemsBean>>

    /*获取我参加的话题*/
    @GET("/app/funny/my/topics")
    fun getJoinedTopic(@Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<SocialTopicsBean>>

    /*获取帖子详情*/
    @GET("/app/funny/post/{postId}")
    fun getPostDetail(@Path("postId") postId: String): Observable<BaseEntity<PostItemsBean.FunnyPost>>

    /*删除帖子*/
    @DELETE("/app/funny/post/{postId}")
    fun deletePost(@Path("postId") postId: String): Observable<BaseEntity<Boolean>>

    /*发布帖子*/
    @POST("/app/funny/post")
    fun uploadPostContent(@Body paramValue: RequestBody): Observable<BaseEntity<Boolean>>

    /* 获取帖子分享时候需要的图片地址*/
    @GET("/app/funny/post/shareImage/{postId}")
    fun getPostShareImage(@Path("postId") postId: String): Observable<BaseEntity<String>>

    /* 获取话题分享时候需要的图片地址*/
    @GET("/app/funny/topic/shareImage/{topicId}")
    fun getTopicShareImage(@Path("topicId") topicId: String): Observable<BaseEntity<String>>

    /**收藏帖子列表*/
    @GET("/app/funny/my/stared")
    fun getFavoritedPost(@Query("offsetPost") offsetPost: String,
                         @Query("offsetShareOrder") offsetShareOrder: String,
                         @Query("limit") limit: String): Observable<BaseEntity<SocialTopicFunnyPostItemsBean>>

    /**帖子点赞用户列表*/
    @GET("/app/funny/postStar/list")
    fun getLikedUser(@Query("postId") postId: String, @Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<PostStarsBean>>

    /** 获取晒单图片*/
    @GET("/app/funny/shareOrderImages")
    fun getFunnyShareImages(): Observable<BaseArrayEntity<String>>

    /**激活礼品卡*/
    @PUT("/app/giftCard/activate")
    fun bindingGiftCard(@Query("cardNo") cardNo: String, @Query("password") password: String): Observable<BaseEntity<Any>>

    //////////////////////////////community(社群)区域////////////////////////////////////////////////////////
    /*获取某个话题下的帖子*/
    @GET("app/funny/post/list")
    fun getPostItemsByTopic(@Query("topicId") topicId: String,
                            @Query("sort") sort: String,
                            @Query("offset") offset: String,
                            @Query("limit") limit: String
    ): Observable<BaseEntity<SocialTopicFunnyPostItemsBean>>

    /**
     * Pages the topic list. The leading "/" makes Retrofit resolve this from the host root, so it
     * ignores any path segment in the base URL, unlike the relative "app/funny/post/list" call
     * just above.
     */
    @GET("/app/funny/topic/list")
    fun getTopicList(@Query("offset") offset: String,
                     @Query("limit") limit: String
    ): Observable<BaseEntity<SocialTopicsBean>>

    /**
     * Fetches the header data of one topic, with the topicId placed as an encoded path segment.
     * Pair it with getPostItemsByTopic for the posts under the same topic.
     */
    @GET("/app/funny/topic/{topicId}")
    fun getSocialTopicDetail(@Path("topicId") topicId: String): Observable<BaseEntity<SocialTopicDetailTopAreaBean>>

    /**荷包**/
    /**获取荷包数量*/
    @POST("app/coupon/size")
    fun getCouponCounts(@Body value: RequestBody): Observable<BaseEntity<CouponCountBean>>

    /*荷包*/
    @POST("app/coupon")
    fun getCouponList(@Query("usable") usable: String,
                      @Query("expired") expired: String,
                      @Query("used") used: String): Observable<BaseArrayEntity<CouponBean>>

    /**
     * Posts to the same "app/coupon" endpoint as getCouponList, but adds a request body and a
     * useBdayDiscount flag. It returns the coupon list that applies to the content described in
     * the body.
     */
    @POST("app/coupon")
    fun getJSCoupon(@Query("usable") usable: String,
                    @Query("useBdayDiscount") useBdayDiscount: String,
                    @Body value: RequestBody): Observable<BaseArrayEntity<CouponBean>>

    /**
     * Redeems a code carried in the body. The result is an array, so a single exchange can yield
     * several CodeExchangeBean entries.
     */
    @POST("app/coupon/codeExchange")
    fun getCodeExchange(@Body value: RequestBody): Observable<BaseArrayEntity<CodeExchangeBean>>

    /**地址*/
    @GET("app/address")
    fun getMyAddress(): Observable<BaseArrayEntity<AddressBean>>

    /**
     * Creates an address from the JSON body and returns the stored AddressBean. That bean
     * presumably carries the id later used by updateAddress and deleteAddress.
     */
    @POST("app/address")
    fun addAddress(@Body value: RequestBody): Observable<BaseEntity<AddressBean>>

    /**
     * Replaces the address identified by the path id with the body contents. It uses PUT on the
     * same resource path that deleteAddress targets with DELETE.
     */
    @PUT("app/address/{addressId}")
    fun updateAddress(@Path("addressId") addressId: String, @Body value: RequestBody): Observable<BaseEntity<AddressBean>>

    /**
     * Deletes one address by id. The response carries only a status string, so callers must
     * refresh their own address list, for example with getMyAddress.
     */
    @DELETE("app/address/{addressId}")
    fun deleteAddress(@Path("addressId") addressId: String): Observable<BaseEntity<String>>

    /**
     * Returns the provinces under a region. Together with getCitys, getDistricts and getRing, the
     * paths nest each lookup under the id of the level above: region, then province, then city,
     * then district.
     */
    @GET("app/area/region/{regionId}/province")
    fun getProvinces(@Path("regionId") regionId: String): Observable<BaseArrayEntity<ProvincesBean>>

    /**
     * Lists the cities of one province, keyed by the province id in the path.
     */
    @GET("app/area/province/{provinceId}/city")
    fun getCitys(@Path("provinceId") provinceId: String): Observable<BaseArrayEntity<CityBean>>

    /**
     * Lists the districts of one city. A district id is what getRing and getCheckCanSend take.
     */
    @GET("app/area/city/{cityId}/district")
    fun getDistricts(@Path("cityId") cityId: String): Observable<BaseArrayEntity<DistrictBean>>

    /**发现*/
    @GET("app/discover/permission/edit")
    fun getHasEditDiscoverAuthority(): Observable<BaseEntity<Boolean>>

    /**
     * Returns the current user's discover permissions as a list of strings.
     * getHasEditDiscoverAuthority answers only the single edit question as a Boolean.
     */
    @GET("app/discover/permission")
    fun getUserDiscoverPermission(): Observable<BaseArrayEntity<String>>

    /**
     * Loads search suggestions with no parameters, so the server decides the content from the
     * request alone.
     */
    @GET("app/search/suggest")
    fun getHotSearchList(): Observable<BaseEntity<HotSearchListBean>>

    /**
     * Takes no member argument, so the server must identify whose ID card records to return from
     * something other than this method's parameters. The result is a list of CertificationBean.
     */
    @GET("app/idcard/idCardInfosByMemberCode")
    fun getIdCardInfosByMemberCode(): Observable<BaseArrayEntity<CertificationBean>>

    /**
     * Reads an author's profile by the authorId query value. updateDiscoverAuthorInfo POSTs to the
     * same path to change it.
     */
    @GET("app/discover/author")
    fun getDiscoverAuthorInfo(@Query("authorId") authorId: String): Observable<BaseEntity<DiscoverAuthorInfoBean>>

    /**session过期*/
    @PUT("app/authentication/valid")
    fun getExitLogin(@Body value: RequestBody): Observable<BaseEntity<String>>

    /***************************商品组合购 start**********************************************/
    /**获取赠品列表*/
    @GET("app/product/{productCode}/tickets")
    fun getProductTickets(@Path("productCode") productCode: String): Observable<BaseArrayEntity<TicketsBean>>

    /**精选搭配*/
    @GET("/app/search/campaign/relatedProducts")
    fun getAssembleBuyList(@Query("campaignId") ids: List<Long>): Observable<BaseEntity<RelatedProductBean>>

    /**点赞*/
    @PUT("/app/funny/postStar/toggle/{postId}")
    fun postStar(@Path("postId") postId: String): Observable<BaseEntity<Any>>

    /**礼品卡*/
    @GET("app/giftCard/myCard")
    fun getGiftCard(): Observable<BaseArrayEntity<GiftCardBean>>

    /**
     * Pages the gift card usage history with offset and limit strings sent as query parameters.
     */
    @GET("app/giftCard/record")
    fun getGiftCardUsageRecord(@Query("offset") offset: String,
                               @Query("limit") limit: String): Observable<BaseEntity<GiftCardRecordBean>>

    /**
     * Places the usable argument as the last path segment under "app/giftCard". A value of
     * "myCard" or "record" would therefore build the same path as getGiftCard or
     * getGiftCardUsageRecord.
     */
    @GET("app/giftCard/{usable}")
    fun getGiftCardByType(@Path("usable") usable: String): Observable<BaseArrayEntity<GiftCardBean>>

    /**
     * Returns the discount category block in the same MoudleDataBean shape that
     * getCategoryListByTitle uses, so the same rendering code can consume both.
     */
    @GET("app/search/discountCategory")
    fun getDiscountList(): Observable<BaseEntity<ClassifyDataBean.MoudleDataBean>>

    /**
     * Subscribes to an arrival notice for a product. The argument named commentId fills the
     * {productCode} path segment.
     */
    @PUT("/app/product/arrival/subscribe/{productCode}")
    fun bookProduct(@Path("productCode") commentId: String): Observable<BaseEntity<String>>

    /**
     * Counts the gift cards of one type. It uses the same usable segment as getGiftCardByType,
     * followed by "size".
     */
    @GET("app/giftCard/{usable}/size")
    fun getGiftCardQuantitiyByType(@Path("usable") usable: String): Observable<BaseEntity<Int>>

    /**
     * The role is fixed as a static query in the annotation path, so every call requests the token
     * with role "sender". Retrofit permits a literal query string in a relative path.
     */
    @GET("/app/qrcode-auth/token?role=sender")
    fun getQrCodeToken(): Observable<BaseEntity<QRCodeTokenBean>>

    /**
     * Asks for the state of a QR code login by token and caller-supplied role. One subscription
     * sends a single request, so a caller that wants to watch the state must subscribe again for
     * each check.
     */
    @GET("/app/qrcode-auth/ask")
    fun checkQRCodeProcessingStatus(@Query("token") token: String, @Query("role") role: String): Observable<BaseEntity<QRCodeProcessingStatusBean>>

    /***************************商品组合购 end**********************************************/
    /*开启预告提醒*/
    @POST("app/foreshow/{productCode}")
    fun openPrevueRemind(@Path("productCode") productCode: String, @Body body: RequestBody): Observable<BaseEntity<PrevueRemindStatusBean>>

    /*关闭预告提醒*/
    @DELETE("app/foreshow/{productCode}")
    fun closePrevueRemind(@Path("productCode") productCode: String,@Query("id") id: String): Observable<BaseEntity<PrevueRemindStatusBean>>


    /**
     * 获取商品的规格
     * */
    @GET("app/product/{id}/spvs")
    fun getProductSpvs(@Path("id") id: String): Observable<BaseEntity<ProductVariantBean.Variant>>

    /**
     * 获取发现模块的模块数据
     * */
    @GET("app/index/discover/{moduleId}")
    fun getDiscoverDetailById(@Path("moduleId") moduleId: String): Observable<BaseEntity<DiscoverBean>>

    /**
     * 更新以认证身份信息
     */
    @POST("app/idcard/updateImage")
    fun getIdCardUpdate(@Body value: RequestBody): Observable<BaseEntity<CertificationBean>>


    /**
     * 创建认证身份信息
     */
    @POST("app/idcard/createIdcardInfo")
    fun getIdCardCommit(@Body value: RequestBody): Observable<BaseEntity<CertificationBean>>

    /**
     * 上传身份证图片
     */
    @Multipart
    @POST("app/idcard/image")
    fun getIdcardImageUpload(@Part("description") description: RequestBody,
                             @Part file: MultipartBody.Part): Observable<String>

    /**
     * 获取简要商品信息
     */
    @POST("app/product/simple")
    fun getSimpleProducts(@Body body: RequestBody): Observable<BaseArrayEntity<MainIndexNewProductBean.ProductItem>>

    /**
     * 获取带有活动信息的商品信息
     */

    @POST("app/product/simple/campaign")
    fun getSimpleProductsByActivity(@Body body: RequestBody): Observable<BaseArrayEntity<MainIndexNewListWithActivityBean>>

    /* 下载文件*/
    @Streaming
    @GET
    fun download(@Url url: String): Observable<ResponseBody>

    /* 以流的方式获取文件*/
    @Streaming
    @GET
    fun getInputStream(@Url url: String): Call<ResponseBody>


    /**
     * 获取系统配置
     */
    @GET("app/config")
    fun getSystemConfiguration(): Observable<BaseEntity<Any>>

    /**
     *  获取会员中心信息
     */
    @GET("app/config/memberCenterV2")
    fun requestMemberCenterInfo(): Observable<BaseEntity<MemberCenterInfo>>

    /**
     * 获取会员升级通知数据
     */
    @GET("app/notice/level_upgrade")
    fun getVIPLevelUpdatedData(): Observable<BaseEntity<VIPUpBean>>

    /**
     * Uses the "appadmin" prefix instead of "app", resolved relative to the base URL like the
     * other relative paths. It returns the pop-up data as OperationAdvBean.
     */
    @GET("appadmin/store/getPopupByPlatform")
    fun getOperationAdvData(): Observable<BaseEntity<OperationAdvBean>>

    /**
     * Lists the coupons for a product. The Boolean isGet is sent as the text "true" or "false",
     * and both prodcode and productId are passed.
     */
    @GET("/app/coupon/getProdCoupons")
    fun getProdCoupons(@Query("prodcode") prodcode: String, @Query("isGet") isGet: Boolean,
                       @Query("productId") productId: String, ): Observable<BaseArrayEntity<CouponBean>>


    /**
     * Fetches a single coupon by couponId for a product code. This is the single-item counterpart
     * of getProdCoupons.
     */
    @GET("/app/coupon/getProdCoupon")
    fun getProdCoupon(@Query("couponId") couponId: String, @Query("prodcode") prodcode: String, ): Observable<BaseEntity<CouponBean>>

    /**
     * Deletes an order by code. cancelOrder instead POSTs to a sub-path of the same order and
     * carries a body.
     */
    @DELETE("app/order/{orderCode}")
    fun deleteOrder(@Path("orderCode") orderCode: String): Observable<BaseEntity<String>>

    /**
     * Cancels an order. The JSON body is built by the caller, and the server replies only with a
     * status string.
     */
    @POST("app/order/{orderCode}/cancelOrder")
    fun cancelOrder(@Path("orderCode") orderCode: String, @Body value: RequestBody): Observable<BaseEntity<String>>

    /**
     * Looks up the growth action available after an order, keyed by the orderId query value.
     */
    @GET("app/growth/orderAction")
    fun getOrderAction(@Query("orderId") orderId: String): Observable<BaseEntity<OrderActionBean>>

    /**
     * Fetches the share content for an order from the orderRedEnvelope endpoint. The result is
     * OrderShareBean.
     */
    @GET("app/growth/orderRedEnvelope")
    fun getShareOrderContent(@Query("orderId") orderId: String): Observable<BaseEntity<OrderShareBean>>

    /**
     * Saves one media description sent in the body and returns its uploaded record.
     */
    @POST("app/media/save")
    fun uploadDiscoverMediaBean(@Body paramValue: RequestBody): Observable<BaseEntity<BaseMediaBeanUploaded>>

    /**
     * Saves several media descriptions in one request. The results come back as an array, in
     * whatever order the server returns.
     */
    @POST("app/media/save/batch")
    fun uploadDiscoverMediaBeanList(@Body paramValue: RequestBody): Observable<BaseArrayEntity<BaseMediaBeanUploaded>>

    /**权益*/
    @GET("app/benefit")
    fun requestPrivilegeDetailInfo(@Query("id") id: Int): Observable<BaseEntity<BenefitDetailBean>>

    /**
     * Reads the current benefit information for a scene given as a string query value.
     */
    @GET("app/benefit/my")
    fun requestMyBenefitInfo(@Query("scene") scene: String): Observable<BaseEntity<MyCurrentBenefitInfoBean>>

    /**
     * Redeems a benefit by its Int id and parses the reply as BenefitReceiveAlertBean.
     * receiveMemberBenefit hits the same endpoint with a String id.
     */
    @PUT("app/benefit/redeem")
    fun receiveBenefit(@Query("id") id: Int): Observable<BaseEntity<BenefitReceiveAlertBean>>

    /**
     * Sends the same PUT as receiveBenefit. Because the id is a String and the reply is parsed as
     * BenefitReceivedToastBean, the caller picks the overload by the result shape it needs.
     */
    @PUT("app/benefit/redeem")
    fun receiveMemberBenefit(@Query("id") id: String): Observable<BaseEntity<BenefitReceivedToastBean>>

    /**
     * Publishes discover content from the JSON body. The Boolean result only says whether the
     * server accepted it.
     */
    @POST("app/discover/article")
    fun uploadDiscoverContent(@Body paramValue: RequestBody): Observable<BaseEntity<Boolean>>

    /**
     * Posts a single media upload and returns the raw response text unparsed, so the caller must
     * decode it itself.
     */
    @POST("app/discover/media/upload")
    fun uploadDiscoverMedia(@Body paramValue: RequestBody): Observable<String>

    /**
     * Sends a batch form of uploadDiscoverMedia, and its raw String response also needs manual
     * parsing by the caller.
     */
    @POST("app/discover/media/uploads")
    fun uploadDiscoverMediaList(@Body paramValue: RequestBody): Observable<String>

    /**
     * Marks a comment as selected. cancelSelectDiscoverComment reverses it on a sibling sub-path
     * of the same comment id.
     */
    @PUT("app/discover/comment/{id}/selected")
    fun selectDiscoverComment(@Path("id") commentId: String): Observable<BaseEntity<Boolean>>

    /**
     * Undoes the selection set by selectDiscoverComment for the same comment id.
     */
    @PUT("app/discover/comment/{id}/cancelSelected")
    fun cancelSelectDiscoverComment(@Path("id") commentId: String): Observable<BaseEntity<Boolean>>

    /**
     * Hides a comment with a PUT on its "hide" sub-path. Like deleteDiscoverComment, it changes
     * state through PUT rather than DELETE.
     */
    @PUT("app/discover/comment/{id}/hide")
    fun hideDiscoverComment(@Path("id") commentId: String): Observable<BaseEntity<Boolean>>

    /**
     * 删除发现评论
     */
    @PUT("app/discover/comment/{id}/delete")
    fun deleteDiscoverComment(@Path("id") commentId: String): Observable<BaseEntity<Boolean>>

    /**
     * Posts a new top-level comment on a discover item and returns the created comment bean. The
     * caller can insert that bean into its list without reloading.
     */
    @POST("app/discover/{discoverId}/comment")
    fun commitDiscoverComment(@Path("discoverId") discoverId: String, @Body paramValue: RequestBody):
            Observable<BaseEntity<DiscoverCommentListBean.DiscoverCommentBean>>

    /**
     * Marks dynamic reminders inside the startTime to endTime window as read. Both bounds are
     * strings passed through unchanged.
     */
    @PUT("app/discover/read/dynamic")
    fun readDiscoverDynamicRemind(@Query("startTime") startTime: String, @Query("endTime") endTime: String): Observable<BaseEntity<Boolean>>

    /**
     * Deletes a discover module with DELETE on the same path that getDiscoverDetailById reads with
     * GET.
     */
    @DELETE("app/index/discover/{moduleId}")
    fun deleteDiscoverDetailById(@Path("moduleId") moduleId: String): Observable<BaseEntity<Boolean>>

    /**
     * Replies to an existing comment, keyed by commentId rather than the discover id. It returns
     * the new reply in the same bean type as commitDiscoverComment.
     */
    @POST("app/discover/reply/{commentId}")
    fun replyDiscoverComment(@Path("commentId") commentId: String, @Body paramValue: RequestBody):
            Observable<BaseEntity<DiscoverCommentListBean.DiscoverCommentBean>>

    /**
     * 获取发现动态提醒的数量
     */
    @GET("app/discover/new/dynamic/count")
    fun getDiscoverDynamicRemindCount(): Observable<BaseEntity<DynamicRemindCountBean>>

    /**
     * Pages the user's dynamic reminders by offset and limit with no time filter.
     */
    @GET("app/discover/my/dynamic")
    fun getDiscoverDynamicRemindList(@Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<DiscoverDynamicRemindListBean>>

    /**
     * Uses the same endpoint as getDiscoverDynamicRemindList, adding startTime and endTime to
     * limit results to a window.
     */
    @GET("app/discover/my/dynamic")
    fun getDiscoverDynamicRemindListWithTime(@Query("offset") offset: String, @Query("limit") limit: String, @Query("startTime") startTime: String, @Query("endTime") endTime: String): Observable<BaseEntity<DiscoverDynamicRemindListBean>>

    /**
     * Pages the product evaluations with no product filter. getProductCommentListByProductCode
     * adds prodCode to this same path.
     */
    @GET("app/shareOrder/evaluate")
    fun getProductCommentList(@Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<GoodsEvaluateListBean>>

    /**
     * Posts an evaluation for the item whose code is in the path. The Boolean result reports only
     * acceptance.
     */
    @POST("app/shareOrder/evaluate/{code}")
    fun postProductCommentContent(@Path("code") code: String, @Body paramValue: RequestBody): Observable<BaseEntity<Boolean>>

    /**
     * Loads the share-order data for one order number given as a path segment.
     */
    @GET("app/shareOrder/{orderNo}")
    fun getProductCommentListByOrderCode(@Path("orderNo") code: String): Observable<BaseEntity<UnboxingOrderBean>>

    /**
     * Uses the same endpoint as getProductCommentList, filtered to one product by the prodCode
     * query value.
     */
    @GET("app/shareOrder/evaluate")
    fun getProductCommentListByProductCode(@Query("prodCode") productCode: String,
                                           @Query("offset") offset: String,
                                           @Query("limit") limit: String): Observable<BaseEntity<GoodsEvaluateListBean>>

    /**
     * Fetches one evaluation by code. It sends exactly the same request, with the same result
     * type, as getUnboxingDetail.
     */
    @GET("app/shareOrder/evaluate/{code}")
    fun getProductCommentDetailByUnboxingId(@Path("code") code: String): Observable<BaseEntity<GoodsEvaluateBean>>

    /**
     * Issues the same GET as getProductCommentDetailByUnboxingId, so both methods return identical
     * data for the same code.
     */
    @GET("app/shareOrder/evaluate/{code}")
    fun getUnboxingDetail(@Path("code") code: String): Observable<BaseEntity<GoodsEvaluateBean>>

    /**
     * 晒单评价提示
     */
    @GET("app/shareOrder/evaluateTip")
    fun getUnboxingCommentRemind(): Observable<BaseEntity<CommentRemindBean>>

    /**
     * 商品晒单点赞
     */
    @POST("app/shareOrder/evaluate/{code}/toggle_star")
    fun starUnboxingItem(@Path("code") code: String): Observable<BaseEntity<DiscoverBean.StarBean>>

    /**
     * 发现模块点赞
     */
    @POST("app/index/discover/{moduleId}/toggle_star")
    fun statDiscoverItem(@Path("moduleId") moduleId: String): Observable<BaseEntity<DiscoverBean.StarBean>>

    /**
     * Deletes an evaluation with DELETE on the path that the GET detail calls read.
     */
    @DELETE("app/shareOrder/evaluate/{code}")
    fun deleteUnboxingDetailById(@Path("code") code: String): Observable<BaseEntity<Boolean>>

    /**
     * Updates the author profile from the body and returns the stored profile, which the caller
     * can use in place of refetching.
     */
    @POST("app/discover/author")
    fun updateDiscoverAuthorInfo(@Body paramValue: RequestBody): Observable<BaseEntity<DiscoverAuthorInfoBean>>

    /**
     * Pages favorite products. This overload and the POST overload below share a name, and Kotlin
     * picks between them by argument list.
     */
    @GET("app/favorite/PRODUCT")
    fun getFavoriteProduct(@Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<FavoriteBean>>

    /**
     * Adds a product to favorites. The id goes in the query, extra data goes in the body, and the
     * reply is the favorite detail.
     */
    @POST("app/favorite/PRODUCT")
    fun getFavoriteProduct(@Query("id") id: String, @Body value: RequestBody): Observable<BaseEntity<FavoriteProductDetailBean>>

    @HTTP(method = "DELETE", path = "app/favorite/PRODUCT/{id}", hasBody = true)
    fun getDelFavoriteProduct(@Path("id") id: String, @Body value: RequestBody): Observable<BaseEntity<FavoriteProductDetailBean>>

    /**
     * Removes several favorites in one call. Retrofit repeats the id parameter once per list
     * element, for example id=a&id=b, and an empty list sends no id at all.
     */
    @DELETE("app/favorite/PRODUCT")
    fun deleteFavoriteProduct(@Query("id") id: List<String>): Observable<BaseEntity<String>>

    /**
     * Pages favorite articles. It mirrors the PRODUCT variant, with a different result bean.
     */
    @GET("app/favorite/ARTICLE")
    fun getFavoriteArticle(@Query("offset") offset: String, @Query("limit") limit: String): Observable<BaseEntity<FavoriteArticleBean>>

    /**
     * Adds an article to favorites. Unlike the product variant, it returns only a Boolean.
     */
    @POST("app/favorite/ARTICLE")
    fun getFavoriteArticle(@Query("id") id: String, @Body value: RequestBody): Observable<BaseEntity<Boolean>>

    @HTTP(method = "DELETE", path = "app/favorite/ARTICLE/{id}", hasBody = true)
    fun getDelFavoriteArticle(@Path("id") id: String, @Body value: RequestBody): Observable<BaseEntity<Boolean>>

    /**
     * Removes several favorite articles at once, with one id query parameter per list element.
     */
    @DELETE("app/favorite/ARTICLE")
    fun deleteFavoriteArticle(@Query("id") id: List<String>): Observable<BaseEntity<String>>

    /**
     * Puts type in the path segment where the favorite calls above use the literal PRODUCT or
     * ARTICLE, and asks whether the given id is favorited.
     */
    @GET("app/favorite/has/{type}")
    fun getHasFavorite(@Path("type") type: String, @Query("id") id: String): Observable<BaseEntity<Boolean>>


    /**
     * Reports the outcome of a share, as described in the body. The reply is untyped.
     */
    @POST("/app/share/notice")
    fun sendShareResult(@Body paramValue: RequestBody): Observable<BaseEntity<Any>>

    @GET
    fun getShareBitmap(@Url url: String): Observable<ResponseBody>

    /**
     * 获取搜索列表
     * */
    @GET
    fun getSearchProduct(@Url url: String): Observable<BaseEntity<SortProductBean>>

    /**
     * 根据 productId 获取推荐商品列表
     * */
    @GET("app/product/suggest")
    fun getSuggestProductListByProduct(@Query("offset") offset: String,
                                       @Query("limit") limit: String,
                                       @Query("source") source: String,
                                       @Query("productId") productId: String): Observable<BaseArrayEntity<SortProductBean.Item>>

    /**
     * 根据 orderId 获取推荐商品列表
     * */
    @GET("app/product/suggest")
    fun getSuggestProductListByOrder(@Query("offset") offset: String,
                                     @Query("limit") limit: String,
                                     @Query("source") source: String,
                                     @Query("orderId") orderId: String): Observable<BaseArrayEntity<SortProductBean.Item>>

    /**
     * 根据 source 获取推荐商品列表
     * */
    @GET("app/product/suggest")
    fun getSuggestProductListByCart(@Query("offset") offset: String,
                                    @Query("limit") limit: String,
                                    @Query("source") source: String): Observable<BaseArrayEntity<SortProductBean.Item>>


    /**
     *  搜索联想推荐
     * */
    @GET("app/search/associate")
    fun getSearchAssociationRecommendList(@Query("keyword") keyWords: String): Observable<BaseArrayEntity<HotSearchBean>>


    /**
     *  查询该地区能否配送
     * */
    @GET("app/product/{productId}/district/{districtId}/available/{skuCode}")
    fun getCheckCanSend(
        @Path("productId") productId: String,
        @Path("districtId") districtId: String,
        @Path("skuCode") skuCode: String): Observable<BaseEntity<Boolean>>

    /**
     *  设置默认实名认证
     * */
    @GET("app/idcard/approve/{id}")
    fun setDefaultCertification(@Path("id") certificationId: String, @Query("approve") flag: Boolean):Observable<BaseEntity<Boolean>>

    /**
     *  删除实名认证
     * */
    @DELETE("app/idcard/{id}")
    fun deleteCertificationItemById(@Path("id") certificationId: String):Observable<BaseEntity<Boolean>>

    /**
     * 获取会员等级信息
     * */
    @GET("app/member/level")
    fun getLevelInfo(): Observable<BaseEntity<AccountLevelInfoBean>>

    /**
     * 验证手机号，获取账号合并信息
     * */
    @PUT("app/member/verifiedMobile")
    fun getAuth(@Query("captcha") captcha: String, @Query("oldToken") oldToken: String, @Body value:RequestBody):Observable<BaseEntity<AccountMergeBean>>

    /**
     * 验证手机号
     * */
    @PUT("app/member/verifiedMobile")
    fun getModifyTelAuth(@Query("captcha") captcha: String, @Query("oldToken") oldToken: String, @Body value:RequestBody):Observable<BaseEntity<MemberBean>>

    /**
     * 校验已验证的手机号
     * */
    @PUT("app/member/checkVerifiedMobile")
    fun getCheckVerifiedMobile(@Body value:RequestBody):Observable<BaseEntity<CheckVerifiedBean>>


    /**
     * 获取语音卡介绍
     * */
    @GET("app/voiceCard/introduce")
    fun getVoiceCardIntroduction(): Observable<BaseEntity<VoiceCardBaseInfo>>

    /**
     * 获取语音卡地址
     * */
    @GET("app/voiceCard/getUrl")
    fun getVoiceCardUrl(@Query("hash") hash: String): Observable<BaseEntity<String>>

    /**
     * 上传语音卡录音文件
     * */
    @Multipart
    @POST("app/voiceCard/audio")
    fun uploadVoiceCardMp3File(@Part("description") description: RequestBody,
                               @Part file: MultipartBody.Part): Observable<BaseEntity<RecordInfo>>

    /**
     * 校验花月商品能否购买
     * */
    @GET("app/product/flowerMonth/{productCode}/canBuy")
    fun getWeekFlowerVerify(@Path("productCode") productCode: String) : Observable<BaseEntity<FlowerMonthVerifyBean>>


    /**
     * 获取花月商品规格
     * */
    @GET("app/flowerMonth/{productCode}/variant")
    fun getFlowerMonthVariant(@Path("productCode") productCode: String, @Query("areaCode") areaCode: String) : Observable<BaseEntity<FlowerMonthVariantBean>>

    /**
     * 会员加积分
     * */
    @PUT("app/member/addPoint")
    fun memberAddPoint(@Query("event") event: String): Observable<BaseEntity<Any>>

    /**
     * 上报前端日志
     * */
    @POST("app/frontLog/log")
    fun logMessage(@Body value: RequestBody): Observable<BaseEntity<String>>

}
