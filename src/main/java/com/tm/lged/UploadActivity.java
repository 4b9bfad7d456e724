/*
 * Collects photos and at most one video for an inspection, then caches them for a later upload.
 * The screen first rebuilds rows from any cached JSON through addPhoto and showVideo. The photo
 * and video buttons start the camera on a new file, which is kept in file_image or file_video
 * until onActivityResult records it with the current GPS position. saveData turns the four
 * per-photo lists and the video fields back into JSON, writes it through cacheData and returns
 * RESULT_OK. readCacheData and cacheData pick the same key, so a saved entry comes back on the
 * next visit.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.lged.utils.AlbumStorageDirFactory;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.FroyoAlbumDirFactory;
import com.tm.lged.utils.GPSTracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload screen: camera photos, each with the position where
 * it was taken and a comment, and optionally one video with its remark, for one scheme or, when
 * schemeId is "000", for a random inspection. Save caches them as the String that
 * SchemeMenuActivity uploads, under "media_file" + schemeId, or + componentID + roadCode in random
 * mode: {"mainArray":[{"file","latitude","longitude","comment"}...],"video","videoLat","videoLong",
 * "video_remark"}, video "" when none.
 */
public class UploadActivity extends BaseActivity {
    private Context mContext;
    /**
     * Filled in onCreate from the intent extras of the same names; "000" selects the key built
     * from componentID and roadCode.
     */
    private String schemeId = "";
    private String componentID = "";
    private String roadCode = "";
    private LinearLayout llPhotos;
    private TextView tvTakePhoto, tvTakeVideo, tvVideo, tvSave;
    private EditText edtVideoRemark;
    /**
     * Index i in all four lists describes the same photo row; addPhoto is the only place that
     * appends to them.
     */
    private ArrayList<String> imageFilePath = new ArrayList<>();
    private ArrayList<String> imagelatitude = new ArrayList<>();
    private ArrayList<String> imageLongitude = new ArrayList<>();
    /**
     * The EditText itself is kept, so a comment typed after the photo is taken is still read at
     * save time.
     */
    private ArrayList<EditText> imageComment = new ArrayList<>();
    /**
     * An empty video path means no video; showVideo and saveData both test for it.
     */
    private String video = "", videoLat = "", videoLong = "";
    /**
     * Files handed to the camera app and held until its result arrives; null when the last capture
     * could not start.
     */
    private File file_image = null, file_video = null;
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final String VIDEO_FILE_SUFFIX = ".mp4";
    AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    /**
     * Request codes that onActivityResult uses to tell a photo result from a video result.
     */
    int REQUEST_CAMERA = 1000, REQUEST_VIDEO = 1001;
    private GPSTracker mGPSTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_upload, frameLayout);
        mContext = this;
        schemeId = getIntent().getStringExtra("schemeId");
        componentID = getIntent().getStringExtra("componentID");
        roadCode = getIntent().getStringExtra("roadCode");
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // getAlbumDir uses this factory, so it must be set before any capture.
        mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        initUI();
    }

    private void initUI() {
        titleText.setText("Upload Media");
        llPhotos = (LinearLayout) findViewById(R.id.llPhotos);
        tvTakePhoto = (TextView) findViewById(R.id.tvTakePhoto);
        tvTakeVideo = (TextView) findViewById(R.id.tvTakeVideo);
        tvVideo = (TextView) findViewById(R.id.tvVideo);
        tvSave = (TextView) findViewById(R.id.tvSave);
        edtVideoRemark = (EditText) findViewById(R.id.edtVideoRemark);
        tvTakePhoto.setOnClickListener(listener);
        tvTakeVideo.setOnClickListener(listener);
        tvSave.setOnClickListener(listener);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // What was saved before is shown again, so saving keeps it.
        String saved = readCacheData();
        if (!saved.equals("")) {
            try {
                JSONObject mediaFiles = new JSONObject(saved);
                JSONArray mainArray = mediaFiles.getJSONArray("mainArray");
                // Each entry goes through addPhoto, so the restored rows and the four lists stay
                // aligned.
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject mediaObj = mainArray.getJSONObject(i);
                    addPhoto(mediaObj.getString("file"), mediaObj.getString("latitude"),
                            mediaObj.getString("longitude"), mediaObj.getString("comment"));
                }
                // getString throws when a key is missing, and the catch below stops the restore
                // there while keeping any photo rows already added.
                video = mediaFiles.getString("video");
                videoLat = mediaFiles.getString("videoLat");
                videoLong = mediaFiles.getString("videoLong");
                edtVideoRemark.setText(mediaFiles.getString("video_remark"));
                showVideo();
            } catch (Exception ex) {
                Log.w("saved media", ex.toString());
            }
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvTakePhoto:
                    // capture returns null when no camera app answers or the file cannot be made;
                    // that null makes onActivityResult ignore the result.
                    file_image = capture(MediaStore.ACTION_IMAGE_CAPTURE, JPEG_FILE_SUFFIX, REQUEST_CAMERA);
                    break;
                case R.id.tvTakeVideo:
                    file_video = capture(MediaStore.ACTION_VIDEO_CAPTURE, VIDEO_FILE_SUFFIX, REQUEST_VIDEO);
                    break;
                case R.id.tvSave:
                    saveData();
                    break;
            }
        }
    };

    /**
     * Starts the camera app, when there is one, to write into a new file shared through the
     * FileProvider (authority: package name + ".provider"). Returns that file, or null.
     */
    private File capture(String action, String suffix, int requestCode) {
        Intent captureIntent = new Intent(action);
        File file = null;
        // resolveActivity is null when no installed app handles the action, and then nothing is
        // started.
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            Uri uri = null;
            try {
                file = createMediaFile(suffix);
                uri = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider", file);
            } catch (Exception ex) {
                Log.w("media file", ex.toString());
                file = null;
            }
            if (file != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(captureIntent, requestCode);
            }
        }
        return file;
    }

    private File createMediaFile(String suffix) throws IOException {
        // The stamp only has one-second resolution; createTempFile inserts its own generated
        // digits between prefix and suffix, so two shots in the same second still get distinct
        // names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // A null album dir makes createTempFile use the default temporary-file directory instead.
        return File.createTempFile(timeStamp + "_", suffix, getAlbumDir());
    }

    /**
     * Returns null when external storage is not mounted, when the factory gives no directory, or
     * when the directory can neither be made nor found.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.app_name));
            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, hence the second
                // check.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null;
                    }
                }
            }
        }
        return storageDir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture is ignored, so no row or video is added.
        if (resultCode == RESULT_OK) {
            // The position is the device's when the shot comes back.
            mGPSTracker = new GPSTracker(mContext, this);
            if (requestCode == REQUEST_CAMERA && file_image != null) {
                // Concatenating with "" turns the double into text, for example 23.81 becomes
                // "23.81"; the comment starts empty.
                addPhoto(file_image.getAbsolutePath(), "" + mGPSTracker.getLatitude(),
                        "" + mGPSTracker.getLongitude(), "");
            } else if (requestCode == REQUEST_VIDEO && file_video != null) {
                // A new video replaces the previous path and position; only one is kept.
                video = file_video.getAbsolutePath();
                videoLat = "" + mGPSTracker.getLatitude();
                videoLong = "" + mGPSTracker.getLongitude();
                showVideo();
            }
        }
    }

    private void addPhoto(String path, String latitude, String longitude, String comment) {
        // Inflated with attachToRoot false so the row's views can be filled before addView.
        View row = getLayoutInflater().inflate(R.layout.row_upload_photo, llPhotos, false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes a 1000x750
        // thumbnail.
        options.inSampleSize = 4;
        ((ImageView) row.findViewById(R.id.imgPhoto)).setImageBitmap(BitmapFactory.decodeFile(path, options));
        ((TextView) row.findViewById(R.id.tvPhotoLatLon)).setText("Latitude: " + latitude + "    Longitude: " + longitude);
        EditText edtPhotoComment = (EditText) row.findViewById(R.id.edtPhotoComment);
        edtPhotoComment.setText(comment);
        llPhotos.addView(row);
        // Appended in the same call as the row, keeping index i shared by the row and all four
        // lists.
        imageFilePath.add(path);
        imagelatitude.add(latitude);
        imageLongitude.add(longitude);
        imageComment.add(edtPhotoComment);
    }

    private void showVideo() {
        if (!video.equals("")) {
            tvVideo.setText(new File(video).getName() + "    Latitude: " + videoLat + "    Longitude: " + videoLong);
        }
    }

    public void saveData() {
        // Saving with nothing added is refused with a message, and the screen stays open.
        if (imageFilePath.size() == 0 && video.equals("")) {
            AlertMessage.showMessage(mContext, "", "Please add a photo or a video");
            return;
        }
        try {
            JSONArray mainArray = new JSONArray();
            for (int i = 0; i < imageFilePath.size(); i++) {
                JSONObject mediaObj = new JSONObject();
                mediaObj.put("file", imageFilePath.get(i));
                mediaObj.put("latitude", imagelatitude.get(i));
                mediaObj.put("longitude", imageLongitude.get(i));
                // Comments are read from the live fields and trimmed, so edits made after the shot
                // are saved.
                mediaObj.put("comment", imageComment.get(i).getText().toString().trim());
                mainArray.put(mediaObj);
            }
            JSONObject mediaFiles = new JSONObject();
            mediaFiles.put("mainArray", mainArray);
            mediaFiles.put("video", video);
            mediaFiles.put("videoLat", videoLat);
            mediaFiles.put("videoLong", videoLong);
            mediaFiles.put("video_remark", edtVideoRemark.getText().toString().trim());
            // The whole JSON replaces the earlier entry under the same key, so photos restored in
            // initUI must be part of it to survive.
            cacheData(mediaFiles.toString());
            Intent i = new Intent();
            // The caller sees RESULT_OK with status 1 only after the cache write succeeded; a
            // failed write is logged and the screen stays open.
            i.putExtra("status", 1);
            setResult(RESULT_OK, i);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } catch (Exception ex) {
            Log.w("exception making json", ex.toString());
        }
    }

    public void cacheData(String text) throws IOException {
        // Example keys: schemeId "42" gives "media_file42"; schemeId "000" with componentID "5"
        // and roadCode "R7" gives "media_file5R7".
        if (schemeId.equals("000")) {
            CacheThis.writeObject(this, "media_file" + componentID + roadCode, text);
        } else {
            CacheThis.writeObject(this, "media_file" + schemeId, text);
        }
    }

    public String readCacheData() {
        String data = "";
        // Any exception, such as a missing entry, leaves the result as "".
        try {
            if (schemeId.equals("000")) {
                data = (String) CacheThis.readObject(this, "media_file" + componentID + roadCode);
            } else {
                data = (String) CacheThis.readObject(this, "media_file" + schemeId);
            }
        } catch (Exception ex) {

        }
        return data;
    }
}
