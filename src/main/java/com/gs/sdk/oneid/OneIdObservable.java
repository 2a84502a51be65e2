package com.gs.sdk.oneid;

import java.util.Observable;

/**
 * The one source named in OneId notifications: OneId.initOneId passes this instance to the
 * observer's update together with the current OneId map.
 */
public class OneIdObservable extends Observable {

    private static final class InstanceHolder {
        private static final OneIdObservable instance = new OneIdObservable();
    }

    public static OneIdObservable getInstance() {
        return InstanceHolder.instance;
    }

    private OneIdObservable() {
    }
}
