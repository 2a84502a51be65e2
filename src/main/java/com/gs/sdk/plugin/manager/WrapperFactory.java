package com.gs.sdk.plugin.manager;

/**
 * Base of the factories that hold WrapperManagers by module name (see CommonFactory).
 */
public abstract class WrapperFactory {

    /**
     * Registers wrapperManager under the module name wrapperName.
     */
    public abstract void createWrapper(String wrapperName, WrapperManager wrapperManager);
}
