package config;

/**
 * Flags of the app's network and test setup, set from the engineer screen.
 */
public class IfConfig {
    /**
     * Kept in memory only; every flag is false again after each process start.
     */
    public static boolean httpsDisabled;
    public static boolean encryption;
    public static boolean debugMode;
    public static boolean testEnv;
    public static boolean jumpReward;

    public static void setHttpsDisabled(boolean disabled) {
        httpsDisabled = disabled;
    }

    public static void setEncryption(boolean on) {
        encryption = on;
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static void setTestEnv(boolean on) {
        testEnv = on;
    }

    public static void setJumpReward(boolean on) {
        jumpReward = on;
    }
}
