/*
 * Marker interface with no methods; DownloadManagerImpl.getInstance returns this type.
 */
package ads;

public interface DownloadManager {

}
