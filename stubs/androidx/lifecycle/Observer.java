// Stand-in for androidx.lifecycle.Observer (androidx.lifecycle:lifecycle-livedata-core): receives
// the values of a LiveData.
package androidx.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
