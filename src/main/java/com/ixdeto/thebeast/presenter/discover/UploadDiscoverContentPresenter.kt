/*
 * Sends a discover post as one JSON request: text plus either image ids or a video id. It reports
 * a Boolean result through its own callback. Media upload is inherited from
 * UploadOssMediaPresenter, which receives the three media callbacks passed to the constructor.
 * Only the commit callback is kept here.
 */
package com.ixdeto.thebeast.presenter.discover

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.UploadOssMediaPresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.view.discover.activity.UploadDiscoverContentActivity

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.RequestBody

class UploadDiscoverContentPresenter(private val activity:UploadDiscoverContentActivity,uploadMediaBeanCallBack:UploadOssMediaPresenter.UploadMediaBeanCallBack,uploadMediaBeanListCallBack:UploadOssMediaPresenter.UploadMediaBeanListCallBack,saveMediaBeanAfterOSSCallBack: UploadOssMediaPresenter.SaveMediaBeanAfterOSSCallBack, private val commitDiscoverContentCallBack: CommitDiscoverContentCallBack):UploadOssMediaPresenter(activity,uploadMediaBeanCallBack,uploadMediaBeanListCallBack,saveMediaBeanAfterOSSCallBack) {

    /**
     * 上传文字 图片 视频
     */
    fun commitDiscoverContent(annexType:String, mediaList:ArrayList<String>, videoId:String, content:String, title:String, rotationDegree:String) {

        // Values are typed Any, so the image id list is written as a JSON array. Keys come out
        // sorted: for example, VIDEO with videoId "v1" and an empty rotationDegree gives
        // {"annexType":"VIDEO","content":…,"title":…,"videoId":"v1"}.
        var map = java.util.TreeMap<String, Any>()
        map.put("annexType",annexType)

        // Only IMAGE posts send imageIds and only VIDEO posts send videoId. Any other annexType
        // sends just the type, content and title, and mediaList and videoId are ignored.
        if(annexType== "IMAGE") {
            map.put("imageIds", mediaList)
        }

        if(annexType== "VIDEO"){
            map.put("videoId",videoId)
            // An empty rotationDegree leaves the key out rather than sending an empty value.
            if(rotationDegree.isNotEmpty()) {
                map.put("rotationDegree", rotationDegree)
            }
        }

        map.put("content",content)
        map.put("title",title)

        val stringBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                GsonUtils.mGson.toJson(map))

        NetApi.uploadDiscoverContent(stringBody).compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(activity,""))
                .compose(RxFilterException.filterNormalException())
                .map {
                    it.data
                }
                .subscribe({
                    JSProgressDialogUtils.dismiss()
                    // Null data gives no callback, but the dialog has already been dismissed.
                    if(it!=null)
                    commitDiscoverContentCallBack.onCommitDiscoverContentSuccess(it)
                },{
                    JSProgressDialogUtils.dismiss()
                    // A failure whose message is null is not reported to the screen.
                    it?.message?.let { it1 -> commitDiscoverContentCallBack.onCommitDiscoverContentFailed(it1) }
                })
    }

    interface CommitDiscoverContentCallBack
    {
        fun onCommitDiscoverContentSuccess(it: Boolean)

        fun onCommitDiscoverContentFailed(msg: String)
    }

}
