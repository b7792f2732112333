// Stand-in for generated code: the delegate the DeepLinkDispatch annotation processor generates for @DeepLinkHandler DeepLinkActivity (the processor's runtime is not served).
package com.ixdeto.thebeast.network.deeplink.links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class DeepLinkDelegate {
  private final List<? extends BaseRegistry> registries;

  public DeepLinkDelegate(AppDeepLinkModuleRegistry appDeepLinkModuleRegistry,
      LibraryDeepLinkModuleRegistry libraryDeepLinkModuleRegistry) {
    this.registries = Arrays.asList(appDeepLinkModuleRegistry, libraryDeepLinkModuleRegistry);
  }

  /**
   * Opens the activity registered for the URI of the activity's intent. The new intent carries
   * the source intent's extras, each {placeholder} and query parameter as a string extra,
   * {@link DeepLink#IS_DEEP_LINK} and {@link DeepLink#URI}. The outcome goes out as the
   * {@link DeepLinkHandler#ACTION} broadcast, kept inside this app.
   */
  public void dispatchFrom(Activity activity) {
    if (activity == null) {
      throw new NullPointerException("activity == null");
    }
    Intent sourceIntent = activity.getIntent();
    Uri uri = sourceIntent == null ? null : sourceIntent.getData();
    if (uri == null) {
      notifyListener(activity, false, null, "No Uri in given activity's intent.");
      return;
    }
    String uriString = uri.toString();
    DeepLinkEntry entry = null;
    Map<String, String> parameters = null;
    for (BaseRegistry registry : registries) {
      entry = registry.idxMatch(uri);
      if (entry != null) {
        parameters = entry.getParameters(uri);
        break;
      }
    }
    if (entry == null) {
      notifyListener(activity, false, uriString, "No registered entity to handle deep link: " + uriString);
      return;
    }

    Bundle extras = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
    for (Map.Entry<String, String> parameter : parameters.entrySet()) {
      extras.putString(parameter.getKey(), parameter.getValue());
    }
    if (uri.isHierarchical()) {
      for (String name : uri.getQueryParameterNames()) {
        extras.putString(name, uri.getQueryParameter(name));
      }
    }
    Intent intent = new Intent(activity, entry.getActivityClass());
    intent.setAction(sourceIntent.getAction());
    intent.setData(uri);
    intent.putExtras(extras);
    intent.putExtra(DeepLink.IS_DEEP_LINK, true);
    intent.putExtra(DeepLink.URI, uriString);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      notifyListener(activity, false, uriString, "Could not start " + entry.getActivityClass().getName() + ": " + e.getMessage());
      return;
    }
    notifyListener(activity, true, uriString, null);
  }

  private static void notifyListener(Activity activity, boolean successful, String uri, String errorMessage) {
    Intent intent = new Intent(DeepLinkHandler.ACTION);
    intent.setPackage(activity.getPackageName());
    intent.putExtra(DeepLinkHandler.EXTRA_URI, uri);
    intent.putExtra(DeepLinkHandler.EXTRA_SUCCESSFUL, successful);
    intent.putExtra(DeepLinkHandler.EXTRA_ERROR_MESSAGE, errorMessage);
    activity.sendBroadcast(intent);
  }
}
