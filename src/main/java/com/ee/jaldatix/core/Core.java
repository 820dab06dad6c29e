package com.ee.jaldatix.core;

/**
 * Holds the one CoreSetup of the process, made by the application at start.
 */
public class Core {
    private static final Core instance = new Core();
    private CoreSetup coreSetup;

    public static Core getInstance() {
        return instance;
    }

    public CoreSetup getCoreSetup() {
        return coreSetup;
    }

    public void setCoreSetup(CoreSetup coreSetup) {
        this.coreSetup = coreSetup;
    }

    public int getNotificationIcon() {
        return coreSetup.getNotificationIcon();
    }
}
