// Stand-in for androidx.lifecycle.Lifecycle (androidx.lifecycle:lifecycle-common): the state of a
// LifecycleOwner and the events that move it, to which observers can be added.
package androidx.lifecycle;

public abstract class Lifecycle {

    /**
     * An observer added while the owner is already past INITIALIZED is first brought up to the
     * current state with the events it missed (ON_CREATE, ON_START, ...).
     */
    public abstract void addObserver(LifecycleObserver observer);

    public abstract void removeObserver(LifecycleObserver observer);

    public abstract State getCurrentState();

    public enum State {
        DESTROYED,
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    public enum Event {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY;

        /**
         * The state the owner is in right after this event.
         */
        public State getTargetState() {
            switch (this) {
                case ON_CREATE:
                case ON_STOP:
                    return State.CREATED;
                case ON_START:
                case ON_PAUSE:
                    return State.STARTED;
                case ON_RESUME:
                    return State.RESUMED;
                default:
                    return State.DESTROYED;
            }
        }

        /**
         * The event that moves an owner up out of the given state, or null from RESUMED or
         * DESTROYED.
         */
        public static Event upFrom(State state) {
            switch (state) {
                case INITIALIZED:
                    return ON_CREATE;
                case CREATED:
                    return ON_START;
                case STARTED:
                    return ON_RESUME;
                default:
                    return null;
            }
        }
    }
}
