package com.brimebex.constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brimebex.activity.HomeActivity;
import com.brimebex.intenalDatabase.DatabaseHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

/**
 * Static helpers shared by every screen: preferences, network check, progress dialog, image
 * loading, dates, emoji transport encoding and logout.
 */
public class AppGlobal {

    public static final String PREFERENCES = "brimebex_preferences";
    /**
     * Format of message dates, as the server sends them and as they are sorted in the chat tables.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final float MILES_PER_KM = 0.621371f;
    private static final Pattern ESCAPED_SURROGATE = Pattern.compile("\\\\u(d[89a-f][0-9a-f]{2})", Pattern.CASE_INSENSITIVE);

    private static ProgressDialog progressDialog;

    /**
     * Error handler for the image pickers: a pick that fails is dropped and the screen stays as it
     * was, instead of RxJava's unhandled error ending the app.
     */
    public static final Consumer<Throwable> PICK_FAILED = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            throwable.printStackTrace();
        }
    };

    public static void setStringPreference(Context context, String value, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public static String getStringPreference(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showProgressDialog(Context context) {
        hideProgressDialog(context);
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideProgressDialog(Context context) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /**
     * Shows the thumbnail first and the full image once it has loaded.
     */
    public static void setImage(Context context, ImageView imageView, String thumb, String image) {
        try {
            Glide.with(context).load(image)
                    .thumbnail(Glide.with(context).load(thumb))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one image from a URL or a local file path; the progress bar goes when it is done.
     */
    public static void setImageSingle(Context context, ImageView imageView, String path, final ProgressBar progressBar) {
        if (path == null || path.trim().isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        };
        if (path.startsWith("/")) {
            Picasso.with(context).load(new File(path)).into(imageView, callback);
        } else {
            Picasso.with(context).load(path).into(imageView, callback);
        }
    }

    public static String dateToString(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * "2026-03-05 14:07:00" becomes "05 Mar, 02:07 PM"; text in another format is shown as it is.
     */
    public static String formateDates(String date) {
        try {
            Date parsed = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
            return new SimpleDateFormat("dd MMM, hh:mm a", Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * Writes each UTF-16 surrogate (emoji and other characters beyond the basic plane) as a
     * "\\uXXXX" escape, so the server only stores basic-plane text. decodeEmoji reverses it.
     */
    public static String encodeEmoji(String message) {
        StringBuilder builder = new StringBuilder();
        for (char c : message.toCharArray()) {
            if (Character.isSurrogate(c)) {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static String decodeEmoji(String message) {
        if (message == null) {
            return null;
        }
        Matcher matcher = ESCAPED_SURROGATE.matcher(message);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, String.valueOf((char) Integer.parseInt(matcher.group(1), 16)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Converts a distance that the server gives in kilometres into the unit chosen in settings
     * ("Miles" or kilometres), to one decimal.
     */
    public static float getCurrentVolumeFromServer(Context context, float distance) {
        if (getStringPreference(context, WsConstant.DISTANCE).equalsIgnoreCase("Miles")) {
            distance = distance * MILES_PER_KM;
        }
        return Math.round(distance * 10) / 10f;
    }

    /**
     * Ends the session: stored profile and token, cached chats and the signed-in screens go, and
     * the start screen opens.
     */
    public static void logoutApp(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
        new DatabaseHelper(context).deleteDatabse();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
