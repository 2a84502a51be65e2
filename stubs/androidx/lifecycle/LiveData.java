// Stand-in for androidx.lifecycle.LiveData (androidx.lifecycle:lifecycle-livedata-core): keeps the
// latest value and hands it to observers while their owner is at least started. onActive runs when
// the first observer becomes active and onInactive when the last one stops being active; an
// observer whose owner is destroyed is dropped.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {

    private static final Object NOT_SET = new Object();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pendingLock = new Object();
    private final List<BoundObserver> observers = new ArrayList<>();
    /** Guarded by pendingLock; NOT_SET when no post is waiting on the main thread. */
    private Object pendingData = NOT_SET;
    private Object data = NOT_SET;
    /** Bumped on every setValue, so each observer gets each value at most once. */
    private int version = -1;
    private int activeCount = 0;

    private final Runnable postValueRunnable = new Runnable() {
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            Object newValue;
            synchronized (pendingLock) {
                newValue = pendingData;
                pendingData = NOT_SET;
            }
            setValue((T) newValue);
        }
    };

    /**
     * Adds an observer bound to the owner's lifecycle. It gets the latest value (if any) as soon as
     * the owner is started, then every new value while it stays started. Main thread only.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        assertMainThread("observe");
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        BoundObserver wrapper = new BoundObserver(owner, observer);
        observers.add(wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    /**
     * Sets the value from any thread, via the main thread. Values posted before the main thread
     * gets to them are coalesced, so only the last one is delivered.
     */
    protected void postValue(T value) {
        boolean postTask;
        synchronized (pendingLock) {
            postTask = pendingData == NOT_SET;
            pendingData = value;
        }
        if (postTask) {
            mainHandler.post(postValueRunnable);
        }
    }

    /**
     * Sets the value and hands it to every active observer. Main thread only.
     */
    protected void setValue(T value) {
        assertMainThread("setValue");
        version++;
        data = value;
        for (BoundObserver wrapper : new ArrayList<>(observers)) {
            considerNotify(wrapper);
        }
    }

    /** Called when the number of active observers goes from 0 to 1. */
    protected void onActive() {
    }

    /** Called when the number of active observers goes from 1 to 0. */
    protected void onInactive() {
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(BoundObserver wrapper) {
        if (!wrapper.active || !observers.contains(wrapper) || data == NOT_SET
                || wrapper.lastVersion >= version) {
            return;
        }
        wrapper.lastVersion = version;
        wrapper.observer.onChanged((T) data);
    }

    private static void assertMainThread(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke " + methodName + " on a background thread");
        }
    }

    /**
     * Follows the owner's lifecycle: active from ON_START to ON_STOP, removed on ON_DESTROY.
     */
    private class BoundObserver implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        BoundObserver(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                observers.remove(this);
                owner.getLifecycle().removeObserver(this);
                setActive(false);
                return;
            }
            setActive(state.isAtLeast(Lifecycle.State.STARTED));
        }

        private void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            activeCount += newActive ? 1 : -1;
            if (newActive && activeCount == 1) {
                onActive();
            } else if (!newActive && activeCount == 0) {
                onInactive();
            }
            if (newActive) {
                considerNotify(this);
            }
        }
    }
}
