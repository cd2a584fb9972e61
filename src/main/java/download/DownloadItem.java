package download;

/**
 * A download, as the download callbacks name it.
 */
public class DownloadItem {
}
