/*
 * Downloads a file on a background AsyncTask and reports the saved path through a callback, and
 * separately turns timestamps into relative phrases such as "3 hours ago". Callers take the shared
 * object from Instance() and call Downloadfilefromserver with a URL, a file name and a
 * RequestComplete; the task writes the bytes under external storage and then, back on the main
 * thread, passes the absolute path, or "" on failure, to onRequestComplete with request code 0.
 */
package com.tm.lged.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DownloadTextFile {
    private static DownloadTextFile mInstance = null;
    File root;
    HttpURLConnection urlConnection = null;

    /**
     * Lazily creates one shared instance on the first call; later calls return that same object.
     */
    public static DownloadTextFile Instance(){
        if(mInstance == null){
            mInstance = new DownloadTextFile();
        }
        return mInstance;
    }

    public void Downloadfilefromserver(String url, String fileName, RequestComplete mCallback) {
        Downloadfilefromserver task = new Downloadfilefromserver(mCallback);
        task.execute(url,fileName);
    }

    // RequestComplete
    public interface RequestComplete {
        void onRequestComplete(int requestCode, String paramURLString);
    }

    /**
     * Parses a UTC string in the yyyy-MM-dd'T'H:m:s'Z' pattern and hands the milliseconds to the
     * long overload; unparseable input gives "", while the overload itself can still return null.
     */
    public static String getTimeAgo(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'H:m:s'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {

            long time = dateFormat.parse(dateString).getTime();
            return getTimeAgo(time);
        } catch (Exception e) {

        }
        return "";
    }

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms,
        // while millisecond timestamps are already above that bound.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Times in the future, and zero or negative input, give null rather than a phrase.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Buckets are tested in ascending order and the first bound the gap falls under wins: a
        // 75-minute gap passes the 50-minute bound and yields "an hour ago", and a 3.5-hour gap
        // (12,600,000 ms) yields "3 hours ago" because integer division truncates.
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }

    private class Downloadfilefromserver extends AsyncTask<String, String, String> {

        final RequestComplete mCallback;

        Downloadfilefromserver(RequestComplete mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Set in doInBackground and read in onPostExecute; null marks a failed download.
         */
        File finalFile;
        @Override
        protected String doInBackground(String... params) {

            String fileName = params[1];
            Log.w("myFile", "are" + new File(fileName).getAbsolutePath());

            try {
                URL url = new URL(params[0]);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();

                int lenghtOfFile = c.getContentLength();
                if (lenghtOfFile == -1) {
                    // fall back to the "Length" header
                    lenghtOfFile = c.getHeaderFieldInt("Length", -1);

                }
                // root is a directory named user_list.txt on external storage, created if absent,
                // and the download is saved inside it under fileName.
                root = new File(Environment.getExternalStorageDirectory(),
                        "user_list.txt");
                if (!root.exists()) {
                    root.mkdirs();
                }

                finalFile = new File(root, fileName);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(finalFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    Log.d("fileSize", "Lenght of file: " + lenghtOfFile);
                    Log.d("total", "Lenght of file: " + total);

                    // Progress is the percent of the reported length, e.g. 512 of 2048 bytes gives
                    // 25; onProgressUpdate only logs it.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
                finalFile = null;
            }

            return fileName;

        }

        protected void onProgressUpdate(String... progress) {

            Log.w("progress", "are" + progress);
        }

        @Override
        protected void onPostExecute(String params_result) {

            String filePath = finalFile == null ? "" : finalFile.getAbsolutePath();
            mCallback.onRequestComplete(0, filePath);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }
}
