package ads;

/**
 * Starts a log line that callers extend with append(...) and finish with toString().
 */
public class LogBuilder {
    public static StringBuilder buildLog(String head) {
        // A fresh builder on each call; a null head throws NullPointerException.
        return new StringBuilder(head);
    }
}
