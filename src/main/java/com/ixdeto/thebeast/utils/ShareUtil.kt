/*
 * Shares content to WeChat through the Tencent OpenSDK. Each share builds a WXMediaMessage and
 * wraps it in a SendMessageToWX.Req tagged with a timestamped transaction string. The request is
 * sent through an API object created with Constant.WX_APP_ID. Image sharing is private, goes to a
 * chat or the timeline, and falls back to the bundled app logo when no bitmap is given.
 * Mini-program sharing is public and always goes to a chat, with the logo used only if the given
 * bitmap yields no thumbnail.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R

object ShareUtil {
    /**
     * 分享图片到好友或者朋友圈
     */
    private fun weixinShareByImage(context: Context, friend: Boolean, mShareBitmap: Bitmap?) {
        // A null bitmap is replaced with the decoded app-logo resource for the shared image.
        val bitmap = if (mShareBitmap == null) {
            BitmapFactory.decodeResource(context.resources, R.mipmap.ic_app_logo_to_share)
        } else
            mShareBitmap
        val mediaObject = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = mediaObject

        // The thumbnail is built from mShareBitmap as passed, not from the fallback logo.
        msg.thumbData = BitmapUtils.bmpToByteArray(
                BitmapUtils.getZoomImage(mShareBitmap, 32.toDouble()), true)
        //创建一个请求对象
        val req = SendMessageToWX.Req()
        // The tag is "img" followed by the current epoch milliseconds.
        req.transaction = buildTransaction("img")//transaction字段用于唯一标识一个请求
        req.message = msg
        // WXSceneTimeline is 朋友圈, WXSceneSession a chat.
        req.scene = if (friend)
            SendMessageToWX.Req.WXSceneTimeline
        else
            SendMessageToWX.Req.WXSceneSession
        // The !! below throws if createWXAPI returns null.
        val api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID)

        //调用api接口，发送数据到微信
        api!!.sendReq(req)
    }

    /**
     * A null type gives only the timestamp, and two calls in the same millisecond return the same
     * string.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null)
            System.currentTimeMillis().toString()
        else
            type + System.currentTimeMillis()
    }


    /**
     * 分享到微信小程序
     */
    fun weixinShareByMiniProgram(context: Context,
                                 link: String,
                                 miniProgramPath: String,
                                 mTitle: String,
                                 content: String,
                                 mShareBitmap: Bitmap
    ) {

        /**小程序类型 */
        val webpage = WXMiniProgramObject()
        webpage.webpageUrl = link                 /**分享链接 */
        webpage.userName = Constant.WX_MINIPROGRAM_ID  /**小程序原始ID */
        webpage.path = miniProgramPath                /**路径 */
        webpage.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        val wxMediaMessage = WXMediaMessage(webpage)
        wxMediaMessage.title = mTitle                /**分享标题 */
        wxMediaMessage.description = content        /**分享内容 */
        val thumbData = BitmapUtils.getRightSizeIMAGE(mShareBitmap, 125.0)
        // A null thumbnail from the given bitmap triggers a second try with the app logo, and that
        // result may still be null.
        if (thumbData != null) {
            wxMediaMessage.thumbData = thumbData
        } else {
            wxMediaMessage.thumbData = BitmapUtils.getRightSizeIMAGE(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_app_logo_to_share), 125.0)
        }
        val api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID)!! //Constant.WX_APP_ID是开发者的wx appid

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage") //transaction字段用于唯一标识一个请求
        // The mini-program card always goes to a chat, since this method has no friend flag.
        req.scene = SendMessageToWX.Req.WXSceneSession
        req.message = wxMediaMessage
        api.sendReq(req)
    }
}
