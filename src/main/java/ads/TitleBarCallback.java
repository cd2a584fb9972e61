package ads;

/**
 * This interface declares no methods; it serves only as a type.
 */
public interface TitleBarCallback {
}
