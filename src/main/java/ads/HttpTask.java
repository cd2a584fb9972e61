/*
 * Runs one HTTP request and reports the outcome through progress updates. doInBackground takes an
 * HttpRequest as its first parameter and opens it through SdkUtils.openConnection2. It reads the
 * body for status codes below 300 and publishes code 4 with the text; otherwise it publishes code
 * 3 with an exception, status and message. onProgressUpdate maps those codes to onSuccess or
 * onFailure on the callback. doInBackground itself returns null, so results reach the callback
 * only through progress updates.
 */
package ads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;

public class HttpTask<T> extends AsyncJob<Object, Object, Object> {
    public AdCallback<T> callback = null;
    public static String TAG = "HTTP THREAD";
    public static boolean debugEnabled = true;

    public HttpTask(AdCallback<T> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object... params) {
        // DoInBackground

        HttpRequest request = (HttpRequest)params[0];
        long st = System.currentTimeMillis();

        // The start time is passed in seconds, not milliseconds.
        request.setStartTime(st / 1000);
        String uri = request.getUrl();

        if (debugEnabled) {
            Log.w(TAG, "=======================================");
            Log.w(TAG, request.getClass().toString());
            Log.w(TAG, uri);
            Log.w(TAG, "=======================================");
        }

        // 标记开始执行
        // Start connect request
        publishProgress(1);

        // 进行网络操作
        InputStream inputStream = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;

        try {
            connection = SdkUtils.openConnection2(request);

            int resultCode =  connection.getResponseCode();

            String responseText = "";

            // Statuses below 300 count as success; for example, 200 is read, while 404 is reported
            // as a failure carrying 404.
            if (resultCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // 读取数据
                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so a multi-line body is joined without
                    // newlines.
                    sb.append(line);
                }

                responseText = sb.toString();

                publishProgress(4, responseText);
            } else {
                String errorMessage = "service response error code: " + resultCode;

                publishProgress(3, new ConnectException(), resultCode, errorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            // Exceptions are reported with status 0 and the exception's message.
            publishProgress(3, ex, 0, ex.getMessage());
        } finally {
            // 释放资源
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    public void onProgressUpdate(Object... params) {
        // The code is parsed through its string form, so both Integer and numeric-string values
        // work.
        int progress = Integer.valueOf(String.valueOf(params[0]));

        switch (progress) {
            case 4:
                if (callback != null) {
                    try {
                        // The body is published as a String, so a callback typed otherwise fails
                        // inside onSuccess; that exception is caught and only logged.
                        callback.onSuccess((T)params[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                break;
            case 3:
                if (callback != null) {
                    try {
                        // The arguments arrive as exception, status code and message, in the order
                        // doInBackground publishes them.
                        callback.onFailure((Throwable) params[1], (Integer) params[2], (String) params[3]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

}
