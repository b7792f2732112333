// Stand-in for androidx.databinding.ViewDataBinding (the only served databinding-runtime, 9.0.0, drags in lifecycle 2.6 and the Kotlin 2 stdlib): the app names it only as a type.
package androidx.databinding;

public abstract class ViewDataBinding {
}
