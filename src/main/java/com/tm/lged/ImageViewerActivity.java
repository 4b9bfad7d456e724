/*
 * Shows one image file with an editable comment and returns the user's choice to the calling
 * activity: delete it, or keep it with the edited comment. The path and the starting comment
 * arrive as intent extras. Both buttons end the screen with RESULT_OK, so the caller tells them
 * apart by the isDeleted extra.
 */
package com.tm.lged;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageViewerActivity extends AppCompatActivity {

    private ImageView imageView;
    private LinearLayout tvDelete, tvSave;
    private EditText edtComment;

    private String imagePath = "", imageComment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        imagePath = getIntent().getStringExtra("imagePath");
        imageComment = getIntent().getStringExtra("imageComment");
        initUI();
    }

    public void initUI(){

        Log.w("comment ", imageComment);

        imageView = (ImageView) findViewById(R.id.imageView);
        tvDelete = findViewById(R.id.tvDelete);
        tvSave = findViewById(R.id.tvSave);
        edtComment = findViewById(R.id.edtComment);

        edtComment.setText(""+imageComment);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isDeleted is returned here; the comment is not sent back.
                Intent data = new Intent();
                data.putExtra("isDeleted", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("isDeleted", false);
                // The comment is trimmed, so leading and trailing spaces are dropped.
                data.putExtra("comment", edtComment.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // decodeFile returns null for a path it cannot read or decode, which leaves the image view
        // empty.
        Bitmap myBitmap = BitmapFactory.decodeFile(""+imagePath);
        imageView.setImageBitmap(myBitmap);
    }

}
