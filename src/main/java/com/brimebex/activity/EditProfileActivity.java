/*
 * Lets a signed-in user edit their gender, date of birth, about text and up to five profile
 * photos, then sends everything in one multipart request. At start, saved profile values are read
 * from string preferences into the views. Saved photo links are split into two parallel arrays,
 * images and thumbs, indexed by slot zero to four. Tapping a slot records which slot is active,
 * and a later camera or gallery pick stores a File for that slot and previews it. On save, picked
 * files go up as a part array and the links left in the arrays go up as comma-joined text; a
 * successful reply overwrites the stored preferences and closes the screen.
 */
package com.brimebex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.RegisterResponse;
import com.brimebex.webservice.RestClientToken;
import com.mlsdev.rximagepicker.RxImageConverters;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the date picker listener so that onDateSet receives the chosen birth date; the picker
 * opens when the date-of-birth text is tapped.
 */
public class EditProfileActivity extends BaseSecondActivity implements DatePickerDialog.OnDateSetListener{

    ImageView imBack, imSave, imOne, imTwo, imThree, imFour, imFive,imDeleteOne, imDeleteTwo, imDeleteThree, imDeleteFour, imDeleteFive;
    LinearLayout lvGender;
    TextView tvDOB, tvGender;
    EditText edAbout;

    /**
     * stDOB and stGender mirror the last picked values, but the save request reads the two text
     * views, not these fields.
     */
    String stDOB = "", stGender = "";

    /**
     * Files picked for slots one to five. Null means no new picture for that slot, and
     * doCreateTicket uploads a slot's file only when it is non-null and exists on disk.
     */
    File stOne, stTwo, stThree, stFour, stFive;

    /**
     * Slot name, "one" to "five", set by that slot's click listener before the picker dialog
     * opens; the asynchronous pick callbacks read it to decide which slot gets the file.
     */
    String stImageClick;

    /**
     * The most recently picked file, which is then copied into the slot field chosen by
     * stImageClick.
     */
    File finalFile;

    /**
     * Saved links per slot, kept in step with thumbs by index. An empty string marks a slot with
     * no saved link, and such entries are skipped when the array is joined for upload.
     */
    String[] images = new String[5];
    String[] thumbs = new String[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // init must run after setContentView because it looks up the views it fills, and
        // setClickEvent then binds listeners on those same views.
        init();
        setClickEvent();
    }

    private void init() {
        imBack  = findViewById(R.id.image_EditProfile_Back);
        imSave  = findViewById(R.id.image_EditProfile_Save);
        lvGender = findViewById(R.id.linear_EditProfile_Gender);
        tvDOB = findViewById(R.id.tv_EditProfile_DOB);
        tvGender = findViewById(R.id.tv_EditProfile_Gender);
        edAbout = findViewById(R.id.ed_EditProfile_AboutUs);

        // Saved values prefill the fields, so saving without edits resends the same gender, date
        // and about text.
        tvDOB.setText(AppGlobal.getStringPreference(EditProfileActivity.this, "user_dob"));
        tvGender.setText(AppGlobal.getStringPreference(EditProfileActivity.this, "user_gender"));
        edAbout.setText(AppGlobal.getStringPreference(EditProfileActivity.this, "user_about"));

        imOne = findViewById(R.id.image_EditProfile_One);
        imTwo = findViewById(R.id.image_EditProfile_Two);
        imThree = findViewById(R.id.image_EditProfile_Three);
        imFour = findViewById(R.id.image_EditProfile_Four);
        imFive = findViewById(R.id.image_EditProfile_Five);
        imDeleteOne = findViewById(R.id.image_EditProfile_Delete_One);
        imDeleteTwo = findViewById(R.id.image_EditProfile_Delete_Two);
        imDeleteThree = findViewById(R.id.image_EditProfile_Delete_Three);
        imDeleteFour = findViewById(R.id.image_EditProfile_Delete_Four);
        imDeleteFive = findViewById(R.id.image_EditProfile_Delete_Five);

        // Both arrays are filled with empty strings first, so getImagesMain never meets a null
        // entry when no links are saved.
        for(int i = 0; i < 5; i++)
        {
            images[i] = "";
            thumbs[i] = "";
        }

        // A saved list is stored as links each followed by a comma, for example "a,b,". Only that
        // trailing comma marks a list worth parsing.
        if(AppGlobal.getStringPreference(EditProfileActivity.this, "user_image").endsWith(","))
        {
            // These calls replace the five-slot arrays with arrays as long as the saved lists. For
            // example, "a,b," gives two entries, so only slots one and two are filled and shown
            // with a delete icon.
            images = getAllImageLink();
            thumbs = getAllThumbs();

            // Entries beyond index 4 match no branch and are not shown.
            for(int i = 0; i < images.length; i++)
            {
                if(i == 0)
                {
                    loadImages(imOne, images[i]);
                    imDeleteOne.setVisibility(View.VISIBLE);
                }
                else if(i == 1)
                {
                    loadImages(imTwo, images[i]);
                    imDeleteTwo.setVisibility(View.VISIBLE);
                }
                else if(i == 2)
                {
                    loadImages(imThree, images[i]);
                    imDeleteThree.setVisibility(View.VISIBLE);
                }
                else if(i == 3)
                {
                    loadImages(imFour, images[i]);
                    imDeleteFour.setVisibility(View.VISIBLE);
                }
                else if(i == 4)
                {
                    loadImages(imFive, images[i]);
                    imDeleteFive.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Drops the final character and splits on commas, so "x,y," becomes "x,y" and then {"x","y"}.
     * It relies on the caller's trailing-comma check, so the string has at least one character.
     */
    public String[] getAllImageLink() {

        int length = AppGlobal.getStringPreference(EditProfileActivity.this, "user_image").length();
        return AppGlobal.getStringPreference(EditProfileActivity.this, "user_image").substring(0, length-1).split(",");
    }

    /**
     * Performs the same trim-and-split as getAllImageLink, on the saved thumbnail list. This list
     * is not checked for a trailing comma, so its last character is removed whatever it is.
     */
    public String[] getAllThumbs() {

        int length = AppGlobal.getStringPreference(EditProfileActivity.this, "user_thumb").length();
        return AppGlobal.getStringPreference(EditProfileActivity.this, "user_thumb").substring(0, length-1).split(",");
    }
    /**
     * Loads the link with Glide as a bitmap and caches both the source and the resized result on
     * disk.
     */
    private void loadImages(ImageView imDP, String originalString) {

        Glide.with(this).load(originalString)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imDP);
    }

    /**
     * Wires every control. A slot tap only sets stImageClick and opens the source dialog; the
     * picked file arrives later through the picker callbacks.
     */
    private void setClickEvent() {

        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save sends the trimmed about text with call type "1"; gender and date are read
                // from their text views inside doCreateTicket.
                doCreateTicket(edAbout.getText().toString().trim(), "1");
            }
        });

        lvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogGender();
            }
        });
        tvDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date, not on the saved birth date.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        EditProfileActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        imOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stImageClick must be set before dialogForSelect, because the asynchronous pick
                // callback reads it to choose the slot.
                stImageClick = "one";
                dialogForSelect();
            }
        });

        imTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stImageClick = "two";
                dialogForSelect();
            }
        });
        imThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stImageClick = "three";
                dialogForSelect();
            }
        });
        imFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stImageClick = "four";
                dialogForSelect();
            }
        });
        imFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stImageClick = "five";
                dialogForSelect();
            }
        });

        // Emptying both lists and the slot's file drops this slot from what is sent on save.
        imDeleteOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images[0] = "";
                thumbs[0] = "";
                stOne = null;
                imOne.setImageDrawable(null);
                imDeleteOne.setVisibility(View.GONE);
            }
        });
        imDeleteTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images[1] = "";
                thumbs[1] = "";
                stTwo = null;
                imTwo.setImageDrawable(null);
                imDeleteTwo.setVisibility(View.GONE);
            }
        });
        imDeleteThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images[2] = "";
                thumbs[2] = "";
                stThree = null;
                imThree.setImageDrawable(null);
                imDeleteThree.setVisibility(View.GONE);
            }
        });
        imDeleteFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images[3] = "";
                thumbs[3] = "";
                stFour = null;
                imFour.setImageDrawable(null);
                imDeleteFour.setVisibility(View.GONE);
            }
        });
        imDeleteFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images[4] = "";
                thumbs[4] = "";
                stFive = null;
                imFive.setImageDrawable(null);
                imDeleteFive.setVisibility(View.GONE);
            }
        });
    }

    private MultipartBody.Part prepareFilePart(String partName, File file) {

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }
    /**
     * Wraps a plain string as a text/plain body so it can travel in the multipart request next to
     * the files.
     */
    private RequestBody getRePart(String st) {

        return RequestBody.create(MediaType.parse("text/plain"), st);
    }
    /**
     * Joins the non-empty entries, each followed by a comma, in the same format that init parses.
     * For example, {"a","","c"} gives "a,c,", and all-empty input gives an empty string.
     */
    public String getImagesMain(String[] images) {

        String st = "";
        for(int i = 0; i < images.length; i++)
        {
            if(!images[i].equalsIgnoreCase(""))
            {
                st += images[i] + ",";
            }
        }
        return st;
    }
    /**
     * A file picked into slot i replaces the link stored there, if the slot had one.
     */
    private void replaceLink(int i) {
        // The bound checks are needed because init may shrink the arrays to the saved link count,
        // so index i can lie past the end.
        if(i < images.length) {
            images[i] = "";
        }
        if(i < thumbs.length) {
            thumbs[i] = "";
        }
    }
    /**
     * Checks the network first and shows a toast when offline; otherwise it shows the progress
     * dialog, which each callback hides. It changes images and thumbs before sending, so links
     * replaced by new files are already gone from the arrays even if the request then fails.
     */
    public void doCreateTicket(String abousYou, String callType) {

        if(AppGlobal.isNetwork(this)) {

            AppGlobal.showProgressDialog(EditProfileActivity.this);

            List<MultipartBody.Part> parts = new ArrayList<>();

            // Parts are all named "user_profile[]" so they arrive as one array, added in slot
            // order one to five. Slots without a picked file add nothing; a picked file replaces
            // the slot's old link.
            if(stOne != null && stOne.exists()) {
                replaceLink(0);
                parts.add(prepareFilePart("user_profile[]", stOne));
            }
            if(stTwo != null && stTwo.exists()) {
                replaceLink(1);
                parts.add(prepareFilePart("user_profile[]", stTwo));
            }
            if(stThree != null && stThree.exists()) {
                replaceLink(2);
                parts.add(prepareFilePart("user_profile[]", stThree));
            }
            if(stFour != null && stFour.exists()) {
                replaceLink(3);
                parts.add(prepareFilePart("user_profile[]", stFour));
            }
            if(stFive != null && stFive.exists()) {
                replaceLink(4);
                parts.add(prepareFilePart("user_profile[]", stFive));
            }

            // Existing links travel separately from new files.
            new RestClientToken(this).getInstance().get().editUser(getRePart(AppGlobal.getStringPreference(EditProfileActivity.this, "user_id")), getRePart(AppGlobal.getStringPreference(EditProfileActivity.this, "user_name")),
                    getRePart(tvGender.getText().toString().trim()), getRePart(tvDOB.getText().toString().trim()), getRePart(abousYou), getRePart(callType), getRePart(getImagesMain(images)), getRePart(getImagesMain(thumbs)), parts).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {

                    // The dialog is hidden first so that it closes on every path below, including
                    // the caught exception.
                    AppGlobal.hideProgressDialog(EditProfileActivity.this);

                    try

                    {
                        if(response.body() != null)
                        {
                            // On success, every field from the reply overwrites the stored
                            // preferences before the screen closes. This includes the new
                            // user_image and user_thumb lists that init parses next time.
                            if(response.body().getResult())
                            {
                                RegisterResponse.ResultData res = response.body().getResultData();
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserId(), "user_id");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserName(), "user_name");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserEmail(), "user_email");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserGender(), "user_gender");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserDob(), "user_dob");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserAbout(), "user_about");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserImage(), "user_image");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserThumb(), "user_thumb");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserLatitude(), "user_latitude");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserLongitude(), "user_longitude");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserCity(), "user_city");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserState(), "user_state");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserCountry(), "user_country");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserPreferedGender(), "user_prefered_gender");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserPreferedMaxDistance(), "user_prefered_max_distance");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserPreferedMinAge(), "user_prefered_min_age");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserPreferedMaxAge(), "user_prefered_max_age");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserPreferedLocation(), "user_prefered_location");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserType(), "user_type");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserIsactive(), "user_isactive");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserDeviceToken(), "user_device_token");
                                AppGlobal.setStringPreference(EditProfileActivity.this, res.getUserDeviceType(), "user_device_type");
                                finish();
                                Toast.makeText(EditProfileActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Response code 3 logs the user out; any other failure shows the
                                // server's message.
                                if(response.body().getResponseCode().intValue() == 3)
                                {
                                    AppGlobal.logoutApp(EditProfileActivity.this);
                                }
                                else
                                {
                                    Toast.makeText(EditProfileActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else
                        {
                            // A missing body, as Retrofit gives for a non-success HTTP status, is
                            // reported with the timeout message.
                            Toast.makeText(EditProfileActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                        // Parse or preference errors are only logged; the progress dialog is
                        // already hidden at this point.
                        e.printStackTrace();
                        Log.e("FCUK", "Error Response : " + e.toString());
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {

                    // Network or conversion failures land here; the dialog is hidden and the
                    // timeout message is shown.
                    try {
                        Log.e("FCUK", "Error Failure : " + t.toString());
                        AppGlobal.hideProgressDialog(EditProfileActivity.this);
                        Toast.makeText(EditProfileActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers gallery or camera. Each button dismisses the dialog before starting its picker, which
     * delivers its result asynchronously.
     */
    private void dialogForSelect() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditProfileActivity.this);
        alertDialog.setTitle("FCUK");
        alertDialog.setMessage("Please select any one");
        alertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gallery();
                    }
                });
        alertDialog.setNegativeButton("Take a Photo",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takeAPick();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }
    private void takeAPick() {

        // Camera path: the returned content URI is turned into a file path through the media
        // store. Picker errors go to the shared AppGlobal.PICK_FAILED handler.
        RxImagePicker.with(this).requestImage(Sources.CAMERA).subscribe(new Consumer<Uri>() {
            @Override
            public void accept(@NonNull Uri uri) throws Exception {

                // The URI is resolved to its media store DATA path, and the preview below loads
                // from that path.
                finalFile = new File(getRealPathFromURI(uri));
                // Slot assignment and preview run on the UI thread, since Picasso writes into the
                // image views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Maps the slot name to its File field and preview. A name matching no
                            // branch leaves every slot field unchanged.
                            if(stImageClick.equalsIgnoreCase("one"))
                            {
                                // Only the file is recorded. images[0] keeps its old link until
                                // the delete icon clears it or the save replaces it.
                                stOne = finalFile;
                                Picasso.with(EditProfileActivity.this).load(finalFile).into(imOne);
                            }
                            else if(stImageClick.equalsIgnoreCase("two"))
                            {
                                stTwo = finalFile;
                                Picasso.with(EditProfileActivity.this).load(finalFile).into(imTwo);
                            }
                            else if(stImageClick.equalsIgnoreCase("three"))
                            {
                                stThree = finalFile;
                                Picasso.with(EditProfileActivity.this).load(finalFile).into(imThree);
                            }
                            else if(stImageClick.equalsIgnoreCase("four"))
                            {
                                stFour = finalFile;
                                Picasso.with(EditProfileActivity.this).load(finalFile).into(imFour);
                            }
                            else if(stImageClick.equalsIgnoreCase("five"))
                            {
                                stFive = finalFile;
                                Picasso.with(EditProfileActivity.this).load(finalFile).into(imFive);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, AppGlobal.PICK_FAILED);
    }
    /**
     * Reads the DATA column of the first row the content resolver returns for the URI, and closes
     * the cursor before returning the path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }
    /**
     * Gallery path: RxImageConverters copies the chosen URI into a new file from createTempFile,
     * and that file is assigned to the active slot on the UI thread.
     */
    private void gallery() {

        try{
            RxImagePicker.with(this).requestImage(Sources.GALLERY)
                    .flatMap(new Function<Uri, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                            return RxImageConverters.uriToFile(EditProfileActivity.this, uri, createTempFile());
                        }
                    }).subscribe(new Consumer<File>() {
                @Override
                public void accept(@NonNull final File file) throws Exception {

                    // As with the camera path, the slot field and preview are set on the UI thread
                    // so Picasso can load into the view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try{

                                finalFile = file;

                                if(stImageClick.equalsIgnoreCase("one"))
                                {
                                    stOne = finalFile;
                                    Picasso.with(EditProfileActivity.this).load(finalFile).into(imOne);
                                }
                                else if(stImageClick.equalsIgnoreCase("two"))
                                {
                                    stTwo = finalFile;
                                    Picasso.with(EditProfileActivity.this).load(finalFile).into(imTwo);
                                }
                                else if(stImageClick.equalsIgnoreCase("three"))
                                {
                                    stThree = finalFile;
                                    Picasso.with(EditProfileActivity.this).load(finalFile).into(imThree);
                                }
                                else if(stImageClick.equalsIgnoreCase("four"))
                                {
                                    stFour = finalFile;
                                    Picasso.with(EditProfileActivity.this).load(finalFile).into(imFour);
                                }
                                else if(stImageClick.equalsIgnoreCase("five"))
                                {
                                    stFive = finalFile;
                                    Picasso.with(EditProfileActivity.this).load(finalFile).into(imFive);
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, AppGlobal.PICK_FAILED);
        }catch (Exception e){
            // Only errors thrown while building the chain are caught here; errors from the pick
            // itself go to AppGlobal.PICK_FAILED.
            e.printStackTrace();
        }
    }
    /**
     * Reads the EXIF orientation tag of f and rotates the bitmap to match. Only the 90, 180 and
     * 270 rotation tags change it; any other tag, or a failure reading the tag, returns the image
     * as is. For example, ROTATE_90 yields a new filtered bitmap turned 90 degrees.
     */
    public Bitmap adjustImageOrientation(Bitmap image, File f) {

        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(rotate != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }
        return image;
    }
    /**
     * Names the copy after the current time in milliseconds plus "_image.jpeg", inside the app's
     * external Pictures folder, so picks made at different times get different files.
     */
    private File createTempFile() {
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "_image.jpeg");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        String date = year+ "-" +(monthOfYear + 1)+ "-" + dayOfMonth;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // monthOfYear is already zero-based, as Calendar.MONTH expects, so adding and taking away
        // one leaves it unchanged. Picking year 1990, month 0, day 5 shows "1990-01-05", and that
        // shown text is what save sends.
        cal.set(Calendar.MONTH, (monthOfYear+1-1));
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        stDOB = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        tvDOB.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
    }
    /**
     * Shows a full-width gender dialog. OK joins the ticked options into one comma list and writes
     * it to the gender text, which save sends.
     */
    private void openDialogGender() {

        final Dialog dialog = new Dialog(this);
        // requestFeature must be called before the content view is set, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        LayoutInflater li = getLayoutInflater();
        View vi = li.inflate(R.layout.dialog_looking_someone, null, false);
        dialog.setContentView(vi);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity =  Gravity.CENTER;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);

        TextView tvTitle = dialog.findViewById(R.id.tv_DialogLookingSomeone_Title);
        // Nothing here ticks boxes from the current gender text.
        tvTitle.setText("I am :");
        final CheckBox chkMale = dialog.findViewById(R.id.checkbox_DialogLooking_Male);
        final CheckBox chkFeMale = dialog.findViewById(R.id.checkbox_DialogLooking_FeMale);
        final CheckBox chkBisexual = dialog.findViewById(R.id.checkbox_DialogLooking_BiSexual);
        final CheckBox chkTransgender = dialog.findViewById(R.id.checkbox_DialogLooking_Transgender);
        final CheckBox chkNonBinary = dialog.findViewById(R.id.checkbox_DialogLooking_NonBinary);
        final CheckBox chkPangender = dialog.findViewById(R.id.checkbox_DialogLooking_Pangender);
        final CheckBox chkBigender = dialog.findViewById(R.id.checkbox_DialogLooking_bigender);
        final CheckBox chkQueer = dialog.findViewById(R.id.checkbox_DialogLooking_queer);
        final CheckBox chkInterSex = dialog.findViewById(R.id.checkbox_DialogLooking_Intersex);
        final CheckBox chkOther = dialog.findViewById(R.id.checkbox_DialogLooking_Other);

        TextView tvYes = dialog.findViewById(R.id.tv_DialogLookingSomeone_OK);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Appends each ticked label with a comma, in fixed order, then drops the last
                // comma. Ticking Male and Queer gives "Male,Queer"; ticking nothing gives an empty
                // string, which clears the gender.
                String gender = "";
                if(chkMale.isChecked()) {
                    gender += "Male" + ",";
                }
                if(chkFeMale.isChecked()) {
                    gender += "Female" + ",";
                }
                if(chkBisexual.isChecked()) {
                    gender += "Bisexual" + ",";
                }
                if(chkTransgender.isChecked()) {
                    gender += "Transgender" + ",";
                }
                if(chkNonBinary.isChecked()) {
                    gender += "NonBinary" + ",";
                }
                if(chkPangender.isChecked()) {
                    gender += "Pangender" + ",";
                }
                if(chkBigender.isChecked()) {
                    gender += "Bigender" + ",";
                }
                if(chkQueer.isChecked()) {
                    gender += "Queer" + ",";
                }
                if(chkInterSex.isChecked()) {
                    gender += "Intersex" + ",";
                }
                if(chkOther.isChecked()) {
                    gender += "Other" + ",";
                }
                if(!gender.equalsIgnoreCase("")) {
                    gender = gender.substring(0, gender.length() - 1);
                }
                tvGender.setText(gender);
                stGender = gender;
                dialog.dismiss();
                dialog.dismiss();
            }
        });

        TextView tvClear = dialog.findViewById(R.id.tv_DialogLookingSomeone_ClearAll);
        // Clear All empties the gender text and closes the dialog without going through OK.
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkMale.setChecked(false);
                chkFeMale.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkPangender.setChecked(false);
                chkBigender.setChecked(false);
                chkQueer.setChecked(false);
                chkInterSex.setChecked(false);
                chkOther.setChecked(false);
                tvGender.setText("");
                stGender = "";
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
