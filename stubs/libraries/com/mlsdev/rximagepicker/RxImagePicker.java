/*
 * Stand-in for the rximagepicker library, which no registry serves: only what the app calls.
 */
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * requestImage starts HiddenActivity, which asks the system camera or picker for an image and
 * hands back its Uri; the returned Observable emits that Uri once, or completes empty on cancel.
 */
public class RxImagePicker {

    private static PublishSubject<Uri> pending;

    private final Context context;

    private RxImagePicker(Context context) {
        this.context = context;
    }

    public static RxImagePicker with(Context context) {
        return new RxImagePicker(context);
    }

    public Observable<Uri> requestImage(Sources source) {
        pending = PublishSubject.create();
        Intent intent = new Intent(context, HiddenActivity.class).putExtra(HiddenActivity.EXTRA_SOURCE, source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return pending;
    }

    static void onImagePicked(Uri uri) {
        if (pending != null) {
            if (uri != null) {
                pending.onNext(uri);
            }
            pending.onComplete();
            pending = null;
        }
    }
}
