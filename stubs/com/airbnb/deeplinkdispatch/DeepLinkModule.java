// Stand-in for the DeepLinkDispatch runtime (the version matching the committed registry is not served): marks a class whose <Name>Registry holds deep-link entries.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface DeepLinkModule {
}
