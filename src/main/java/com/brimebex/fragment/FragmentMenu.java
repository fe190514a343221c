/*
 * Shows the menu screen with four rows: matches, membership, settings and logout. onViewCreated
 * passes 5 to MainActivity.changeIcons, keeps the activity and wires each row. Matches swaps in a
 * new FragmentMyMatchList through MainActivity.callFragment, membership and settings start their
 * own activities, and logout calls AppGlobal.logoutApp.
 */
package com.brimebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.activity.MembershipActivity;
import com.brimebex.activity.SettingsActivity;
import com.brimebex.constants.AppGlobal;

public class FragmentMenu extends Fragment {

    LinearLayout lvMatches, lvMembership, lvSettings, lvLogout;
    /**
     * Cached in onViewCreated so the logout handler has the activity to pass on.
     */
    Activity activity;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.changeIcons(5);
        activity = getActivity();
        init(view);
    }

    private void init(final View view) {

        lvMatches = view.findViewById(R.id.linear_Settings_Matches);
        lvMembership = view.findViewById(R.id.linear_Settings_Membership);
        lvSettings = view.findViewById(R.id.linear_Settings_Settings);
        lvLogout = view.findViewById(R.id.linear_Settings_Logout);

        // The cast means this row works only when the fragment is hosted by MainActivity; each tap
        // builds a new list fragment.
        lvMatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((MainActivity) getActivity()).callFragment(new FragmentMyMatchList());
            }
        });
        lvMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(new Intent(getActivity(),MembershipActivity.class));
            }
        });
        lvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        lvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppGlobal.logoutApp(activity);
            }
        });
    }
}
