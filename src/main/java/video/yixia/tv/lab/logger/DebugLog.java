package video.yixia.tv.lab.logger;

/**
 * Whether the lab libraries write their debug log.
 */
public class DebugLog {
    /**
     * Memory only; false after each process start.
     */
    public static boolean isDebug;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }
}
