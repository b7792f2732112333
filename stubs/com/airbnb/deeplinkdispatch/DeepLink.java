// Stand-in for the DeepLinkDispatch runtime (the version matching the committed registry is not served): marks an activity as the target of deep-link URI templates.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface DeepLink {
    /** Boolean extra set on every intent started from a deep link. */
    String IS_DEEP_LINK = "is_deep_link_flag";
    /** String extra holding the whole deep-link URI. */
    String URI = "deep_link_uri";

    /** URI templates such as "beastapp://product/{id}"; a {name} path part is handed on as the extra "name". */
    String[] value();
}
