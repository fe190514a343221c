/*
 * Stand-in for the rximagepicker library, which no registry serves: only what the app calls.
 */
package com.mlsdev.rximagepicker;

/**
 * Where RxImagePicker takes the image from.
 */
public enum Sources {
    CAMERA, GALLERY
}
