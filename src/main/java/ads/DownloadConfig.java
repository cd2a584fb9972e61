/*
 * Holds download defaults: 30 000 for both timeouts, a pool of 3, 2 retries, 2 threads and up to 5
 * redirects.
 */
package ads;

public class DownloadConfig {


    public DownloadDbController dbController;

    public int connectTimeout = 30 * 1000;

    public int readTimeout = 30 * 1000;

    public String getMethod(){
        return "GET";
    }

    public int threadPoolSize = 3;


    public int maxRetries = 2;

    public int threadCount = 2;

    public String dbFileName = "modloadlv2.db";


    public int retryDelay = 2;


    public int maxRedirects = 5;

}
