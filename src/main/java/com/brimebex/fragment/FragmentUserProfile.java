/*
 * Shows the current user's profile from locally stored preferences and refreshes those preferences
 * from the server each time the screen resumes. init binds the views and calls changeData to draw
 * the stored values at once. onResume then calls getUserDetails, whose successful reply overwrites
 * the stored profile fields and calls changeData again to redraw. The preferences are the state
 * shared by the two paths, so changeData can run before any reply arrives. The edit icon opens the
 * profile editor; coming back from it resumes this fragment and triggers a fresh fetch.
 */
package com.brimebex.fragment;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.activity.EditProfileActivity;
import com.brimebex.adapter.MyPagerVisitProfileAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.RegisterResponse;
import com.brimebex.webservice.RestClientToken;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentUserProfile extends Fragment {

    ImageView imDP, imEditProfile;
    TextView tvName, tvGender, tvLokking, tvBio;
    ViewPager viewPager;
    CircleIndicator indicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.changeIcons(2);
        init(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserDetails();
    }

    private void init(View view) {
        this.imDP = view.findViewById(R.id.image_userProfile_DP);
        this.imEditProfile = view.findViewById(R.id.image_UserProfile_Edit);
        this.tvName = view.findViewById(R.id.tv_UserProfile_Name);
        this.tvGender = view.findViewById(R.id.tv_UserProfile_Gender);
        this.tvLokking = view.findViewById(R.id.tv_UserProfile_Interested);
        this.tvBio = view.findViewById(R.id.tv_UserProfile_Bio);
        this.viewPager = view.findViewById(R.id.viewPager_Photos_Profile);
        this.indicator = view.findViewById(R.id.indicator_ViewPager_Profile);
        // Draws the stored values first, so the screen is filled while the fetch is pending.
        changeData();

        imEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startActivity(new Intent(getActivity(), EditProfileActivity.class));
            }
        });

    }

    private void changeData() {
        // Gradient for the name text: start_color at point (250, 20) fading to end_color at the
        // origin. CLAMP keeps the end colours beyond that segment, so text past the start point
        // stays start_color.
        int colors[] = new int[] {getActivity().getResources().getColor(R.color.start_color), getActivity().getResources().getColor(R.color.end_color)};
        float position[] = new float[] {0, 1};
        Shader.TileMode tile_mode= Shader.TileMode.CLAMP;
        LinearGradient lin_grad=new LinearGradient(250,20,0,0,colors,position, tile_mode);
        tvName.getPaint().setShader(lin_grad);
        tvName.setText("@"+AppGlobal.getStringPreference(getActivity(),"user_name"));
        tvGender.setText(AppGlobal.getStringPreference(getActivity(),"user_gender"));
        tvLokking.setText("Interested in - "+AppGlobal.getStringPreference(getActivity(),"user_prefered_gender"));
        tvBio.setText(AppGlobal.getStringPreference(getActivity(),"user_about"));

        // The pager is filled only when user_thumb contains a comma. A value with no comma, even a
        // single name, hides it, and INVISIBLE keeps the pager's space in the layout.
        if (AppGlobal.getStringPreference(getActivity(), "user_thumb").contains(",")) {
            String[] thumb, images;

            String thumbString = AppGlobal.getStringPreference(getActivity(), "user_thumb");
            // A trailing comma is cut before splitting. For example "a.jpg,b.jpg," becomes two
            // names, and "a.jpg," gives the single name a.jpg and still shows the pager.
            if (thumbString.endsWith(",")) {
                int length = AppGlobal.getStringPreference(getActivity(), "user_thumb").length();
                thumbString = AppGlobal.getStringPreference(getActivity(), "user_thumb").substring(0, length - 1);
            }
            thumb = thumbString.split(",");

            // The full-size list is parsed the same way and passed to the adapter together with
            // the thumbs.
            String imageString = AppGlobal.getStringPreference(getActivity(), "user_image");
            if (imageString.endsWith(",")) {
                int length = AppGlobal.getStringPreference(getActivity(), "user_image").length();
                imageString = AppGlobal.getStringPreference(getActivity(), "user_image").substring(0, length - 1);
            }
            images = imageString.split(",");

            MyPagerVisitProfileAdapter viewPagerAdapter = new MyPagerVisitProfileAdapter(getActivity(), thumb, images);
            viewPager.setAdapter(viewPagerAdapter);
            indicator.setViewPager(viewPager);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the profile for the stored user_id. A false result with code 3 logs the user out.
     * Any other false result shows the server message, and a null body or a failed call shows the
     * time-out message.
     */
    public void getUserDetails() {
        if (AppGlobal.isNetwork(getActivity())) {
            AppGlobal.showProgressDialog(getActivity());
            String UserID = AppGlobal.getStringPreference(getActivity(), "user_id");


            new RestClientToken(getActivity()).getInstance().get().getUserProfile(UserID).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    // The dialog is hidden before the body is read, so it closes on every outcome,
                    // including when reading throws.
                    AppGlobal.hideProgressDialog(getActivity());
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {

                                RegisterResponse.ResultData res = response.body().getResultData();
                                // Arguments are value first, then key. The reply's own user id
                                // replaces the stored one, so later requests use it.
                                AppGlobal.setStringPreference(getActivity(), res.getUserId(), "user_id");
                                AppGlobal.setStringPreference(getActivity(), res.getUserName(), "user_name");
                                AppGlobal.setStringPreference(getActivity(), res.getUserEmail(), "user_email");
                                AppGlobal.setStringPreference(getActivity(), res.getUserGender(), "user_gender");
                                AppGlobal.setStringPreference(getActivity(), res.getUserDob(), "user_dob");
                                AppGlobal.setStringPreference(getActivity(), res.getUserAbout(), "user_about");
                                AppGlobal.setStringPreference(getActivity(), res.getUserImage(), "user_image");
                                AppGlobal.setStringPreference(getActivity(), res.getUserThumb(), "user_thumb");
                                AppGlobal.setStringPreference(getActivity(), res.getUserLatitude(), "user_latitude");
                                AppGlobal.setStringPreference(getActivity(), res.getUserLongitude(), "user_longitude");
                                AppGlobal.setStringPreference(getActivity(), res.getUserPreferedGender(), "user_prefered_gender");
                                AppGlobal.setStringPreference(getActivity(), res.getUserPreferedMaxDistance(), "user_prefered_max_distance");
                                AppGlobal.setStringPreference(getActivity(), res.getUserPreferedMinAge(), "user_prefered_min_age");
                                AppGlobal.setStringPreference(getActivity(), res.getUserPreferedMaxAge(), "user_prefered_max_age");
                                AppGlobal.setStringPreference(getActivity(), res.getUserPreferedLocation(), "user_prefered_location");
                                AppGlobal.setStringPreference(getActivity(), res.getUserType(), "user_type");
                                AppGlobal.setStringPreference(getActivity(), res.getUserIsactive(), "user_isactive");
                                AppGlobal.setStringPreference(getActivity(), res.getUserDeviceToken(), "user_device_token");
                                AppGlobal.setStringPreference(getActivity(), res.getUserDeviceType(), "user_device_type");

                                // The redraw waits until every field is stored, because changeData
                                // reads each value back from preferences and not from res.
                                changeData();

                            } else {
                                // response code 3: the session is no longer valid
                                if (response.body().getResponseCode().intValue() == 3) {
                                    AppGlobal.logoutApp(getActivity());
                                } else {
                                    Toast.makeText(getActivity(), response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    try {
                        AppGlobal.hideProgressDialog(getActivity());
                        Toast.makeText(getActivity(), getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            // With no network no request is made and no dialog is shown, so the values drawn by
            // changeData stay on screen.
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

}
