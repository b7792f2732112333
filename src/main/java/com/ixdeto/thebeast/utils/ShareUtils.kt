/*
 * Builds explicit Intents that open the app's share screens. The extras carry share text, links
 * and images, plus product identifiers and prices for goods. Each method only builds and returns
 * the Intent, and the caller has to start it. Every method except the last targets
 * SocialDialogActivity, filling whichever subset of keys its source provides.
 * generateShareIntentWithPlatform targets ShareDialogActivity and passes only a platform list.
 */
package com.ixdeto.thebeast.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.JSShareBean
import com.ixdeto.thebeast.model.bean.OrderShareBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.view.login.social.ShareDialogActivity
import com.ixdeto.thebeast.view.login.social.SocialDialogActivity

object ShareUtils {


    /*
        生成 社交媒体分享页面
        rreturn mIntent
         */
    fun generateJSShareIntent(context: Activity, bean: JSShareBean): Intent {
        // The context only supplies the package for the explicit component, so any Activity works.
        // Every extra below goes under a Constant.SOCIAL_SHARE key, and the receiving screen has
        // to read each one back with the same key and a matching type.
        val mIntent = Intent(context, SocialDialogActivity::class.java)
        mIntent.putExtra(Constant.SOCIAL_SHARE.TITLE, bean.title)
        mIntent.putExtra(Constant.SOCIAL_SHARE.CONTENT, bean.content)
        // IMAGELINK and IMAGE are filled from two separate bean fields, so a link and an image
        // value travel side by side.
        mIntent.putExtra(Constant.SOCIAL_SHARE.IMAGELINK, bean.imageLink)
        mIntent.putExtra(Constant.SOCIAL_SHARE.LINK, bean.link)
        mIntent.putExtra(Constant.SOCIAL_SHARE.TARGET, bean.target)
        mIntent.putExtra(Constant.SOCIAL_SHARE.IMAGE, bean.image)
        mIntent.putExtra(Constant.SOCIAL_SHARE.TYPE, bean.type)
        // PATH is also set by the order builder. The other builders leave it out, so a reader gets
        // its own default there.
        mIntent.putExtra(Constant.SOCIAL_SHARE.PATH, bean.path)
        return mIntent
    }

    /*
   生成 社交媒体分享页面
   rreturn mIntent
    */
    fun generateProductDetailShareIntent(
        context: Activity,
        mProductShareBean: ProductDetailsBean.Share,
        share_type: String,
        commodity_spu_id: String,
        commodity_name: String,
        activity_type: ArrayList<String>,
        original_price: Double,
        discount_price: Double
    ): Intent {
        val mIntent = Intent(context, SocialDialogActivity::class.java)
        mIntent.putExtra(Constant.SOCIAL_SHARE.TITLE, mProductShareBean.title)
        mIntent.putExtra(Constant.SOCIAL_SHARE.CONTENT, mProductShareBean.content)
        // The product's image field goes under IMAGELINK, the same key the JS builder fills from
        // imageLink, so the share screen sees both the same way.
        mIntent.putExtra(Constant.SOCIAL_SHARE.IMAGELINK, mProductShareBean.image)
        mIntent.putExtra(Constant.SOCIAL_SHARE.LINK, mProductShareBean.link)
        // These are literal keys rather than Constant.SOCIAL_SHARE ones. The long discover
        // overload reuses the same strings, except share_type, which it does not set.
        mIntent.putExtra("share_type", share_type)
        mIntent.putExtra("commodity_spu_id", commodity_spu_id)
        mIntent.putExtra("commodity_name", commodity_name)
        // The list is stored as an ArrayList<String> and must be read back with
        // getStringArrayListExtra.
        mIntent.putStringArrayListExtra("activity_type", activity_type)
        // The Double overload stores a primitive double, so a reader needs getDoubleExtra with an
        // explicit default, such as 0.0 when the key is absent.
        mIntent.putExtra("original_price",original_price)
        mIntent.putExtra("discount_price",discount_price)
        return mIntent
    }


    /*
    生成 社交媒体分享页面
    rreturn mIntent
     */
    fun generateOrderDetailShareIntent(context: Activity, shareBean: OrderShareBean): Intent {
        val mIntent = Intent(context, SocialDialogActivity::class.java)
        mIntent.putExtra(Constant.SOCIAL_SHARE.TITLE, shareBean.title)
        mIntent.putExtra(Constant.SOCIAL_SHARE.CONTENT, shareBean.content)
        mIntent.putExtra(Constant.SOCIAL_SHARE.IMAGELINK, shareBean.image)
        mIntent.putExtra(Constant.SOCIAL_SHARE.LINK, shareBean.link)
        mIntent.putExtra(Constant.SOCIAL_SHARE.MINIPROGRAMIMAGE, shareBean.miniShareImage)
        // This flag is hard-coded to true only in this builder. Intents from the other builders
        // lack the key, so a reader falls back to its default.
        mIntent.putExtra(Constant.SOCIAL_SHARE.WENXINSHAREMINIPROGRAM, true)
        mIntent.putExtra(Constant.SOCIAL_SHARE.PATH, shareBean.path)
        return mIntent
    }

    /*
     生成 社交媒体分享页面
     rreturn mIntent
      */
    fun generateDiscoverDetailShareIntent(
        context: Activity,
        shareBean: DiscoverBean.ShareBean,
        commodity_spu_id:String,
        commodity_name:String,
        activity_type: ArrayList<String>,
        original_price: Double,
        discount_price: Double
    ): Intent {
        // This carries the same extras as the product builder except share_type.
        val mIntent = Intent(context, SocialDialogActivity::class.java)
        mIntent.putExtra(Constant.SOCIAL_SHARE.TITLE, shareBean.title)
        mIntent.putExtra(Constant.SOCIAL_SHARE.CONTENT, shareBean.content)
        mIntent.putExtra(Constant.SOCIAL_SHARE.IMAGELINK, shareBean.image)
        mIntent.putExtra(Constant.SOCIAL_SHARE.LINK, shareBean.link)
        mIntent.putExtra("commodity_spu_id", commodity_spu_id)
        mIntent.putExtra("commodity_name", commodity_name)
        mIntent.putStringArrayListExtra("activity_type", activity_type)
        mIntent.putExtra("original_price",original_price)
        mIntent.putExtra("discount_price",discount_price)
        return mIntent
    }

    /*
        生成 社交媒体分享页面
        rreturn mIntent
         */
    fun generateDiscoverDetailShareIntent(context: Context, shareBean: DiscoverBean.ShareBean): Intent {
        // This overload accepts any Context and sets only the four common extras. Kotlin picks it
        // when only a context and a bean are passed.
        val mIntent = Intent(context, SocialDialogActivity::class.java)
        mIntent.putExtra(Constant.SOCIAL_SHARE.TITLE, shareBean.title)
        mIntent.putExtra(Constant.SOCIAL_SHARE.CONTENT, shareBean.content)
        mIntent.putExtra(Constant.SOCIAL_SHARE.IMAGELINK, shareBean.image)
        mIntent.putExtra(Constant.SOCIAL_SHARE.LINK, shareBean.link)
        return mIntent
    }

    /*
   App 分享默认社交媒体分享页面
   rreturn mIntent
    */
    fun generateAppShareIntent(context: Context): Intent {
        val mIntent = Intent(context, SocialDialogActivity::class.java)
        // The values are read from PreferenceUtils at build time. An Intent built earlier keeps
        // the values stored back then.
        mIntent.putExtra(Constant.SOCIAL_SHARE.TITLE, PreferenceUtils.get_SHARE_TITLE(context))
        mIntent.putExtra(Constant.SOCIAL_SHARE.CONTENT, PreferenceUtils.get_SHARE_CONTENT(context))
        mIntent.putExtra(Constant.SOCIAL_SHARE.IMAGELINK, PreferenceUtils.get_SHARE_IMAGE(context))
        mIntent.putExtra(Constant.SOCIAL_SHARE.LINK, PreferenceUtils.get_SHARE_LINK(context))
        return mIntent
    }

    /*
     生成 指定社交媒体平台的分享页面
     rreturn mIntent
      */
    fun generateShareIntentWithPlatform(context: Activity, bean: JSShareBean): Intent {
        // Only the platform list from the bean is copied. Its title, link and other fields are not
        // put on this Intent.
        val mIntent = Intent(context, ShareDialogActivity::class.java)

        // The list must be read back with getParcelableArrayListExtra under the same PLATFORMS
        // key.
        mIntent.putParcelableArrayListExtra(Constant.SOCIAL_SHARE.PLATFORMS, bean.platforms)
        return mIntent
    }
}
