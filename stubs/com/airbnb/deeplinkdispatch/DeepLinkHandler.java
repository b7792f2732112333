// Stand-in for the DeepLinkDispatch runtime (the version matching the committed registry is not served): marks the activity that dispatches deep links, naming its modules; also the result broadcast's action and extras.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface DeepLinkHandler {
    String ACTION = "com.airbnb.deeplinkdispatch.DEEPLINK_ACTION";
    String EXTRA_SUCCESSFUL = "com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL";
    String EXTRA_URI = "com.airbnb.deeplinkdispatch.EXTRA_URI";
    String EXTRA_ERROR_MESSAGE = "com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE";

    Class<?>[] value();
}
