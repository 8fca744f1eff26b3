/*
 * Fetches a URL with a blocking HTTP GET and returns the body as one string, or null if anything
 * fails. Lines are appended without their line breaks, which leaves the JSON text that the update
 * check reads intact. The reader, stream and connection are closed in the finally block whatever
 * the outcome.
 */
package com.example.android.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static String get(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        String result = null;
        try {
            URL mURL = new URL(url);
            connection = (HttpURLConnection) mURL.openConnection();
            connection.setRequestMethod("GET");

            // This call blocks until the response arrives, so callers must run this off the main
            // thread, as CheckUpdateTask does in doInBackground.
            inputStream = connection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder strBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                strBuilder.append(line);
            }
            result = strBuilder.toString();
        } catch (Exception e) {
            Log.e("UpdateChecker", "http  error");
        } finally {

            // Close failures are ignored so that the remaining resources are still released.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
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
        return result;
    }
}
