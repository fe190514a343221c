/*
 * Stand-in for the alhazmy13 MediaPicker library (video part), which no registry serves: only
 * what the app calls.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

/**
 * build() lets the user record or pick a video; the calling activity gets it in onActivityResult
 * with request code 53213, as an ArrayList of file paths under "EXTRA_VIDEO_PATH".
 */
public class VideoPicker {

    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode {
        CAMERA_AND_GALLERY
    }

    /**
     * DEFAULT: the app's own movies folder.
     */
    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        MP4(".mp4");

        final String value;

        Extension(String value) {
            this.value = value;
        }
    }

    public static class Builder {

        private final Activity activity;
        private Extension extension = Extension.MP4;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, VideoActivity.class)
                    .putExtra(VideoActivity.EXTRA_EXTENSION, extension.value)
                    .putExtra(VideoActivity.EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
