/*
 * Builds and submits a paper-cutting report: it reads cached area, project and component JSON,
 * fills cascading division, district and upazila spinners plus project and component spinners,
 * collects camera photos with per-photo comments, and posts it all as one multipart request.
 * Control runs onCreate → initUI → readCacheData → doWithAllData → loadDivisionProject, then the
 * spinner listeners take over: each division or district choice rebuilds the spinner below it
 * through getRelatedList. The id strings hold both the current selection and, briefly, a saved
 * default waiting to be restored. The photo path and comment lists stay index-aligned from capture
 * through the viewer to submission.
 */
package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.tm.lged.adapters.AdapterCallback;
import com.tm.lged.adapters.ProductListGridAdapter;
import com.tm.lged.models.SpinnerComponentList;
import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerProjectList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlbumStorageDirFactory;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BaseAlbumDirFactory;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.ExpandableHeightGridView;
import com.tm.lged.utils.FroyoAlbumDirFactory;
import com.tm.lged.utils.LocationAccess;
import com.tm.lged.utils.PersistentUser;
import com.tm.lged.utils.ScalingUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperCuttingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener{
    private Context mContext;
    private Spinner spDivision, spDistrict, spUpazila, spProject, spCompo;
    /**
     * Current selections sent on submit, where an empty string goes out as "0". During start-up
     * they also carry saved defaults from PersistentUser until onItemSelected applies and clears
     * them.
     */
    private String divisionId = "", districtId = "", upazilaId = "", projectId = "", compoId = "";
    private String divisionName = "", districtName = "", upazilaName = "", projectName = "", compoName = "";
    /**
     * div mirrors divisionList item for item, with the placeholder first, so one spinner position
     * indexes both. dis and upa are replaced on each selection by getRelatedList and are read
     * alongside tempList and upazilaTempList instead.
     */
    private ArrayList<String> div = new ArrayList<>();
    private ArrayList<String> dis = new ArrayList<>();
    private ArrayList<String> upa = new ArrayList<>();
    private ArrayList<String> components = new ArrayList<>();
    /**
     * Full location lists after access filtering in doWithAllData. Districts and upazilas are
     * narrowed per parent only when a spinner is rebuilt.
     */
    private ArrayList<SpinnerList> divisionList = new ArrayList<>();
    private ArrayList<SpinnerList> districtList = new ArrayList<>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<>();
    /**
     * componentList and components are filled together in the same order, so a spCompo position
     * indexes both.
     */
    private ArrayList<SpinnerComponentList> componentList = new ArrayList<SpinnerComponentList>();
    /**
     * projectList and projects are filled in the same order, including the optional leading ALL
     * entry, so the project spinner position maps straight to a model.
     */
    private ArrayList<SpinnerProjectList> projectList=new ArrayList<>();
    private ArrayList<String> projects= new ArrayList<>();

    /**
     * onItemSelected indexes these with the spDistrict and spUpazila positions, so their entries
     * must stay in the same order as the strings in dis and upa. getRelatedList appends to them,
     * and callers clear them first.
     */
    private ArrayList<SpinnerList> tempList=new ArrayList<>();
    private ArrayList<SpinnerList> upazilaTempList=new ArrayList<>();
    TextView tvCompo;
    private TextView tvPreviiousReport;
    private EditText coments,edRoadCode;
    private ExpandableHeightGridView gridView;
    /**
     * Paths of compressed photos and their comments, kept parallel: every add and remove touches
     * both lists at the same index, and submission pairs file N with comment N.
     */
    private ArrayList<String> imageFilePath = new ArrayList<>();
    private ArrayList<String> imageComment= new ArrayList<>();
    private ArrayList<String>imagelatitude=new ArrayList<>();
    private ArrayList<String>imageLongitude=new ArrayList<>();
    private ProductListGridAdapter adapterGrid;
    private ImageView SelectedImageView;
    private TextView tvSubmit;
    private ImageView arrowCompo;
    /**
     * Destination of the camera capture, set in Camera before launch and read back in
     * onActivityResult for REQUEST_CAMERA.
     */
    private File file_image = null;
    private static String JPEG_FILE_PREFIX = "";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    /**
     * Request codes for startActivityForResult. The image viewer uses the literal 100 instead of a
     * field.
     */
    int REQUEST_CAMERA = 1000, SELECT_FILE = 1001;
    /**
     * Grid index of the image last opened in the viewer, used to apply the viewer's delete or
     * comment result when it returns.
     */
    private int clickPosition;
    BusyDialog mBusyDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into the container supplied by BaseActivity rather than
        // calling setContentView.
        getLayoutInflater().inflate(R.layout.activity_paper_cutting, frameLayout);
        mContext = this;
        // Colouring the status bar needs the system-bar-background flag and API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Chooses how the public album directory is resolved; getAlbumDir uses the result when
        // creating camera files.
        if (Build.VERSION.SDK_INT >= 8) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
        initUI();
    }

    private void initUI() {
        spDivision = (Spinner) findViewById(R.id.spDivision);
        spDistrict = (Spinner) findViewById(R.id.spDistrict);
        spUpazila = (Spinner) findViewById(R.id.spUpazila);
        spProject = (Spinner) findViewById(R.id.spProject);
        spCompo = (Spinner) findViewById(R.id.spCompo);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(listener);
        coments= (EditText) findViewById(R.id.coments);
        edRoadCode= (EditText) findViewById(R.id.edRoadCode);
        tvCompo = (TextView) findViewById(R.id.tvCompo);
        tvPreviiousReport = (TextView) findViewById(R.id.tvPreviiousReport);
        tvPreviiousReport.setOnClickListener(listener);
        arrowCompo = (ImageView) findViewById(R.id.arrowCompo);
        arrowCompo.setOnClickListener(listener);
        gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
        gridView.setExpanded(true);

        // Loads the area data cached under "area" and parses it into the spinner lists. Any
        // exception is swallowed, so a bad cache leaves the spinners empty without an alert.
        try {
            String tmpResponse = readCacheData();
            // readCacheData yields an empty string when nothing usable is cached; only other
            // values are parsed.
            if (tmpResponse != "" && !tmpResponse.equals(null)) {
                doWithAllData(tmpResponse);
            } else {
                AlertMessage.showMessage(mContext, "", "No network is connected ");
            }
            Log.w("response", tmpResponse);
        } catch (Exception e) {
        }
        // The component spinner has its own listener rather than the activity's. It reads
        // componentList by the same position as components and hides the tvCompo hint once a
        // component is chosen.
        spCompo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                compoId = componentList.get(position).getComponent_id();
                compoName = componentList.get(position).getComponent_name();
                tvCompo.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        titleText.setText("Paper Cutting");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The adapter shows imageFilePath and reports taps through mAdapterCallback, which opens
        // the viewer or the photo chooser. It is rebuilt each time the list changes.
        adapterGrid = new ProductListGridAdapter(mContext, R.layout.row_grid_layout, imageFilePath, mAdapterCallback);
        gridView.setAdapter(adapterGrid);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The arrow opens the component dropdown, the previous-report link opens the report
            // list, and submit is refused until at least one image has been added.
            switch (view.getId()) {
                case R.id.arrowCompo: {
                    setSpCompoClick();
                }
                break;
                case R.id.tvPreviiousReport:{
                    Intent intent = new Intent(PaperCuttingActivity.this, PaperCuttingListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                break;
                case R.id.tvSubmit: {

                    if (imageFilePath.size()==0){
                        AlertMessage.showMessage(mContext, "", "Please add image ");
                    }else {
                        multipartDataInfo();
                    }
                }
                break;
            }
        }
    };
    /**
     * Sends the form to the server as multipart data while a busy dialog shows. On a success flag
     * it opens the report list and finishes; otherwise it alerts so the user can retry with the
     * form intact.
     */
    public void multipartDataInfo() {
        mBusyDialog =new BusyDialog(mContext,true,"Loading");
        mBusyDialog.show();
        String url = "https://api.example/api/papercutingsavedata";
        final AsyncHttpPost post = new AsyncHttpPost(APIHandler.serverUrl(url));
        post.addHeader("enctype", "multipart/form-data");
        post.addHeader("API_KEY", "YOUR_API_KEY");

        MultipartFormDataBody body = new MultipartFormDataBody();
        body.addStringPart("user_id", "" + PersistentUser.getUserID(mContext));
        // An empty id means nothing was chosen or the placeholder was cleared; it is sent as "0".
        // A selected ALL entry sends the id stored on that entry.
        if (divisionId.equals("")){
            body.addStringPart("div", "0");
        }else {
            body.addStringPart("div", "" + divisionId);
        }
        if (districtId.equals("")){
            body.addStringPart("dis", "0");
        }else {
            body.addStringPart("dis", "" + districtId);
        }
        if (upazilaId.equals("")){
            body.addStringPart("upz", "0");
        }else {
            body.addStringPart("upz", "" + upazilaId);
        }

        if (projectId.equals("")) {
            body.addStringPart("project_id", "0");

        } else {
            body.addStringPart("project_id", "" + projectId);
        }
        if (compoId.equals("")) {
            body.addStringPart("component_id", "0");
        } else {
            body.addStringPart("component_id", "" + compoId);
        }
        // Concatenating with "" turns the EditText Editable into its plain text.
        body.addStringPart("comments", "" + coments.getText());
        body.addStringPart("roadCode", "" + edRoadCode.getText());
        // Parts are numbered from 1: with two photos the body gets file1, comment1, file2 and
        // comment2. imageComment must therefore be at least as long as imageFilePath.
        for (int i = 0; i <imageFilePath.size() ; i++) {
            body.addFilePart("file"+(i+1), new File(imageFilePath.get(i)));
            body.addStringPart("comment"+(i+1),imageComment.get(i));
        }

        post.setBody(body);
        // Alerts are posted through runOnUiThread because this callback can run off the main
        // thread.
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                Log.w("Result................", "are" + result);
                // The busy dialog is dismissed before parsing, so it closes whatever the outcome.
                // A null or non-JSON result throws and gets the same alert as a failure.
                mBusyDialog.dismis();
                try{
                    JSONObject object=new JSONObject(result);
                    // A missing "success" key throws and reaches the catch block, which shows the
                    // same alert as an explicit false.
                    boolean isSucess= object.getBoolean("success");
                    if (isSucess){
                        // On success the list screen gets the user id, and this activity finishes
                        // so Back does not return to a submitted form.
                        Intent intent = new Intent(PaperCuttingActivity.this,PaperCuttingListActivity.class);
                        intent.putExtra("useid",PersistentUser.getUserID(mContext));
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        finish();
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertMessage.showMessage(mContext, "Server Error", "Data not inserted. Try again ");
                            }
                        });

                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertMessage.showMessage(mContext, "Server Error", "Data not inserted. Try again ");
                        }
                    });
                }


            }
        });
    }

    /**
     * Offers the photo options in a dialog: Take Photo starts Camera and Cancel dismisses it.
     */
    private void selectSingleImage() {
        final CharSequence[] items = {"Take Photo", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Upload  Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Camera();
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * Launches the camera to write a full-size photo into a new file. If no app handles
     * ACTION_IMAGE_CAPTURE, nothing happens.
     */
    public void Camera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            Uri photoURI = null;
            try {
                file_image = createImageFile();
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared in the manifest or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext()
                                .getPackageName() + ".provider", file_image);
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if an image file is set
            if (file_image != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Builds a name from the current time, such as a prefix, 20240101_120000 and "_".
     * createTempFile then adds unique digits and ".jpg". If getAlbumDir returns null, Java's
     * createTempFile uses the default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(
                new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
                albumF);
        return imageF;
    }

    /**
     * Returns the app's album directory, creating it when needed. It returns null when external
     * storage is not mounted or the directory can neither be created nor found.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory
                    .getAlbumStorageDir(getString(R.string.app_name));
            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so exists()
                // separates that case from a real failure.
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
        // Only RESULT_OK is handled. A cancelled camera or viewer leaves both image lists
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                Uri uri = Uri.fromFile(file_image);
                // The captured file is re-encoded by compressImage into a new file, and that new
                // path is stored. An empty comment is added at the same index to keep the lists
                // aligned.
                imageFilePath.add("" + compressImage(file_image.getAbsolutePath()));
                Log.w("compressed", imageFilePath.get(imageFilePath.size() - 1));
                imageComment.add("");
                adapterGrid = new ProductListGridAdapter(mContext, R.layout.row_grid_layout, imageFilePath, mAdapterCallback);
                gridView.setAdapter(adapterGrid);

            } else if (requestCode == SELECT_FILE) {
                Uri selectedImageUri = data.getData();
                String selectedImagePath = getPath(selectedImageUri, PaperCuttingActivity.this);
                String decodeFile = decodeFile(selectedImagePath);
                SelectedImageView.setImageURI(selectedImageUri);
            } else if (requestCode == 100) {
                boolean isDeleted = data.getBooleanExtra("isDeleted", false);
                if (isDeleted) {
                    imageFilePath.remove(clickPosition);
                    imageComment.remove(clickPosition);
                    adapterGrid = new ProductListGridAdapter(mContext, R.layout.row_grid_layout, imageFilePath, mAdapterCallback);
                    gridView.setAdapter(adapterGrid);
                } else {
                    String comment = data.getStringExtra("comment");
                    if (!comment.equals("")) {
                        imageComment.set(clickPosition, comment);
                    }
                }
            }
        }
    }

    /**
     * Decodes the image through ScalingUtilities toward 200x200. If the decoded bitmap is at most
     * 800 on both sides, the original path is returned unchanged. Otherwise a 200x200-fit copy is
     * written as JPEG quality 100 to myTmpDir/tmp.jpg, overwriting the previous copy, and that
     * path is returned. A failure before the output path is set returns the input path.
     */
    private String decodeFile(String path) {

        String strMyImagePath = null;
        Bitmap scaledBitmap = null;

        try {
            // Part 1: Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, 200, 200,
                    ScalingUtilities.ScalingLogic.FIT);

            if (!(unscaledBitmap.getWidth() <= 800
                    && unscaledBitmap.getHeight() <= 800)) {
                // Part 2: Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(
                        unscaledBitmap, 200, 200,
                        ScalingUtilities.ScalingLogic.FIT);
            } else {
                unscaledBitmap.recycle();
                return path;
            }

            // Store to tmp file

            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/myTmpDir");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            String s = "tmp.jpg";

            File f = new File(mFolder.getAbsolutePath(), s);

            strMyImagePath = f.getAbsolutePath();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            scaledBitmap.recycle();
        } catch (Throwable e) {
        }

        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;

    }
    /**
     * Resolves a content URI to a file path by querying its DATA column and reading the first row.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Re-encodes the photo at filePath to fit within 612 wide by 816 tall, applies the EXIF
     * rotation and writes a quality-80 JPEG to a new file from getFilename. It returns that file's
     * path.
     */
    public String compressImage(String filePath) {

        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // With bounds-only decoding, outWidth and outHeight give the original size and bmp stays
        // null.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        // Compares the image's width-to-height ratio with the box's 0.75 to decide which side
        // limits the resize.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            // The blank target bitmap at the exact computed size, onto which the decoded image is
            // drawn scaled.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, options.outWidth and outHeight describe the sampled bitmap, so
        // these ratios map it exactly onto the target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the canvas centre, with the bitmap drawn centred on that point, makes the
        // scaled image fill the canvas from edge to edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly


        Bitmap rotatedBitmap=scaledBitmap;

        try {
            ExifInterface exif;
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // EXIF orientation values 6, 3 and 8 map to 90, 180 and 270 degree rotations. Any
            // other value leaves the matrix as identity, so createBitmap returns an unrotated
            // copy.
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        // Each call gets a fresh millisecond-named file, so earlier compressed photos are not
        // overwritten. The name is returned even when writing fails.
        String filename = getFilename();
        try {
            out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return filename;

    }

    /**
     * Picks a decode sample size no larger than the smaller of the rounded height and width
     * ratios. It then raises the size until the sampled pixel count is at most twice the requested
     * count. Example: 4000x3000 toward 612x459 gives round(6.54) = 7 for both ratios;
     * 12,000,000/49 = 244,898 is under the cap of 561,816, so it returns 7. When the image already
     * fits, it returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        if (height > reqHeight || width > reqWidth) {

            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;


        }
        final float totalPixels = width * height;

        // The integer product stays small for the box sizes used here, at most 612*816*2.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Builds a path under MyFolder/Images on external storage, creating the folders if absent,
     * with the current time in milliseconds as the file name.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uri = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        return uri;

    }
    /**
     * Grid taps on an existing image open the viewer with its path and comment, remembering the
     * index for onActivityResult. Any position at or past the end of imageFilePath opens the photo
     * chooser instead.
     */
    public AdapterCallback mAdapterCallback = new AdapterCallback() {
        @Override
        public void onMethodCallback(int postion, int id) {
            if (postion < imageFilePath.size()) {
                clickPosition = postion;
                final Intent intent = new Intent(PaperCuttingActivity.this, ImageViewerActivity.class);
                intent.putExtra("imagePath", imageFilePath.get(postion));
                intent.putExtra("imageComment", imageComment.get(postion));
                startActivityForResult(intent, 100);
            } else {
                selectSingleImage();
            }
        }
    };
    /**
     * Reads the object cached under "area". Any failure, including a cached value that is not a
     * String, yields an empty string.
     */
    public String readCacheData() {
        String tmpResponse;
        try {
            tmpResponse = (String) CacheThis.readObject(this, "area");
        } catch (Exception e) {
            tmpResponse = "";
        }
        return tmpResponse;
    }

    /**
     * Parses the cached JSON into the location, project and component lists, then sets up the
     * division and project spinners. A missing key or bad field throws, gets logged and stops
     * parsing, leaving any lists filled so far as they are.
     */
    public void doWithAllData(String data) {
        try {
            JSONObject dataObj = new JSONObject(data);
            JSONArray compoList = dataObj.getJSONArray("component_list");
            JSONArray divList = dataObj.getJSONArray("division");
            JSONArray disList = dataObj.getJSONArray("district");
            JSONArray upaList = dataObj.getJSONArray("upazila");
           JSONArray projectList = dataObj.getJSONArray("project_list");
            // An ALL project with id "0" is put first only when there are more than one project. A
            // single project is therefore selected directly.
            SpinnerProjectList allProject=new SpinnerProjectList();
            allProject.setId("0");
            allProject.setProject_title("ALL");
            allProject.setCode_part1("ALL");
            allProject.setName("ALL");
            if (projectList.length()>1){
                this.projectList.add(allProject);
                projects.add("ALL");
            }
            // Division position 0 is a placeholder with id "0", so the division spinner starts
            // with nothing chosen.
            SpinnerList divItem = new SpinnerList();
            divItem.setEngName("Please Select Division");
            divItem.setBanName("");
            divItem.setBbsCode("0");
            divItem.setId("0");
            divisionList.add(divItem);
            div.add("Please Select Division");

            for (int i = 0; i < divList.length(); i++) {
                JSONObject dataO = divList.getJSONObject(i);
                SpinnerList item = new SpinnerList();
                item.setId("" + dataO.getInt("id"));
                item.setEngName(dataO.getString("eng_name"));
                item.setBanName(dataO.getString("ban_name"));
                item.setBbsCode(dataO.getString("bbscode"));
                // Users with access to all areas get every division. Others get only divisions
                // whose id passes LocationAccess. Districts and upazilas below are filtered the
                // same way by their own ids.
                if (LocationAccess.hasAccessAll(mContext)) {
                    divisionList.add(item);
                    div.add(dataO.getString("eng_name"));
                } else if (LocationAccess.isDivisionAccessed(mContext, "" + dataO.getInt("id"))) {
                    divisionList.add(item);
                    div.add(dataO.getString("eng_name"));
                }
            }
            for (int i = 0; i < disList.length(); i++) {
                JSONObject dataO = disList.getJSONObject(i);
                SpinnerList item = new SpinnerList();
                item.setId("" + dataO.getInt("id"));
                item.setEngName(dataO.getString("eng_name"));
                item.setBanName(dataO.getString("ban_name"));
                item.setBbsCode(dataO.getString("bbscode"));
                if (LocationAccess.hasAccessAll(mContext)) {
                    districtList.add(item);
                    dis.add(dataO.getString("eng_name"));
                } else if (LocationAccess.isDistrictAccessed(mContext, "" + dataO.getInt("id"))) {
                    districtList.add(item);
                    dis.add(dataO.getString("eng_name"));
                }
            }
            for (int i = 0; i < upaList.length(); i++) {
                JSONObject dataO = upaList.getJSONObject(i);
                SpinnerList item = new SpinnerList();
                item.setId("" + dataO.getInt("id"));
                item.setEngName(dataO.getString("eng_name"));
                item.setBanName(dataO.getString("ban_name"));
                item.setBbsCode(dataO.getString("bbscode"));
                if (LocationAccess.hasAccessAll(mContext)) {
                    upazilaList.add(item);
                    upa.add(dataO.getString("eng_name"));
                } else if (LocationAccess.isUpazilaAccessed(mContext, "" + dataO.getInt("id"))) {
                    Log.w("upazila mached", "done");
                    upazilaList.add(item);
                    upa.add(dataO.getString("eng_name"));
                }
            }
            // Projects are not filtered by access.
            for (int i = 0; i < projectList.length(); i++) {
                JSONObject dataO = projectList.getJSONObject(i);
                SpinnerProjectList item = new SpinnerProjectList();
                item.setId("" + dataO.getInt("id"));
                item.setProject_title(dataO.getString("project_title"));
                item.setCode_part1(dataO.getString("code_part1"));
                item.setName(dataO.getString("name"));
                    this.projectList.add(item);
                    projects.add(dataO.getString("project_title"));

            }
            Log.w("working " + districtList.size(), "done");
            // loadDivisionProject uses only the division and project lists, so the component list
            // can be filled after it is scheduled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {loadDivisionProject();
                }
            });
            for (int i = 0; i < compoList.length(); i++) {
                JSONObject dataO = compoList.getJSONObject(i);
                SpinnerComponentList item = new SpinnerComponentList();
                item.setComponent_id("" + dataO.getInt("id"));
                item.setComponent_name(dataO.getString("name"));
                componentList.add(item);
                components.add(dataO.getString("name"));
            }
            Log.w("working " + districtList.size(), "done");
        } catch (Exception e) {
            Log.w("exception-verify data: ", e.getMessage());
        }
    }
    /**
     * Restores the saved search defaults into the id fields and binds the division and project
     * spinners. divisionId and projectId are cleared after their selection is applied. districtId
     * and upazilaId stay set so the cascading onItemSelected calls can select them once their
     * spinners are rebuilt.
     */
    public void loadDivisionProject() {
        divisionId = PersistentUser.getDefaultSearchValue(mContext, "divId");
        districtId = PersistentUser.getDefaultSearchValue(mContext, "disId");
        upazilaId = PersistentUser.getDefaultSearchValue(mContext, "upaId");
        projectId = PersistentUser.getDefaultSearchValue(mContext, "proId");
        ArrayAdapter<String> divItem = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
        divItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(divItem);
        spDivision.setOnItemSelectedListener(this);
        if (!divisionId.equals("")) {
            // getLocationPosition returns 0 when the saved id is missing, which selects the
            // placeholder.
            int lPosition = getLocationPosition(divisionList, divisionId);
            spDivision.setSelection(lPosition);
            divisionId = "";
        }
        ArrayAdapter<String> projectItem = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, projects);
        projectItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProject.setAdapter(projectItem);
        spProject.setOnItemSelectedListener(this);
        if (!projectId.equals("")) {
            // When the saved project id is not found, position 0 is selected, which is ALL if it
            // was added and the first project otherwise.
            int lPosition = getProjectPosition(projectList, projectId);
            spProject.setSelection(lPosition);
            projectId = "";
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections cascade: a division rebuilds the district spinner, and a district rebuilds
        // the upazila spinner. Each rebuild fires this method again for the new spinner's
        // selection.
        switch (parent.getId()) {
            case R.id.spDivision: {
            // The placeholder row is shown in gray.
            if (spDivision.getSelectedItem().toString() != "Please Select Division") {

            } else {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
            }
            // Both child lists are cleared before getRelatedList appends to them. Otherwise
            // entries from the previous division would stay and shift the spinner positions.
            tempList.clear();
            dis.clear();
            upazilaTempList.clear();
            upa.clear();
            divisionId = divisionList.get(position).getId();
            // Type 1 asks getRelatedList for districts whose bbsCode equals the selected
            // division's id.
            dis = getRelatedList(districtList, divisionId, 1);
            ArrayAdapter<String> disItem = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dis);
            disItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spDistrict.setAdapter(disItem);
            spDistrict.setOnItemSelectedListener(this);
            // A pending saved district is selected once and then cleared. With none pending,
            // upazilaId is also cleared so an old upazila is not restored under a new district.
            if (!districtId.equals("")) {
                int lPosition = getLocationPosition(tempList, districtId);
                spDistrict.setSelection(lPosition);
                districtId = "";
            } else {
                districtId = "";
                upazilaId = "";
            }
        }
        break;
            case R.id.spDistrict: {
            if (spDistrict.getSelectedItem().toString() != "Please Select District") {

            } else {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
            }
            upazilaTempList.clear();
            upa.clear();
            // The district id comes from tempList at the spinner position. Example: with tempList
            // [placeholder, ALL, d1, d2], position 2 gives d1's id.
            districtId = tempList.get(position).getId();
            upa = getRelatedList(upazilaList, districtId, 2);
            ArrayAdapter<String> upaItem = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, upa);
            upaItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spUpazila.setAdapter(upaItem);
            spUpazila.setOnItemSelectedListener(this);
            // A pending saved upazila is selected once and then cleared, so later district changes
            // start with nothing chosen.
            if (!upazilaId.equals("")) {
                int lPosition = getLocationPosition(upazilaTempList, upazilaId);
                spUpazila.setSelection(lPosition);
                upazilaId = "";
            } else {
                upazilaId = "";
            }
        }
        break;
            case R.id.spProject: {
            projectId = "";
            // Position 0 gives "0" when the ALL project was added at the front of the list.
            projectId = projectList.get(position).getId();
        }
        break;
            case R.id.spUpazila: {
            if (spUpazila.getSelectedItem().toString() != "Please Select Upazila") {

            } else {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
            }
            // The upazila id comes from upazilaTempList at the spinner position, which follows the
            // entries in upa.
            upazilaId = upazilaTempList.get(position).getId();
        }
        break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * The component adapter is bound only when the arrow is tapped. performClick then opens the
     * dropdown, and spCompo's own listener records the choice.
     */
    public void setSpCompoClick() {
        ArrayAdapter<String> compoItem = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, components);
        compoItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCompo.setAdapter(compoItem);
        spCompo.performClick();
    }
    /**
     * Linear scan for an id. The last match wins, and 0, the placeholder row, is returned when
     * nothing matches.
     */
    public int getLocationPosition(ArrayList<SpinnerList> searchItem, String val) {
        int position = 0;
        for (int i = 0; i < searchItem.size(); i++) {
            SpinnerList item = searchItem.get(i);
            if (item.getId().equals(val)) {
                position = i;
            }
        }

        return position;
    }
    /**
     * Same scan over projects; 0 is returned when the id is absent.
     */
    public int getProjectPosition(ArrayList<SpinnerProjectList> searchItem, String val) {
        int position = 0;
        for (int i = 0; i < searchItem.size(); i++) {
            SpinnerProjectList item = searchItem.get(i);
            if (item.getId().equals(val)) {
                position = i;
            }
        }

        return position;
    }
    /**
     * Builds the display strings for a child spinner: type 1 builds districts and type 2 builds
     * upazilas. As a side effect, it appends the matching models to tempList or upazilaTempList. A
     * placeholder with id "0" is appended to both temp lists on every call.
     */
    public ArrayList<String> getRelatedList(ArrayList<SpinnerList> searchItem, String pCode, int val) {
        ArrayList<String> itemList = new ArrayList<>();
        SpinnerList selectDistrict=new SpinnerList();
        selectDistrict.setEngName("Please Select District");
        selectDistrict.setBbsCode("0");
        selectDistrict.setId("0");
        tempList.add(selectDistrict);
        SpinnerList selectUpazila=new SpinnerList();
        selectUpazila.setEngName("Please Select Upazila");
        selectUpazila.setBbsCode("0");
        selectUpazila.setId("0");
        upazilaTempList.add(selectUpazila);
        // The ALL model gets id "1" when a real division is selected. Whether ALL appears depends
        // on the size of the whole searchItem list, not on how many items match.
        SpinnerList selectAll= new SpinnerList();
        if (spDivision.getSelectedItem().toString() != "Please Select Division") {
            selectAll.setEngName("ALL");
            selectAll.setBbsCode("1");
            selectAll.setId("1");
        }
        if (val==1){
            if (searchItem.size()>1){
                tempList.add(selectAll);
            }
        }else if (val==2){
            if (searchItem.size()>1){
                upazilaTempList.add(selectAll);
            }
        }
        if (val==1){
            itemList.add("Please Select District");
        }
        if (val==2){
            itemList.add("Please Select Upazila");
        }

        // Example: with a division selected and 10 districts, 3 of which match, the list becomes
        // [Please Select District, ALL, d1, d2, d3].
        if (searchItem.size()>1) {
            if (spDivision.getSelectedItem().toString() != "Please Select Division") {
                itemList.add("ALL");
            }
        }
        for (int i = 0; i < searchItem.size(); i++) {
            SpinnerList item = searchItem.get(i);
            // Children are matched by comparing their bbsCode field with the parent id passed in
            // as pCode.
            if (item.getBbsCode().equals(pCode)) {
                itemList.add(item.getEngName());
                if (val==1){
                    tempList.add(item);
                }else if (val==2){
                    upazilaTempList.add(item);
                }

            }
        }

        return itemList;
    }
}
