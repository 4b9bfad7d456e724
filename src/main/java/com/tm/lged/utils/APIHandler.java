/*
 * Runs HTTP GET, form-encoded POST and file downloads on AsyncTasks. Each outcome goes to a
 * RequestComplete callback with a status code and either a body or a file path. Each of the three
 * request methods passes its URL through serverUrl first, so setting "lged.server" redirects all
 * of them. open, copy, encode and downloadDir are helpers shared by the two task classes. Any
 * exception is logged and reported as code 0 with "".
 */
package com.tm.lged.utils;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class APIHandler {
    /**
     * Created on the first Instance() call; it holds no state, since every field is static.
     */
    private static APIHandler mInstance = null;
    private static final int TIMEOUT = 30 * 1000;

    public static APIHandler Instance() {
        if (mInstance == null) {
            mInstance = new APIHandler();
        }
        return mInstance;
    }

    // RequestComplete
    public interface RequestComplete {
        /**
         * Called on the main thread from onPostExecute; code is the HTTP status or 0 after an
         * exception, and response is the body, a file path, or "" on failure.
         */
        void onRequestComplete(int code, String response);
    }

    /**
     * When the system property "lged.server" is set (e.g. "http://127.0.0.1:8080"), the scheme and
     * host[:port] of the URL are replaced by it; path and query are kept. Otherwise the URL is
     * returned as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("lged.server");
        if (server == null || server.equals("") || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        // Scans past the host and port up to the first "/", "?" or "#"; with no path, end reaches
        // the length and only the server is returned.
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        // A trailing slash is cut so joining with a path like "/api/list" yields one slash, not
        // two.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }

    public void POST(String url, Map<String, String> params, RequestComplete mCallback) {
        new RequestTask(mCallback, params).execute(serverUrl(url));
    }

    public void GET(String url, RequestComplete mCallback) {
        new RequestTask(mCallback, null).execute(serverUrl(url));
    }

    public void Downloadfilefromserver(String url, String fileName, RequestComplete mCallback) {
        new Downloadfilefromserver(mCallback).execute(serverUrl(url), fileName);
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        // The cast holds for http and https URLs; other schemes throw, which the task's catch
        // reports as code 0.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        c.setRequestMethod(method);
        return c;
    }

    /**
     * Closes only the input; each caller closes the output itself.
     */
    private static void copy(InputStream input, OutputStream output) throws Exception {
        byte data[] = new byte[4096];
        int count;
        while ((count = input.read(data)) != -1) {
            output.write(data, 0, count);
        }
        input.close();
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order; for example, a with value "x y" and b with null
        // give "a=x+y&b=", since URLEncoder writes a space as "+".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    // The app's external files dir, or its files dir when there is no external storage.
    private static File downloadDir() throws Exception {
        // The running Application is fetched by reflection because no Context is passed in.
        Application app = (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        // getExternalFilesDir is null when shared storage is unavailable.
        File dir = app.getExternalFilesDir(null);
        if (dir == null) {
            dir = app.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    private class RequestTask extends AsyncTask<String, Void, String> {

        final RequestComplete mCallback;
        final Map<String, String> params;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        int code = 0;

        // params == null sends a GET, otherwise a form-urlencoded POST.
        RequestTask(RequestComplete mCallback, Map<String, String> params) {
            this.mCallback = mCallback;
            this.params = params;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                HttpURLConnection c = open(urls[0], params == null ? "GET" : "POST");
                if (params != null) {
                    byte[] body = encode(params).getBytes("UTF-8");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Sends the exact body length as Content-Length instead of buffering or
                    // chunking.
                    c.setFixedLengthStreamingMode(body.length);
                    OutputStream output = c.getOutputStream();
                    output.write(body);
                    output.close();
                }
                int status = c.getResponseCode();
                // From 400 up the error stream is read, so the callback gets the server's error
                // body with its status; a null stream leaves the body empty.
                InputStream input = status < 400 ? c.getInputStream() : c.getErrorStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                if (input != null) {
                    copy(input, output);
                }
                c.disconnect();
                code = status;
                return output.toString("UTF-8");
            } catch (Exception e) {
                Log.w("APIHandler", "request failed: " + urls[0], e);
                // 0 marks a failure that produced no HTTP status at all.
                code = 0;
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            mCallback.onRequestComplete(code, response);
        }
    }

    private class Downloadfilefromserver extends AsyncTask<String, Void, String> {

        final RequestComplete mCallback;
        int code = 0;

        Downloadfilefromserver(RequestComplete mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        protected String doInBackground(String... params) {
            File finalFile = null;
            try {
                HttpURLConnection c = open(params[0], "GET");
                code = c.getResponseCode();
                // Any status outside 2xx, such as 304 or 404, returns "" with that code and writes
                // no file, so callers need to check the path as well as the code.
                if (code / 100 != 2) {
                    c.disconnect();
                    return "";
                }
                // An existing file of the same name is overwritten, since FileOutputStream
                // truncates it.
                finalFile = new File(downloadDir(), params[1]);
                OutputStream output = new FileOutputStream(finalFile);
                copy(c.getInputStream(), output);
                output.close();
                c.disconnect();
                return finalFile.getAbsolutePath();
            } catch (Exception e) {
                Log.w("APIHandler", "download failed: " + params[0], e);
                code = 0;
                // A partly written file is deleted so a failed download does not leave it under
                // that name.
                if (finalFile != null) {
                    finalFile.delete();
                }
                return "";
            }
        }

        @Override
        protected void onPostExecute(String path) {
            mCallback.onRequestComplete(code, path);
        }
    }
}
