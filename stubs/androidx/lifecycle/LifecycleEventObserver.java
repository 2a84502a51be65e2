// Stand-in for androidx.lifecycle.LifecycleEventObserver (androidx.lifecycle:lifecycle-common): a
// LifecycleObserver told of every lifecycle event of its owner.
package androidx.lifecycle;

public interface LifecycleEventObserver extends LifecycleObserver {

    void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
