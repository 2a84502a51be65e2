// Stand-in for androidx.lifecycle.LifecycleOwner (androidx.lifecycle:lifecycle-common): a class
// whose lifecycle (created, started, resumed, ...) others can watch, e.g. an AppCompatActivity.
package androidx.lifecycle;

public interface LifecycleOwner {

    Lifecycle getLifecycle();
}
