/*
 * Shows the paper cutting report for one inspection in a WebView and lets the user save it as a
 * PDF. On start it loads the report page with an API_KEY header, then calls verifyData, which asks
 * the server to convert the report and stores the returned PDF address in pdfURL. The download
 * button works only after that reply arrives. download then fetches pdfURL into a file with a
 * randomized name and offers to open it in a PDF viewer. The final-save button that would open
 * SendInspActivity is hidden on this screen.
 */
package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.BusyDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ViewPaperCuttingReportActivity extends BaseActivity {

    private Context mContext;
    private WebView webView;
    private LinearLayout tvSaveFinal, tvDownload;
    /**
     * pdfURL stays empty until verifyData gets a successful reply, and download checks for that.
     * inspectionId builds both request URLs and the file name.
     */
    private String inspectionId = "", schemetitle = "", pdfURL = "";
    BusyDialog mBusyDialog;

    String  fileName;
    private File pdfFile, downloadedFile;
    File root;

    String webUrl = null;
    File gpxfile = null;
    int i = 0;
    String strValue, strApiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_view_report, frameLayout);
        mContext = this;

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // A missing extra comes back as null, which would put the text "null" into the URLs and
        // the file name.
        inspectionId = getIntent().getStringExtra("inspectionId");
        schemetitle = getIntent().getStringExtra("schemetitle");
        initUI();
    }

    private void initUI() {
        titleText.setText("Report");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        tvSaveFinal = (LinearLayout) findViewById(R.id.tvSaveFinal);
        tvSaveFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewPaperCuttingReportActivity.this, SendInspActivity.class);
                intent.putExtra("inspectionId", inspectionId);
                intent.putExtra("schemetitle", schemetitle);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        // The listener is set, but the button is hidden at once, so this screen only views and
        // downloads; ViewReportActivity keeps the same button visible.
        tvSaveFinal.setVisibility(View.GONE);

        tvDownload = (LinearLayout) findViewById(R.id.tvDownload);
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // WebChromeClient is set so the page can use browser UI features such as JavaScript
        // dialogs.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The header travels only with this first page load; WebView does not add it to later
        // requests the page makes.
        extraHeaders.put("API_KEY", "YOUR_API_KEY");

        String url = "https://inspection-portal.example/api/papercutinglist/" + inspectionId;
        webView.loadUrl(APIHandler.serverUrl(url), extraHeaders);

        // The conversion request starts right after the page load begins, so a tap on download
        // before its reply finds pdfURL empty.
        verifyData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 300 with RESULT_OK closes this screen as well.
        if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    public void download(){
        // no PDF was made: the conversion failed and the user was told
        if (pdfURL.equals("")) {
            Toast.makeText(mContext, "Server not found", Toast.LENGTH_SHORT).show();
            return;
        }
        Random r = new Random();
        // nextInt(15) gives 0 to 14, so the suffix runs from 65 to 79. For inspection 12 and a
        // draw of 5, the name is "papercutting_12_70.pdf". With only fifteen values, repeated
        // downloads can get the same name.
        int randomSuffix = r.nextInt(80 - 65) + 65;

        fileName = "papercutting_" + inspectionId + "_" + randomSuffix + ".pdf";
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        // The callback receives the saved file's path in response. A null or empty path only
        // closes the busy dialog and shows nothing else.
        APIHandler.Instance().Downloadfilefromserver(pdfURL, fileName, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int requestCode, String response) {
                Log.w("response", "====" + response);
                mBusyDialog.dismis();

                if(response == null || response.equals("")){
                }else{
                    downloadedFile = new File(response);
                    showToViewPdf(mContext, "", "Want to open the PDF?", downloadedFile);
                }
            }
        });

    }

    /**
     * Builds a two-button dialog. The positive slot holds "Cancel" and the negative slot holds
     * "Open", so Open appears where the platform places the negative button.
     */
    public void showToViewPdf(Context context, String title, String message, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(message);

        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri path = Uri.fromFile(file);
                // The viewer is chosen by the "application/pdf" type. If no installed app handles
                // it, startActivity throws ActivityNotFoundException and a toast is shown instead.
                Intent objIntent = new Intent(Intent.ACTION_VIEW);
                objIntent.setDataAndType(path, "application/pdf");
                // setFlags replaces any existing flags on the intent, leaving only
                // FLAG_ACTIVITY_CLEAR_TOP.
                objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    context.startActivity(objIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Now PDF found", Toast.LENGTH_SHORT).show();
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * GETs the paper cutting conversion endpoint for this inspection. On success it only records
     * the "url" field in pdfURL. On failure it toasts the server's "message", and any parse error
     * toasts "Server not found".
     */
    public void verifyData() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> hashMap = new HashMap<>();
        final String url = "https://inspection-portal.example/api/pdfconvertpapercutting/" + inspectionId;
        try {
            APIHandler.Instance().GET(url, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int requestCode, String response) {
                    Log.w("response: --", response);
                    // The dialog is dismissed before parsing, so it closes whatever the reply
                    // holds.
                    mBusyDialog.dismis();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if (success == true) {
                            // Once this is set, download can proceed; nothing on screen changes
                            // when the PDF becomes ready.
                            pdfURL = jsonObject.getString("url");

                        } else {
                            final String msg = jsonObject.getString("message");
                            Log.w("false", "false");
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.w("exception-verify data: ", e.getMessage());
                        Toast.makeText(mContext, "Server not found", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
