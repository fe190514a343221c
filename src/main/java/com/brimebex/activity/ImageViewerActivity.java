/*
 * Shows one image, taken from the "imagePath" Intent extra, which AppGlobal.setImageSingle loads
 * into the view together with a progress bar. A back icon runs the normal back action.
 */
package com.brimebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brimebex.R;
import com.brimebex.constants.AppGlobal;

public class ImageViewerActivity extends BaseActivity {


    ImageView imOne , imBack ;
    ProgressBar pDialog ;

    String mediaString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        Intent intent = getIntent();
        if (intent != null) {
            mediaString = intent.getStringExtra("imagePath");
        }

        init();

    }

    /**
     * Defind the views, image loading and click event
     */
    private void init() {
        imOne = findViewById(R.id.image_ImageViewer_DP);
        imBack = findViewById(R.id.image_ImageViewer_Back);
        pDialog = findViewById(R.id.progress_ImageViewer);

        // mediaString is passed exactly as received, so it is null when the launching Intent
        // carried no "imagePath" extra.
        AppGlobal.setImageSingle(this,imOne,mediaString,pDialog);

        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
