/*
 * Empty marker type for download targets; the shown code casts them to DownloadNotifier.
 */
package ads;

public interface DownloadTarget {
}
