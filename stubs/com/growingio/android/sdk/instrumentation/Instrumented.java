// Stand-in for the GrowingIO analytics SDK (not served): marker its instrumentation puts on methods it has hooked.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Instrumented {
}
