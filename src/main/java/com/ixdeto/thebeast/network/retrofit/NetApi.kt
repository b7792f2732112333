/*
 * Wraps each RetrofitService request in a member that reads the service from
 * RetrofitFactory.instance and applies subscribeOn(Schedulers.io()), so the work done on
 * subscription runs on RxJava's io pool. Each call, or each read of a getter property, returns a
 * new stream. Most members pass their arguments on unchanged. A few turn Long times into decimal
 * strings, fill in a fixed query value, choose between two service calls, or serialise a list to
 * JSON with jsonBody. No member adds observeOn or error handling, so callers add both themselves.
 */
package com.ixdeto.thebeast.network.retrofit

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.utils.GsonUtils
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The requests the presenters make. Each member hands on to the same-named call of
 * [RetrofitService] built by [RetrofitFactory] and subscribes it on the io scheduler; callers
 * choose where results arrive (RxSchedulers) and bind them to their lifecycle.
 */
object NetApi {

    /**
     * This is a getter, not a stored field: RetrofitFactory.instance is read on every call, so
     * each member uses whatever instance that property returns at that moment.
     */
    private val service: RetrofitService
        get() = RetrofitFactory.instance

    /**
     * Serialises value with the shared Gson from GsonUtils and labels it with the media type in
     * Constant.NETWORK_HEADER.HEADER_GSON; for example, the list ["A1", "B2"] becomes the body
     * text ["A1","B2"]. Only the three list lookups further down use it, and every other body
     * arrives ready built from the caller.
     */
    private fun jsonBody(value: Any): RequestBody =
            RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(value))

    /** Checks a QR code this device shows (the sender side, as the token was asked for). */
    fun checkQRCodeProcessingStatus(token: String) =
            service.checkQRCodeProcessingStatus(token, "sender").subscribeOn(Schedulers.io())

    /** The logged-in member's information. */
    fun getDataMemberInfo() =
            service.getMemberInfo().subscribeOn(Schedulers.io())

    /** The dynamics of the current member between startTime and endTime (ms). */
    fun getDiscoverDynamicRemindList(offset: String, limit: String, startTime: Long, endTime: Long) =
            service.getDiscoverDynamicRemindListWithTime(offset, limit, startTime.toString(), endTime.toString()).subscribeOn(Schedulers.io())

    /** The discover list; with a publisher id only that publisher's posts. */
    fun getDiscoverList(offset: String, limit: String, publisherId: String?) =
            (if (publisherId.isNullOrEmpty()) service.getDiscoverList(offset, limit)
            else service.getDiscoverListWithPublisherId(offset, limit, publisherId)).subscribeOn(Schedulers.io())

    /**
     * Sends only the caller's body; the four-argument overload below reaches the three-argument
     * service method of the same name, which also takes a captcha and the old token.
     */
    fun getModifyTelAuth(value: RequestBody) =
            service.getModifyTelAuth(value).subscribeOn(Schedulers.io())

    /**
     * Verifies the new phone number. The token is the stored one, which the request already
     * carries in its Authorization header (RetrofitFactory).
     */
    fun getModifyTelAuth(captcha: String, oldToken: String, value: RequestBody, token: String) =
            service.getModifyTelAuth(captcha, oldToken, value).subscribeOn(Schedulers.io())

    /**
     * Takes one offset per content kind (post, share order, review) beside a page number and a
     * shared limit, so the caller must keep all three offsets between pages.
     */
    fun getPostItems(offsetPost: String, offsetShareOrder: String, offsetReview: String, currentPage: String, limit: String) =
            service.getPostItems(offsetPost, offsetShareOrder, offsetReview, currentPage, limit).subscribeOn(Schedulers.io())

    /** Toggles the star of a post. */
    fun postStar(postId: String) =
            service.postStar(postId).subscribeOn(Schedulers.io())

    /** The member's current benefits, as shown in the member centre. */
    fun requestMyBenefitInfo() =
            service.requestMyBenefitInfo("MEMBER_CENTER").subscribeOn(Schedulers.io())

    /**
     * The address body comes ready built from the caller; updateAddress also takes a body, plus
     * the id of the address.
     */
    fun addAddress(value: RequestBody) =
            service.addAddress(value).subscribeOn(Schedulers.io())

    /**
     * Card number and password go on as plain strings; where they are placed in the request is set
     * by RetrofitService, not here.
     */
    fun bindingGiftCard(cardNo: String, password: String) =
            service.bindingGiftCard(cardNo, password).subscribeOn(Schedulers.io())

    fun bookProduct(commentId: String) =
            service.bookProduct(commentId).subscribeOn(Schedulers.io())

    /**
     * The order code and the caller's body travel together, whereas deleteOrder takes the code
     * alone.
     */
    fun cancelOrder(orderCode: String, value: RequestBody) =
            service.cancelOrder(orderCode, value).subscribeOn(Schedulers.io())

    fun cancelSelectDiscoverComment(commentId: String) =
            service.cancelSelectDiscoverComment(commentId).subscribeOn(Schedulers.io())

    /**
     * This property's getter builds a new stream on each read, so two reads give two separate
     * streams rather than one shared result.
     */
    val cartSize
        get() = service.getCartSize().subscribeOn(Schedulers.io())

    fun closePrevueRemind(productCode: String, id: String) =
            service.closePrevueRemind(productCode, id).subscribeOn(Schedulers.io())

    fun commitDiscoverComment(discoverId: String, paramValue: RequestBody) =
            service.commitDiscoverComment(discoverId, paramValue).subscribeOn(Schedulers.io())

    /**
     * Read like cartSize: each access gives a fresh stream and nothing is cached.
     */
    val coverStoryTabList
        get() = service.getCoverStoryTabList().subscribeOn(Schedulers.io())

    fun deleteAddress(addressId: String) =
            service.deleteAddress(addressId).subscribeOn(Schedulers.io())

    fun deleteBeastMessage(messageId: String) =
            service.deleteBeastMessage(messageId).subscribeOn(Schedulers.io())

    fun deleteCertificationItemById(certificationId: String) =
            service.deleteCertificationItemById(certificationId).subscribeOn(Schedulers.io())

    fun deleteDiscoverComment(commentId: String) =
            service.deleteDiscoverComment(commentId).subscribeOn(Schedulers.io())

    fun deleteDiscoverDetailById(moduleId: String) =
            service.deleteDiscoverDetailById(moduleId).subscribeOn(Schedulers.io())

    /**
     * A list of ids goes in one call, so several favourites can be removed at once; an empty list
     * is handed on unchanged.
     */
    fun deleteFavoriteArticle(id: List<String>) =
            service.deleteFavoriteArticle(id).subscribeOn(Schedulers.io())

    /**
     * Same list form as deleteFavoriteArticle.
     */
    fun deleteFavoriteProduct(id: List<String>) =
            service.deleteFavoriteProduct(id).subscribeOn(Schedulers.io())

    fun deleteOrder(orderCode: String) =
            service.deleteOrder(orderCode).subscribeOn(Schedulers.io())

    /**
     * postId is the same key taken by postStar, getPostDetail, getPostShareImage and getLikedUser.
     */
    fun deletePost(postId: String) =
            service.deletePost(postId).subscribeOn(Schedulers.io())

    fun deleteUnboxingDetailById(code: String) =
            service.deleteUnboxingDetailById(code).subscribeOn(Schedulers.io())

    /**
     * The item comes as a caller-built body; nothing here refreshes cartSize, and reading it again
     * is a separate call.
     */
    fun getAdd2Cart(value: RequestBody) =
            service.getAdd2Cart(value).subscribeOn(Schedulers.io())

    /**
     * The ids here are Long, where most ids in this object are String.
     */
    fun getAssembleBuyList(ids: List<Long>) =
            service.getAssembleBuyList(ids).subscribeOn(Schedulers.io())

    fun getAssociate(value: RequestBody) =
            service.getAssociate(value).subscribeOn(Schedulers.io())

    /**
     * Same argument shape as the four-argument getModifyTelAuth (captcha, old token, body), but
     * sent through its own service method.
     */
    fun getAuth(captcha: String, oldToken: String, value:RequestBody) =
            service.getAuth(captcha, oldToken, value).subscribeOn(Schedulers.io())

    fun getBeastMessageCount() =
            service.getBeastMessageCount().subscribeOn(Schedulers.io())

    /**
     * Offset and limit are strings, as in almost every paged call here; getMyOrderList alone takes
     * them as Int.
     */
    fun getBeastMessageList(offset: String, limit: String, type: String) =
            service.getBeastMessageList(offset, limit, type).subscribeOn(Schedulers.io())

    fun getCategoryListByTitle(title: String) =
            service.getCategoryListByTitle(title).subscribeOn(Schedulers.io())

    /**
     * All three keys are non-null strings passed on unchanged, so the product, district and SKU
     * must each be given.
     */
    fun getCheckCanSend(productId: String, districtId: String, skuCode: String) =
            service.getCheckCanSend(productId, districtId, skuCode).subscribeOn(Schedulers.io())

    fun getCheckVerifiedMobile(value:RequestBody) =
            service.getCheckVerifiedMobile(value).subscribeOn(Schedulers.io())

    /**
     * Takes a province id, just as getDistricts takes a city id and getProvinces a region id.
     */
    fun getCitys(provinceId: String) =
            service.getCitys(provinceId).subscribeOn(Schedulers.io())

    fun getCodeExchange(value: RequestBody) =
            service.getCodeExchange(value).subscribeOn(Schedulers.io())

    fun getCombinationList(productCode: String) =
            service.getCombinationList(productCode).subscribeOn(Schedulers.io())

    fun getCouponCounts(value: RequestBody) =
            service.getCouponCounts(value).subscribeOn(Schedulers.io())

    /**
     * The three flags are strings sent exactly as given; nothing here converts them from Boolean.
     */
    fun getCouponList(usable: String, expired: String, used: String) =
            service.getCouponList(usable, expired, used).subscribeOn(Schedulers.io())

    /**
     * shop is a plain string sent beside the usual string offset and limit.
     */
    fun getCoverStoryReviewList(shop: String, offset: String, limit: String) =
            service.getCoverStoryReviewList(shop, offset, limit).subscribeOn(Schedulers.io())

    /**
     * Takes one id and a body, whereas deleteFavoriteArticle takes a list of ids and no body.
     */
    fun getDelFavoriteArticle(id: String, value: RequestBody) =
            service.getDelFavoriteArticle(id, value).subscribeOn(Schedulers.io())

    fun getDelFavoriteProduct(id: String, value: RequestBody) =
            service.getDelFavoriteProduct(id, value).subscribeOn(Schedulers.io())

    fun getDiscountList() =
            service.getDiscountList().subscribeOn(Schedulers.io())

    /**
     * Takes an author id, whereas updateDiscoverAuthorInfo sends only a body.
     */
    fun getDiscoverAuthorInfo(authorId: String) =
            service.getDiscoverAuthorInfo(authorId).subscribeOn(Schedulers.io())

    /**
     * This is an offset-based page; the two calls below keep discoverId and filterString but
     * select comments by one comment id, or by a start and an end id, instead.
     */
    fun getDiscoverCommentList(discoverId: String, filterString: String, offset: String, limit: String) =
            service.getDiscoverCommentList(discoverId, filterString, offset, limit).subscribeOn(Schedulers.io())

    fun getDiscoverCommentListWithCommentId(discoverId: String, filterString: String, commentId: String) =
            service.getDiscoverCommentListWithCommentId(discoverId, filterString, commentId).subscribeOn(Schedulers.io())

    fun getDiscoverCommentListWithMore(discoverId: String, filterString: String, startId: String, endId: String) =
            service.getDiscoverCommentListWithMore(discoverId, filterString, startId, endId).subscribeOn(Schedulers.io())

    /**
     * moduleId is the same key taken by deleteDiscoverDetailById and statDiscoverItem.
     */
    fun getDiscoverDetailById(moduleId: String) =
            service.getDiscoverDetailById(moduleId).subscribeOn(Schedulers.io())

    fun getDiscoverDynamicRemindCount() =
            service.getDiscoverDynamicRemindCount().subscribeOn(Schedulers.io())

    fun getDistricts(cityId: String) =
            service.getDistricts(cityId).subscribeOn(Schedulers.io())

    fun getExitLogin(value: RequestBody) =
            service.getExitLogin(value).subscribeOn(Schedulers.io())

    fun getFavoriteArticle(offset: String, limit: String) =
            service.getFavoriteArticle(offset, limit).subscribeOn(Schedulers.io())

    /**
     * Not the paging overload above: this one takes an id and a body instead of offset and limit,
     * and reaches a different service method of the same name.
     */
    fun getFavoriteArticle(id: String, value: RequestBody) =
            service.getFavoriteArticle(id, value).subscribeOn(Schedulers.io())

    fun getFavoriteProduct(offset: String, limit: String) =
            service.getFavoriteProduct(offset, limit).subscribeOn(Schedulers.io())

    /**
     * Same overload pair as getFavoriteArticle: offset and limit above, id and body here.
     */
    fun getFavoriteProduct(id: String, value: RequestBody) =
            service.getFavoriteProduct(id, value).subscribeOn(Schedulers.io())

    /**
     * Two offsets, one per content kind, share one limit; getPostedPost takes the same three.
     */
    fun getFavoritedPost(offsetPost: String, offsetShareOrder: String, limit: String) =
            service.getFavoritedPost(offsetPost, offsetShareOrder, limit).subscribeOn(Schedulers.io())

    fun getFeedback(value: RequestBody) =
            service.getFeedback(value).subscribeOn(Schedulers.io())

    /**
     * The url string is passed to the service unchanged, so building and encoding any query in it
     * is left to the caller.
     */
    fun getFilterList(url: String) =
            service.getFilterList(url).subscribeOn(Schedulers.io())

    fun getFlowerMonthVariant(productCode: String, areaCode: String) =
            service.getFlowerMonthVariant(productCode, areaCode).subscribeOn(Schedulers.io())

    fun getFunny() =
            service.getFunny().subscribeOn(Schedulers.io())

    fun getFunnyShareImages() =
            service.getFunnyShareImages().subscribeOn(Schedulers.io())

    /**
     * usable is a string selector; getGiftCardQuantitiyByType takes the same one, so both can be
     * called with one value.
     */
    fun getGiftCardByType(usable: String) =
            service.getGiftCardByType(usable).subscribeOn(Schedulers.io())

    fun getGiftCardQuantitiyByType(usable: String) =
            service.getGiftCardQuantitiyByType(usable).subscribeOn(Schedulers.io())

    /**
     * Paged with a string offset and limit, like the other list calls.
     */
    fun getGiftCardUsageRecord(offset: String, limit: String) =
            service.getGiftCardUsageRecord(offset, limit).subscribeOn(Schedulers.io())

    fun getHasFavorite(type: String, id: String) =
            service.getHasFavorite(type, id).subscribeOn(Schedulers.io())

    fun getHotSearchList() =
            service.getHotSearchList().subscribeOn(Schedulers.io())

    fun getIdCardCommit(value: RequestBody) =
            service.getIdCardCommit(value).subscribeOn(Schedulers.io())

    fun getIdCardInfosByMemberCode() =
            service.getIdCardInfosByMemberCode().subscribeOn(Schedulers.io())

    fun getIdCardUpdate(value: RequestBody) =
            service.getIdCardUpdate(value).subscribeOn(Schedulers.io())

    /**
     * usable and useBdayDiscount are strings passed as written, alongside the caller's body.
     */
    fun getJSCoupon(usable: String, useBdayDiscount: String, value: RequestBody) =
            service.getJSCoupon(usable, useBdayDiscount, value).subscribeOn(Schedulers.io())

    fun getJoinedTopic(offset: String, limit: String) =
            service.getJoinedTopic(offset, limit).subscribeOn(Schedulers.io())

    fun getLevelInfo() =
            service.getLevelInfo().subscribeOn(Schedulers.io())

    /**
     * Pages the users for one post, with postId first and a string offset and limit after it.
     */
    fun getLikedUser(postId: String, offset: String, limit: String) =
            service.getLikedUser(postId, offset, limit).subscribeOn(Schedulers.io())

    fun getLogin(value: RequestBody) =
            service.getLogin(value).subscribeOn(Schedulers.io())

    fun getLoginOp() =
            service.getLoginOp().subscribeOn(Schedulers.io())

    /**
     * The cookie is an argument passed to the service together with the body; this object keeps no
     * cookie of its own.
     */
    fun getLoginWithCookie(value: RequestBody, cookie: String) =
            service.getLoginWithCookie(value, cookie).subscribeOn(Schedulers.io())

    fun getLogisticsDetail(logisticsCode: String, type: String) =
            service.getLogisticsDetail(logisticsCode, type).subscribeOn(Schedulers.io())

    fun getMemberMerge(id: String) =
            service.getMemberMerge(id).subscribeOn(Schedulers.io())

    fun getMemberScoreList(offset: String, limit: String) =
            service.getMemberScoreList(offset, limit).subscribeOn(Schedulers.io())

    /**
     * Takes a cookie argument in the same way as getLoginWithCookie.
     */
    fun getModification(value: RequestBody, cookie: String) =
            service.getModification(value, cookie).subscribeOn(Schedulers.io())

    fun getModifyPassword(value: RequestBody) =
            service.getModifyPassword(value).subscribeOn(Schedulers.io())

    fun getModifyTelSMS(value: RequestBody) =
            service.getModifyTelSMS(value).subscribeOn(Schedulers.io())

    fun getMyAddress() =
            service.getMyAddress().subscribeOn(Schedulers.io())

    /**
     * This is the one paged call whose offset and limit are Int; state is a string passed on as
     * is.
     */
    fun getMyOrderList(offset: Int, limit: Int, state: String) =
            service.getMyOrderList(offset, limit, state).subscribeOn(Schedulers.io())

    /** The home page's new products with these codes (sent as a JSON array). */
    fun getNewArrivalProducts(codes: ArrayList<String>) =
            service.getNewArrivalProducts(jsonBody(codes)).subscribeOn(Schedulers.io())

    fun getNotifactionLink() =
            service.getNotifactionLink().subscribeOn(Schedulers.io())

    fun getOperationAdvData() =
            service.getOperationAdvData().subscribeOn(Schedulers.io())

    /**
     * Takes a value named orderId, where getOrderDetail and getOrderPayState take one named
     * orderCode.
     */
    fun getOrderAction(orderId: String) =
            service.getOrderAction(orderId).subscribeOn(Schedulers.io())

    fun getOrderDeliveringCount() =
            service.getOrderDeliveringCount().subscribeOn(Schedulers.io())

    fun getOrderDetail(orderCode: String) =
            service.getOrderDetail(orderCode).subscribeOn(Schedulers.io())

    fun getOrderPayState(orderCode: String) =
            service.getOrderPayState(orderCode).subscribeOn(Schedulers.io())

    /**
     * Alipay and WeChat each have their own service method with the same body-only shape, and the
     * caller chooses which to call.
     */
    fun getPayOrderInfoByAlipay(value: RequestBody) =
            service.getPayOrderInfoByAlipay(value).subscribeOn(Schedulers.io())

    fun getPayOrderInfoByWechat(value: RequestBody) =
            service.getPayOrderInfoByWechat(value).subscribeOn(Schedulers.io())

    fun getPostDetail(postId: String) =
            service.getPostDetail(postId).subscribeOn(Schedulers.io())

    /**
     * sort is passed through as a plain string beside the topic id and the paging values.
     */
    fun getPostItemsByTopic(topicId: String, sort: String, offset: String, limit: String) =
            service.getPostItemsByTopic(topicId, sort, offset, limit).subscribeOn(Schedulers.io())

    fun getPostShareImage(postId: String) =
            service.getPostShareImage(postId).subscribeOn(Schedulers.io())

    fun getPostedPost(offsetPost: String, offsetShareOrder: String, limit: String) =
            service.getPostedPost(offsetPost, offsetShareOrder, limit).subscribeOn(Schedulers.io())

    fun getProdCoupon(couponId: String, prodcode: String) =
            service.getProdCoupon(couponId, prodcode).subscribeOn(Schedulers.io())

    /**
     * isGet is a real Boolean, unlike the string flags of getCouponList and getJSCoupon.
     */
    fun getProdCoupons(prodcode: String, isGet: Boolean, productId: String) =
            service.getProdCoupons(prodcode, isGet, productId).subscribeOn(Schedulers.io())

    fun getProductCommentDetailByUnboxingId(code: String) =
            service.getProductCommentDetailByUnboxingId(code).subscribeOn(Schedulers.io())

    fun getProductCommentList(offset: String, limit: String) =
            service.getProductCommentList(offset, limit).subscribeOn(Schedulers.io())

    fun getProductCommentListByOrderCode(code: String) =
            service.getProductCommentListByOrderCode(code).subscribeOn(Schedulers.io())

    fun getProductCommentListByProductCode(productCode: String, offset: String, limit: String) =
            service.getProductCommentListByProductCode(productCode, offset, limit).subscribeOn(Schedulers.io())

    /**
     * Takes a url string, as getFilterList and getProductList do, and passes it on unchanged.
     */
    fun getProductDetailsForUnboxing(url: String) =
            service.getProductDetailsForUnboxing(url).subscribeOn(Schedulers.io())

    /**
     * The legacy flag is a Boolean handed to the service together with the code.
     */
    fun getProductIntroductionDetail(code: String, legacy: Boolean) =
            service.getProductIntroductionDetail(code, legacy).subscribeOn(Schedulers.io())

    fun getProductList(url: String) =
            service.getProductList(url).subscribeOn(Schedulers.io())

    fun getProductSpvs(id: String) =
            service.getProductSpvs(id).subscribeOn(Schedulers.io())

    fun getProductTickets(productCode: String) =
            service.getProductTickets(productCode).subscribeOn(Schedulers.io())

    fun getProvinces(regionId: String) =
            service.getProvinces(regionId).subscribeOn(Schedulers.io())

    fun getQrCodeToken() =
            service.getQrCodeToken().subscribeOn(Schedulers.io())

    fun getRing(districtId: String) =
            service.getRing(districtId).subscribeOn(Schedulers.io())

    fun getSearchAssociationRecommendList(keyWords: String) =
            service.getSearchAssociationRecommendList(keyWords).subscribeOn(Schedulers.io())

    fun getShareOrderContent(orderId: String) =
            service.getShareOrderContent(orderId).subscribeOn(Schedulers.io())

    /** Brief information on the products with these ids (sent as a JSON array). */
    fun getSimpleProducts(productIds: ArrayList<String>) =
            service.getSimpleProducts(jsonBody(productIds)).subscribeOn(Schedulers.io())

    /** The products with these ids (sent as a JSON array) grouped with their campaigns. */
    fun getSimpleProductsByActivity(productIds: ArrayList<String>) =
            service.getSimpleProductsByActivity(jsonBody(productIds)).subscribeOn(Schedulers.io())

    fun getSocialTopicDetail(topicId: String) =
            service.getSocialTopicDetail(topicId).subscribeOn(Schedulers.io())

    /**
     * The three suggestion calls share offset, limit and source; the order and product variants
     * each add one id.
     */
    fun getSuggestProductListByCart(offset: String, limit: String, source: String) =
            service.getSuggestProductListByCart(offset, limit, source).subscribeOn(Schedulers.io())

    fun getSuggestProductListByOrder(offset: String, limit: String, source: String, orderId: String) =
            service.getSuggestProductListByOrder(offset, limit, source, orderId).subscribeOn(Schedulers.io())

    fun getSuggestProductListByProduct(offset: String, limit: String, source: String, productId: String) =
            service.getSuggestProductListByProduct(offset, limit, source, productId).subscribeOn(Schedulers.io())

    fun getTopicList(offset: String, limit: String) =
            service.getTopicList(offset, limit).subscribeOn(Schedulers.io())

    fun getTopicShareImage(topicId: String) =
            service.getTopicShareImage(topicId).subscribeOn(Schedulers.io())

    fun getUnboxingCommentRemind() =
            service.getUnboxingCommentRemind().subscribeOn(Schedulers.io())

    fun getUnboxingDetail(code: String) =
            service.getUnboxingDetail(code).subscribeOn(Schedulers.io())

    fun getUserDiscoverPermission() =
            service.getUserDiscoverPermission().subscribeOn(Schedulers.io())

    fun getVIPLevelUpdatedData() =
            service.getVIPLevelUpdatedData().subscribeOn(Schedulers.io())

    fun getVoiceCardIntroduction() =
            service.getVoiceCardIntroduction().subscribeOn(Schedulers.io())

    /**
     * hash is passed on unchanged as the only key.
     */
    fun getVoiceCardUrl(hash: String) =
            service.getVoiceCardUrl(hash).subscribeOn(Schedulers.io())

    fun hideDiscoverComment(commentId: String) =
            service.hideDiscoverComment(commentId).subscribeOn(Schedulers.io())

    fun logMessage(value: RequestBody) =
            service.logMessage(value).subscribeOn(Schedulers.io())

    /**
     * A property like cartSize, so each read builds a new stream.
     */
    val mainIndexBuoy
        get() = service.getMainIndexBuoy().subscribeOn(Schedulers.io())

    /**
     * Also a getter property, so no page data is kept here between reads.
     */
    val mainPageData
        get() = service.getMainPageData().subscribeOn(Schedulers.io())

    fun markReadMessage(value: RequestBody) =
            service.markReadMessage(value).subscribeOn(Schedulers.io())

    /**
     * event is a string passed on unchanged, and nothing here checks its value.
     */
    fun memberAddPoint(event: String) =
            service.memberAddPoint(event).subscribeOn(Schedulers.io())

    /**
     * Opening a reminder sends a body with the product code, whereas closePrevueRemind takes the
     * code and an id and no body.
     */
    fun openPrevueRemind(productCode: String, body: RequestBody) =
            service.openPrevueRemind(productCode, body).subscribeOn(Schedulers.io())

    fun postProductCommentContent(code: String, paramValue: RequestBody) =
            service.postProductCommentContent(code, paramValue).subscribeOn(Schedulers.io())

    /** Marks the dynamics between startTime and endTime (ms) as read. */
    fun readDiscoverDynamicRemind(startTime: Long, endTime: Long) =
            service.readDiscoverDynamicRemind(startTime.toString(), endTime.toString()).subscribeOn(Schedulers.io())

    /**
     * The id is an Int, as in requestPrivilegeDetailInfo, where most ids in this object are
     * strings.
     */
    fun receiveBenefit(id: Int) =
            service.receiveBenefit(id).subscribeOn(Schedulers.io())

    /**
     * A getter property, giving a fresh stream on each read.
     */
    val recommendCategoryList
        get() = service.getRecommendCategoryList().subscribeOn(Schedulers.io())

    fun replyDiscoverComment(commentId: String, paramValue: RequestBody) =
            service.replyDiscoverComment(commentId, paramValue).subscribeOn(Schedulers.io())

    fun requestMemberCenterInfo() =
            service.requestMemberCenterInfo().subscribeOn(Schedulers.io())

    fun requestPrivilegeDetailInfo(id: Int) =
            service.requestPrivilegeDetailInfo(id).subscribeOn(Schedulers.io())

    fun saveCustomCard(packId: String, paramValue: RequestBody) =
            service.saveCustomCard(packId, paramValue).subscribeOn(Schedulers.io())

    /**
     * Paired with cancelSelectDiscoverComment, which takes the same comment id.
     */
    fun selectDiscoverComment(commentId: String) =
            service.selectDiscoverComment(commentId).subscribeOn(Schedulers.io())

    fun sendShareResult(paramValue: RequestBody) =
            service.sendShareResult(paramValue).subscribeOn(Schedulers.io())

    /**
     * flag is a Boolean sent with the certification id; deleteCertificationItemById takes the same
     * kind of id.
     */
    fun setDefaultCertification(certificationId: String, flag: Boolean) =
            service.setDefaultCertification(certificationId, flag).subscribeOn(Schedulers.io())

    fun starUnboxingItem(code: String) =
            service.starUnboxingItem(code).subscribeOn(Schedulers.io())

    fun statDiscoverItem(moduleId: String) =
            service.statDiscoverItem(moduleId).subscribeOn(Schedulers.io())

    fun updateAddress(addressId: String, value: RequestBody) =
            service.updateAddress(addressId, value).subscribeOn(Schedulers.io())

    fun updateDiscoverAuthorInfo(paramValue: RequestBody) =
            service.updateDiscoverAuthorInfo(paramValue).subscribeOn(Schedulers.io())

    fun updateMemberInfo(value: RequestBody) =
            service.updateMemberInfo(value).subscribeOn(Schedulers.io())

    /**
     * A body-only upload; uploadDiscoverMediaBean and uploadDiscoverMediaBeanList take a body in
     * the same way.
     */
    fun uploadDiscoverContent(paramValue: RequestBody) =
            service.uploadDiscoverContent(paramValue).subscribeOn(Schedulers.io())

    fun uploadDiscoverMediaBean(paramValue: RequestBody) =
            service.uploadDiscoverMediaBean(paramValue).subscribeOn(Schedulers.io())

    fun uploadDiscoverMediaBeanList(paramValue: RequestBody) =
            service.uploadDiscoverMediaBeanList(paramValue).subscribeOn(Schedulers.io())

    fun uploadPostContent(paramValue: RequestBody) =
            service.uploadPostContent(paramValue).subscribeOn(Schedulers.io())

    /**
     * This is the only multipart member: the caller builds the description body and the file part,
     * and they are passed on as two separate arguments.
     */
    fun uploadVoiceCardMp3File(description: RequestBody, file: MultipartBody.Part) =
            service.uploadVoiceCardMp3File(description, file).subscribeOn(Schedulers.io())
}
