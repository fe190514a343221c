/*
 * Shows another user's profile, passed in from a match list, and lets the viewer answer with one
 * of two like actions. onCreate reads the viewed user's id, the distance text and the serialized
 * match entry from the intent. init then fills the views, setClickEvent wires the buttons, and
 * getUserEntry sends the viewer's and viewed user's ids to the server. The heart and like buttons
 * send status "2" and "1" through doProfileLike, which closes the screen once the server accepts
 * the status.
 */
package com.brimebex.activity;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimebex.R;
import com.brimebex.adapter.MyPagerVisitProfileAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.LikeResponse;
import com.brimebex.model.MatchListResponse;
import com.brimebex.model.UserEntryResponse;
import com.brimebex.webservice.RestClientToken;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseSecondActivity {
    ImageView imBack, imHeart, imLike;
    TextView tvName, tvGender, tvDistance, tvBio;
    ViewPager viewPager;
    CircleIndicator indicator;

    /**
     * Match entry from the "allData" extra; changeData reads every displayed profile field from
     * it.
     */
    MatchListResponse.ResultDatum respose;
    /**
     * Id of the profile being viewed, from the "userId" extra; both likeProfile and userEntry send
     * it as the target.
     */
    String userId = "";
    /**
     * Distance from the "distance" extra, which changeData parses as a decimal number.
     */
    String stDistance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            stDistance = intent.getStringExtra("distance");
            respose = (MatchListResponse.ResultDatum) intent.getSerializableExtra("allData");
        }


        // init has to run before setClickEvent, because it assigns the button views the listeners
        // go on; it also renders respose into the views.
        init();
        setClickEvent();
        getUserEntry();
    }

    private void init() {
        tvName = findViewById(R.id.tv_ProfileVisit_Name);
        tvGender = findViewById(R.id.tv_ProfileVisit_Gender);
        tvDistance = findViewById(R.id.tv_ProfileVisit_Distance);
        tvBio = findViewById(R.id.tv_ProfileVisit_About);

        // Vertical gradient for the name text
        int colors[] = {getResources().getColor(R.color.start_color), getResources().getColor(R.color.end_color)};
        float pos[] = {0.0f, 1.0f};
        Shader.TileMode tile_mode = Shader.TileMode.CLAMP;
        // The shader spans y 0 to 75 pixels, and with CLAMP any text below 75 keeps the end
        // colour.
        LinearGradient lin_grad = new LinearGradient(0, 0, 0, 75, colors, pos, tile_mode);

        tvName.getPaint().setShader(lin_grad);


        imBack = findViewById(R.id.image_ProfileVisit_Back);
        imHeart = findViewById(R.id.image_UserProfile_Visit_Heart);
        imLike = findViewById(R.id.image_UserProfile_Visit_Like);
        viewPager = findViewById(R.id.viewPager_Photos_Profile_visit);
        indicator = findViewById(R.id.indicator_ViewPager_Profile_visit);
        // Rendering runs only here, after every view it writes to has been looked up.
        changeData(respose);
    }

    /**
     * Fills name, gender, bio and distance from data and the distance extra, then splits the
     * comma-separated thumb and image lists into the photo pager.
     */
    private void changeData(MatchListResponse.ResultDatum data) {
        tvName.setText("@"+data.getUserName() + ", " + data.getAge());
        tvGender.setText(data.getUserGender());
        tvBio.setText(data.getUserAbout());

        // Math.round rounds half up to whole miles: "1.4" gives 1 and "1 mile away", while "1.6"
        // gives 2 and "2 miles away".
        int rounded = (int) Math.round(Double.parseDouble(stDistance));
        if (rounded > 1) {
            tvDistance.setText((rounded) + " miles away");
        } else {
            tvDistance.setText((rounded) + " mile away");
        }
        // The pager gets an adapter only when the thumb string contains a comma; a single value
        // with no comma leaves the pager empty.
        if (data.getUserThumb().contains(",")) {
            String thumbString = data.getUserThumb();
            // A trailing comma is cut first, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg" and splits
            // into two entries.
            if (thumbString.endsWith(",")) {
                int length = data.getUserThumb().length();
                thumbString = data.getUserThumb().substring(0, length - 1);
            }
            String[] thumb = thumbString.split(",");

            // The full-size image list gets the same trailing-comma trim and goes to the adapter
            // alongside the thumbs.
            String imageString = data.getUserImage();
            if (imageString.endsWith(",")) {
                int length = data.getUserImage().length();
                imageString = data.getUserImage().substring(0, length - 1);
            }
            String[] images = imageString.split(",");
            MyPagerVisitProfileAdapter viewPagerAdapter = new MyPagerVisitProfileAdapter(this, thumb, images);
            viewPager.setAdapter(viewPagerAdapter);
            // The indicator is bound after the adapter is set, so it can read the pager's page
            // count.
            indicator.setViewPager(viewPager);
        }

    }

    private void setClickEvent() {
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The heart button sends status "2", and the like button below sends "1".
                doProfileLike("2");
            }
        });

        imLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doProfileLike("1");
            }
        });
    }

    /**
     * Sends the viewer's id, the viewed userId and the status to likeProfile behind a progress
     * dialog. An accepted response shows the server message and finishes the activity. A rejection
     * shows the message too, except code 3, which logs out. A null body or a failed call shows the
     * timeout message.
     */
    public void doProfileLike(final String status) {
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);
            String userIdMain = AppGlobal.getStringPreference(this, "user_id");
            new RestClientToken(this).getInstance().get()
                    .likeProfile(userIdMain, userId, status)
                    .enqueue(new Callback<LikeResponse>() {
                        @Override
                        public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                            AppGlobal.hideProgressDialog(ProfileActivity.this);
                            try {
                                if (response.body() != null) {
                                    if (response.body().getResult()) {
                                        Toast.makeText(ProfileActivity.this, "" + response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        if (response.body().getResponseCode() == 3) {
                                            AppGlobal.logoutApp(ProfileActivity.this);
                                        } else {
                                            Toast.makeText(ProfileActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(ProfileActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<LikeResponse> call, Throwable t) {
                            try {
                                AppGlobal.hideProgressDialog(ProfileActivity.this);
                                Toast.makeText(ProfileActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the viewer's and viewed user's ids to userEntry without a progress dialog. Both
     * callbacks are empty, so neither the result nor a failure is shown; only a missing network
     * produces a toast.
     */
    public void getUserEntry() {
        if (AppGlobal.isNetwork(this)) {

            String userIdMain = AppGlobal.getStringPreference(this, "user_id");
            new RestClientToken(this).getInstance().get()
                    .userEntry(userIdMain, userId)
                    .enqueue(new Callback<UserEntryResponse>() {
                        @Override
                        public void onResponse(Call<UserEntryResponse> call, Response<UserEntryResponse> response) {
                        }

                        @Override
                        public void onFailure(Call<UserEntryResponse> call, Throwable t) {

                        }
                    });
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }
}
