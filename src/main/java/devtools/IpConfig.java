package devtools;

/**
 * Whether the developer's server address setting is in use.
 */
public class IpConfig {
    /**
     * Memory only; false after each process start.
     */
    public static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
