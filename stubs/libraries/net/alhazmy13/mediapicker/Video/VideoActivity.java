/*
 * Stand-in for the alhazmy13 MediaPicker library (video part), which no registry serves: only
 * what the app calls.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Screen-less activity that offers the system camera and video pickers in one chooser, copies the
 * chosen video into the app's movies folder and returns its path.
 */
public class VideoActivity extends Activity {

    static final String EXTRA_EXTENSION = "video_extension";
    static final String EXTRA_DEBUG = "video_debug";
    private static final int REQUEST_VIDEO = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            Intent chooser = Intent.createChooser(gallery, "Select a video");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_VIDEO_CAPTURE)});
            startActivityForResult(chooser, REQUEST_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                        System.currentTimeMillis() + getIntent().getStringExtra(EXTRA_EXTENSION));
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                if (getIntent().getBooleanExtra(EXTRA_DEBUG, false)) {
                    Log.d("VideoPicker", "Video saved to " + file.getAbsolutePath());
                }
                ArrayList<String> paths = new ArrayList<>();
                paths.add(file.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
            } catch (Exception e) {
                Log.e("VideoPicker", "Video not saved: " + e);
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
