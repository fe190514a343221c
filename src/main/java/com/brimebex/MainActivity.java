/*
 * Hosts the signed-in tabs in one container and reports the device position before the first
 * screen is shown. onCreate fills the static tabs array that changeIcons reads, so fragments must
 * only call changeIcons after init has run. updateLocation stores the last known fix in
 * preferences, geocodes it and posts it through RestClientToken, and both callback outcomes end in
 * openFeed. Paths with no permission or no fix open the feed at once. The static callGetMatched
 * listener is cleared on every fragment swap and is called from onRestart.
 */
package com.brimebex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brimebex.constants.AppGlobal;
import com.brimebex.fragment.FragmentHome;
import com.brimebex.fragment.FragmentMenu;
import com.brimebex.fragment.FragmentMessage;
import com.brimebex.fragment.FragmentSearch;
import com.brimebex.fragment.FragmentUserProfile;
import com.brimebex.model.LocationChangeResponse;
import com.brimebex.webservice.RestClientToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signed-in home with five tabs: 1 feed, 2 own profile, 3 search, 4 messages, 5 menu. Each tab's
 * fragment marks its tab through changeIcons.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Only a permission result that carries this code and a grant runs updateLocation again.
     */
    private static final int REQUEST_LOCATION = 101;

    /**
     * The feed registers itself here so that it refetches when the user comes back to this screen.
     */
    public interface CallGetMatched {
        void callGetMethod();
    }

    /**
     * Static so that the static changeIcons, called from fragments, can reach the views; indexes 0
     * to 4 hold tabs 1 to 5.
     */
    static TextView[] tabs = new TextView[5];
    /**
     * Written by setListener, cleared by callFragment and read in onRestart; null means no refetch
     * is due.
     */
    static CallGetMatched callGetMatched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init must run before setClickEvent, because the listeners are attached to the tabs
        // entries it fills.
        init();
        setClickEvent();
        // The feed refreshes the stored profile, so it opens once the server has the new position.
        updateLocation();
    }

    private void init() {
        tabs[0] = findViewById(R.id.tv_Main_Feed);
        tabs[1] = findViewById(R.id.tv_Main_Profile);
        tabs[2] = findViewById(R.id.tv_Main_Search);
        tabs[3] = findViewById(R.id.tv_Main_Messages);
        tabs[4] = findViewById(R.id.tv_Main_Menu);
    }

    private void setClickEvent() {
        // Each tap builds a new fragment, so tapping the tab that is already shown loads it again
        // from scratch.
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFragment(new FragmentHome());
            }
        });
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFragment(new FragmentUserProfile());
            }
        });
        tabs[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFragment(new FragmentSearch());
            }
        });
        tabs[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFragment(new FragmentMessage());
            }
        });
        tabs[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFragment(new FragmentMenu());
            }
        });
    }

    /**
     * Marks tab n (1 to 5) as the selected one.
     */
    public static void changeIcons(int n) {
        // Example: changeIcons(3) selects tabs[2], the search tab, and deselects the other four;
        // an n outside 1 to 5 deselects all of them.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == n - 1);
        }
    }

    public static void setListener(CallGetMatched listener) {
        callGetMatched = listener;
    }

    /**
     * Shows the fragment in place of the current one. The feed's listener is dropped with it and
     * set again when a feed is shown.
     */
    public void callFragment(Fragment fragment) {
        // Cleared before the swap, so onRestart never calls a feed that is no longer shown; the
        // next feed registers itself again.
        callGetMatched = null;
        // commitAllowingStateLoss lets the swap run even after the activity's state was saved,
        // which can happen when openFeed runs from a network callback.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_Main_Container, fragment).commitAllowingStateLoss();
    }

    /**
     * Opens the feed unless a screen is already shown (a tab chosen meanwhile) or the activity is gone.
     */
    private void openFeed() {
        // isDestroyed covers a network answer that arrives after the activity has gone; the null
        // check keeps any tab the user chose while the request was running.
        if (!getSupportFragmentManager().isDestroyed()
                && getSupportFragmentManager().findFragmentById(R.id.frame_Main_Container) == null) {
            callFragment(new FragmentHome());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Null when the shown screen is not a feed, or when no feed has registered yet.
        if (callGetMatched != null) {
            callGetMatched.callGetMethod();
        }
    }

    /**
     * Stores the device's last known position for the feed and sends it to the server, then opens
     * the feed if no screen is shown yet.
     */
    private void updateLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            // The feed opens without waiting for the user's answer; if access is granted,
            // updateLocation runs again and its openFeed then finds a screen in place and does
            // nothing.
            openFeed();
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The GPS fix is preferred and the network fix is the fallback; both are null when no
        // provider has a cached fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            openFeed();
            return;
        }
        // Preferences hold only strings, so the coordinates are stored as text, for example 12.5
        // becomes "12.5".
        String lat = "" + location.getLatitude();
        String lng = "" + location.getLongitude();
        // Written before the upload, so the feed, which reads these keys, uses the new position
        // even if the request fails.
        AppGlobal.setStringPreference(this, lat, "user_latitude");
        AppGlobal.setStringPreference(this, lng, "user_longitude");

        // These stay empty when the geocoder finds nothing or throws, and the upload is still
        // sent.
        String city = "", state = "", country = "";
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                city = addresses.get(0).getLocality();
                state = addresses.get(0).getAdminArea();
                country = addresses.get(0).getCountryName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userId = AppGlobal.getStringPreference(this, "user_id");
        new RestClientToken(this).getInstance().get().updateLocation(userId, lat, lng, city, state, country)
                .enqueue(new Callback<LocationChangeResponse>() {
                    @Override
                    public void onResponse(Call<LocationChangeResponse> call, Response<LocationChangeResponse> response) {
                        // The server's answer is not read; success and failure both just open the
                        // feed.
                        openFeed();
                    }

                    @Override
                    public void onFailure(Call<LocationChangeResponse> call, Throwable t) {
                        openFeed();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted; a denial does nothing more,
        // because the feed was already opened.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        }
    }
}
