package com.gs.sdk;

/**
 * Environment the SDK was initialized for: the live service or the test sandbox.
 */
public enum FENLETIXEnvironmentMode {
    PRODUCTION,
    SANDBOX
}
