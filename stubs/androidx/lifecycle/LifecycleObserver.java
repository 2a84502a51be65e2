// Stand-in for androidx.lifecycle.LifecycleObserver (androidx.lifecycle:lifecycle-common): marks a
// class that can be added to a Lifecycle.
package androidx.lifecycle;

public interface LifecycleObserver {
}
