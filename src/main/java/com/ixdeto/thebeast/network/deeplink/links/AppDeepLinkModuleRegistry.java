// Stand-in for generated code: the registry the DeepLinkDispatch annotation processor generates for @DeepLinkModule AppDeepLinkModule, holding the @DeepLink entries of this compilation unit (the same as LibraryDeepLinkModuleRegistry's); the processor's runtime is not served.
package com.ixdeto.thebeast.network.deeplink.links;

import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkEntry.Type;
import com.airbnb.deeplinkdispatch.base.Utils;
import com.ixdeto.thebeast.DeepLinkWebViewActivity;
import com.ixdeto.thebeast.HomeSlidingActivity;
import com.ixdeto.thebeast.MainTabHostFragmentActivity;
import com.ixdeto.thebeast.base.BeastWebviewActivity;
import com.ixdeto.thebeast.view.appsetting.AppSettingSlidingActivity;
import com.ixdeto.thebeast.view.appsetting.DebugModeActivity;
import com.ixdeto.thebeast.view.my.accountsetting.AccountSettingSlidingActivity;
import com.ixdeto.thebeast.view.my.article.ArticleDetailSlidingActivity;
import com.ixdeto.thebeast.view.my.coupon.activity.MyCouponSlidingActivity;
import com.ixdeto.thebeast.view.my.favorite.MyFavoriteSlidingActivity;
import com.ixdeto.thebeast.view.my.message.MyMessageSlidingActivity;
import com.ixdeto.thebeast.view.my.score.MyIntegrationSlidingActivity;
import com.ixdeto.thebeast.view.order.logistic.activity.OrderLogisticsDetailSlidingActivity;
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity;
import com.ixdeto.thebeast.view.order.orderlist.activity.OrderListSlidingActivity;
import com.ixdeto.thebeast.view.product.AssembleBuyActivity;
import com.ixdeto.thebeast.view.product.BrandProductListSlidingActivity;
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity;
import com.ixdeto.thebeast.view.product.ProductListSlidingActivity;

import java.util.Arrays;
import java.util.Collections;

public final class AppDeepLinkModuleRegistry extends BaseRegistry {
  /**
   * Supplies the one string of the array that Utils.readMatchIndexFromStrings reads in the
   * constructor.
   */
  private static String matchIndex0() {
    // BaseRegistry.idxMatch, which the delegate calls for each URI, looks entries up through the
    // index read from this string.
    return "";
  }

  /**
   * DeepLinkDelegate receives an instance through its constructor. Nothing in the registry changes
   * after this constructor runs.
   */
  public AppDeepLinkModuleRegistry() {
    super(Collections.unmodifiableList(Arrays.asList(new DeepLinkEntry("beastapp://logistics/{provider-type}/{code}", Type.CLASS, OrderLogisticsDetailSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://campaign?", Type.CLASS, AssembleBuyActivity.class, null),
        new DeepLinkEntry("beastapp://entry?", Type.CLASS, HomeSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://beastStore", Type.CLASS, MainTabHostFragmentActivity.class, null),
        new DeepLinkEntry("beastapp://benefit", Type.CLASS, BeastWebviewActivity.class, null),
        new DeepLinkEntry("beastapp://cart", Type.CLASS, DeepLinkWebViewActivity.class, null),
        new DeepLinkEntry("beastapp://coupon", Type.CLASS, MyCouponSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://dev", Type.CLASS, DebugModeActivity.class, null),
        new DeepLinkEntry("beastapp://discover", Type.CLASS, MainTabHostFragmentActivity.class, null),
        new DeepLinkEntry("beastapp://favourite", Type.CLASS, MyFavoriteSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://index", Type.CLASS, MainTabHostFragmentActivity.class, null),
        new DeepLinkEntry("beastapp://message", Type.CLASS, MyMessageSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://my", Type.CLASS, MainTabHostFragmentActivity.class, null),
        new DeepLinkEntry("beastapp://order-list", Type.CLASS, OrderListSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://order", Type.CLASS, DeepLinkWebViewActivity.class, null),
        new DeepLinkEntry("beastapp://profile-settings", Type.CLASS, AccountSettingSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://scan", Type.CLASS, MainTabHostFragmentActivity.class, null),
        new DeepLinkEntry("beastapp://score", Type.CLASS, MyIntegrationSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://search", Type.CLASS, ProductListSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://settings", Type.CLASS, AppSettingSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://article/{articleid}", Type.CLASS, ArticleDetailSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://brand/{brandId}", Type.CLASS, BrandProductListSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://order/{orderId}", Type.CLASS, OrderDetailSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://product/{id}", Type.CLASS, ProductDetailSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://shop-story/{shopId}", Type.CLASS, HomeSlidingActivity.class, null),
        new DeepLinkEntry("beastapp://shop/{shopId}", Type.CLASS, HomeSlidingActivity.class, null))), Utils.readMatchIndexFromStrings(new String[] {
        matchIndex0()
    }), new String[] {
    });
  }
}
