/*
 * Handles the last step of sign-up. The user gives a birth date and an about text, accepts the
 * terms, and may add up to five photos. The name, email, password, gender and lookingFor strings
 * come in through the launching Intent, and all of it is sent as one multipart registration
 * request. Each image view stores a slot key in stImageClick before opening the chooser, and the
 * camera or gallery callback reads that key to decide which File field and ImageView receive the
 * picture. On success the returned user record is saved to string preferences and a fresh
 * MainActivity task is started.
 */
package com.brimebex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.RegisterResponse;
import com.brimebex.webservice.RestClient;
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
 * User Addprofile screen
 */
public class AddProfileActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    //Define View
    TextView tvSubmit, tvDOB, tvPolicy;
    EditText edAbout;
    LinearLayout lvDOB;
    ImageView imOne, imTwo, imThree, imFour, imFive;
    CheckBox chkAgree;

    //Define Variable
    String name = "", email = "", password = "", gender = "", lookingFor = "", stDOB = "";

    //Image String values
    File stOne, stTwo, stThree, stFour, stFive, finalFile;
    /**
     * Slot key, "one" to "five", written by an image view's click listener just before the chooser
     * opens. Both picker callbacks compare it case-insensitively to route the result, so the
     * picture lands in whichever slot was tapped last before the pick finished.
     */
    String stImageClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile);

        Intent intent = getIntent();
        if (intent != null) {
            // These values replace the empty-string defaults and are later sent unchanged as text
            // parts of the registration request; getStringExtra gives null for any extra the
            // caller did not put.
            name = intent.getStringExtra("name");
            email = intent.getStringExtra("email");
            password = intent.getStringExtra("password");
            gender = intent.getStringExtra("gender");
            lookingFor = intent.getStringExtra("lookingFor");
        }

        // init must run before setClickEvent, because the listeners are attached to the views that
        // init looks up.
        init();
        setClickEvent();
    }

    /**
     * Defind init method
     */
    private void init() {

        tvSubmit = findViewById(R.id.tv_AddProfile_Submit);
        tvDOB = findViewById(R.id.tv_AddProfile_DOB);
        edAbout = findViewById(R.id.ed_AddProfile_AboutYou);

        lvDOB = findViewById(R.id.linear_AddProfile_DOB);

        imOne = findViewById(R.id.image_AddProfile_DP_One);
        imTwo = findViewById(R.id.image_AddProfile_DP_Two);
        imThree = findViewById(R.id.image_AddProfile_DP_Three);
        imFour = findViewById(R.id.image_AddProfile_DP_Four);
        imFive = findViewById(R.id.image_AddProfile_DP_Five);
        chkAgree = findViewById(R.id.checkbox_Agree);

        // LinkMovementMethod lets taps on the anchor spans that Html.fromHtml builds from the
        // markup below open their targets, instead of the text view swallowing the touch.
        tvPolicy = findViewById(R.id.tv_Login_TermsPolicy);
        tvPolicy.setClickable(true);
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "I agree to the <font color='#007cff'><a href='http://app.example/privacy_policy.html'>Privacy & Policy</a></font> and  <font color='#007cff'><a href='http://app.example/terms_condition.html'>Terms & Conditions.</a></font>";
        tvPolicy.setText(Html.fromHtml(text));

    }

    /**
     * Defind the click event and api call
     */
    private void setClickEvent() {

        // The picker opens on today's date and reports back through onDateSet, because this
        // activity is passed as its listener.
        lvDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Date Selector
                Calendar now = Calendar.getInstance();

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AddProfileActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");

            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failure shows its toast and stops: the date
                // (stDOB stays empty until onDateSet runs), then the trimmed about text, then the
                // checkbox. Photos are never checked, so a request with no images can be sent.
                if (stDOB.equalsIgnoreCase("")) {
                    //If enter empty dob
                    Toast.makeText(AddProfileActivity.this, "Please select Birthdate", Toast.LENGTH_SHORT).show();
                } else if (edAbout.getText().toString().trim().equalsIgnoreCase("")) {
                    //If enter empty about
                    Toast.makeText(AddProfileActivity.this, "Please enter some about you", Toast.LENGTH_SHORT).show();
                } else if (!chkAgree.isChecked()) {
                    //If terms not accepted
                    Toast.makeText(AddProfileActivity.this, "Please accept terms and condition", Toast.LENGTH_SHORT).show();
                } else {
                    //Call DoCreateticket Api
                    doCreateTicket(edAbout.getText().toString().trim(), "1");
                }

            }
        });


        // All five listeners follow one pattern: record the slot key, then open the same
        // Gallery/Camera chooser.
        imOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }


    @NonNull
    private MultipartBody.Part prepareFilePart(String partName, File fileUri) {
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), fileUri);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, fileUri.getName(), requestFile);
    }

    /**
     * Builds the text/plain body used for every scalar form field of the registration call.
     */
    @NonNull
    private RequestBody getRePart(String st) {
        return RequestBody.create(MediaType.parse("text/plain"), st);
    }


    /**
     * Registers the user with the entered profile data and images
     */
    public void doCreateTicket(String abousYou, String callType) {
        // Connectivity is checked before anything else, so when offline no progress dialog appears
        // and only the network_error toast at the end is shown.
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);

            // Only slots whose File is set and still exists on disk are attached, all under the
            // same array-style field name, in slot order one to five. Empty slots are skipped, so
            // picking only slots two and four sends two image parts.
            List<MultipartBody.Part> parts = new ArrayList<>();
            if (stOne != null && stOne.exists()) {
                parts.add(prepareFilePart("user_profile[]", stOne));
            }
            if (stTwo != null && stTwo.exists()) {
                parts.add(prepareFilePart("user_profile[]", stTwo));
            }
            if (stThree != null && stThree.exists()) {
                parts.add(prepareFilePart("user_profile[]", stThree));
            }
            if (stFour != null && stFour.exists()) {
                parts.add(prepareFilePart("user_profile[]", stFour));
            }
            if (stFive != null && stFive.exists()) {
                parts.add(prepareFilePart("user_profile[]", stFive));
            }

            // The text parts are positional and must match the registerUser parameter order:
            // credentials, the formatted birth date, the about text, three empty strings, then
            // callType, followed by the image parts list.
            new RestClient(this).getInstance().get().registerUser(
                    getRePart(name),
                    getRePart(email),
                    getRePart(password),
                    getRePart(gender),
                    getRePart(lookingFor),
                    getRePart(stDOB),
                    getRePart(abousYou),
                    getRePart(""),
                    getRePart(""),
                    getRePart(""),
                    getRePart(callType),
                    parts
            ).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    // The progress dialog is hidden before any branching, so it closes on every
                    // response path, including one that throws inside the try below.
                    AppGlobal.hideProgressDialog(AddProfileActivity.this);
                    try {
                        // Retrofit gives a null body for a non-2xx status; that case is reported
                        // with the time-out message rather than a server message.
                        if (response.body() != null) {
                            // When the server's result flag is false, its message is shown and the
                            // user stays on this screen to try again.
                            if (response.body().getResult()) {
                                Toast.makeText(AddProfileActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                RegisterResponse.ResultData res = response.body().getResultData();

                                // Each field of the returned user record is stored as a string
                                // preference, with the value first and the key second.
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserId(), "user_id");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserName(), "user_name");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserEmail(), "user_email");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserGender(), "user_gender");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserDob(), "user_dob");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserAbout(), "user_about");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserImage(), "user_image");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserThumb(), "user_thumb");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserLatitude(), "user_latitude");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserLongitude(), "user_longitude");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserCity(), "user_city");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserState(), "user_state");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserCountry(), "user_country");

                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserPreferedGender(), "user_prefered_gender");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserPreferedMaxDistance(), "user_prefered_max_distance");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserPreferedMinAge(), "user_prefered_min_age");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserPreferedMaxAge(), "user_prefered_max_age");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserPreferedLocation(), "user_prefered_location");
                                // The auth value is stored under the key user_token, not under a
                                // name matching its getter.
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserAuth(), "user_token");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserType(), "user_type");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserIsactive(), "user_isactive");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserDeviceToken(), "user_device_token");
                                AppGlobal.setStringPreference(AddProfileActivity.this, res.getUserDeviceType(), "user_device_type");

                                Intent intent = new Intent(AddProfileActivity.this, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity of the
                                // sign-up flow from the back stack, so Back in MainActivity does
                                // not return here; finish then ends this instance.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(AddProfileActivity.this, "" + response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddProfileActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response is logged and swallowed, so the
                        // user sees no message in that case.
                        e.printStackTrace();
                        Log.e("FCUK", "Error Response : " + e.toString());
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    // Called for transport or conversion failures; it hides the progress dialog
                    // and shows the same time-out text as a null body.
                    try {
                        Log.e("FCUK", "Error Failure : " + t.toString());
                        AppGlobal.hideProgressDialog(AddProfileActivity.this);
                        Toast.makeText(AddProfileActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // Calendar takes the zero-based month as given, and the pattern below zero-pads it, e.g.
        // year 1995, monthOfYear 2, day 7 gives "1995-03-07". The current time of day stays on the
        // Calendar but the pattern drops it.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, monthOfYear);
        now.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // stDOB and the label hold the same string, and a non-empty stDOB is what lets the first
        // submit check pass.
        stDOB = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());

        tvDOB.setText(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()));
    }

    /**
     * Defind dialog for select
     */
    private void dialogForSelect() {
        // Two-button chooser: the positive button opens the gallery and the negative one the
        // camera. Each dismisses the dialog before starting its picker, and the slot used is
        // whatever stImageClick holds when the result arrives.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        takeAPick();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Takes a camera picture through RxImagePicker, which delivers a content Uri. The Uri is
     * resolved to a file path on disk, and any picker error goes to AppGlobal.PICK_FAILED instead
     * of this consumer.
     */
    private void takeAPick() {
        RxImagePicker.with(this).requestImage(Sources.CAMERA)
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(@NonNull Uri uri) throws Exception {

                        // finalFile is shared by both pickers: it holds the latest result and is
                        // then copied into the chosen slot field.
                        finalFile = new File(getRealPathFromURI(uri));

                        // Slot assignment and Picasso loading are posted to the main thread,
                        // because Picasso's into() must be called there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Picking again for a slot replaces its previous file and
                                    // preview; a key that matches none of the five branches leaves
                                    // every slot unchanged.
                                    if (stImageClick.equalsIgnoreCase("one")) {
                                        stOne = finalFile;
                                        Picasso.with(AddProfileActivity.this).load(finalFile).into(imOne);
                                    } else if (stImageClick.equalsIgnoreCase("two")) {
                                        stTwo = finalFile;
                                        Picasso.with(AddProfileActivity.this).load(finalFile).into(imTwo);
                                    } else if (stImageClick.equalsIgnoreCase("three")) {
                                        stThree = finalFile;
                                        Picasso.with(AddProfileActivity.this).load(finalFile).into(imThree);
                                    } else if (stImageClick.equalsIgnoreCase("four")) {
                                        stFour = finalFile;
                                        Picasso.with(AddProfileActivity.this).load(finalFile).into(imFour);
                                    } else if (stImageClick.equalsIgnoreCase("five")) {
                                        stFive = finalFile;
                                        Picasso.with(AddProfileActivity.this).load(finalFile).into(imFive);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }, AppGlobal.PICK_FAILED);
    }

    /**
     * Queries the content resolver for the Uri and reads the MediaStore DATA column of the first
     * row, which holds the image's file-system path. The cursor is closed before the path is
     * returned.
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
     * Unlike the camera path, the picked gallery item is copied into a new app-owned file, and
     * that copy, not the source, becomes the slot's file.
     */
    private void gallery() {
        try {
            RxImagePicker.with(this).requestImage(Sources.GALLERY)
                    .flatMap(new Function<Uri, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                            // flatMap chains the copy step after the pick; createTempFile is
                            // called for each pick, so every copy gets its own target file.
                            return RxImageConverters.uriToFile(AddProfileActivity.this, uri, createTempFile());
                        }
                    })
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(@NonNull final File file) throws Exception {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Same slot routing as the camera callback: the copied
                                        // file goes into the field and view named by stImageClick.
                                        finalFile = file;
                                        if (stImageClick.equalsIgnoreCase("one")) {
                                            stOne = finalFile;
                                            Picasso.with(AddProfileActivity.this).load(finalFile).into(imOne);
                                        } else if (stImageClick.equalsIgnoreCase("two")) {
                                            stTwo = finalFile;
                                            Picasso.with(AddProfileActivity.this).load(finalFile).into(imTwo);
                                        } else if (stImageClick.equalsIgnoreCase("three")) {
                                            stThree = finalFile;
                                            Picasso.with(AddProfileActivity.this).load(finalFile).into(imThree);
                                        } else if (stImageClick.equalsIgnoreCase("four")) {
                                            stFour = finalFile;
                                            Picasso.with(AddProfileActivity.this).load(finalFile).into(imFour);
                                        } else if (stImageClick.equalsIgnoreCase("five")) {
                                            stFive = finalFile;
                                            Picasso.with(AddProfileActivity.this).load(finalFile).into(imFive);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }, AppGlobal.PICK_FAILED);

        } catch (Exception e) {
            // This catch only sees exceptions thrown while the chain is built; errors during the
            // pick or the copy go to AppGlobal.PICK_FAILED.
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation tag of the file and maps the three rotation tags to degrees; any
     * other tag, or a failed EXIF read, leaves rotate at 0 and the bitmap is returned unchanged.
     * E.g. ORIENTATION_ROTATE_90 gives 90, and postRotate(90) turns the image a quarter turn
     * clockwise.
     */
    public Bitmap adjustImageOrientation(Bitmap image, File file) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                default:
                    rotate = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // Builds a rotated, filtered copy of the full bitmap. For 90 or 270 degrees the
            // result's width and height are swapped relative to the input.
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }
        return image;
    }

    /**
     * Returns only a path, under the app's external Pictures directory and named from the current
     * millisecond time, e.g. 123456_image.jpeg; uriToFile writes the copied image into it.
     */
    private File createTempFile() {
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "_image.jpeg");
    }


}
