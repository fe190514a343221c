/*
 * Shows the signed-in user's matches in a RecyclerView whose list SearchAdapter reads and each
 * response appends to. onViewCreated wires the adapter and an endless-scroll listener, then
 * fetches page value 0. Each scroll near the end raises page by 10 and fetches again, sending the
 * user id and the stored position. Response code 3 logs the user out, and a tap sends the tapped
 * match to ChatMatchesActivity.
 */
package com.brimebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brimebex.R;
import com.brimebex.activity.ChatMatchesActivity;
import com.brimebex.adapter.SearchAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.constants.EndlessRecyclerOnScrollListener;
import com.brimebex.model.MatchListResponse;
import com.brimebex.webservice.RestClientToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The users who liked the signed-in user back, 10 at a time; a tap opens the chat with that match.
 */
public class FragmentMyMatchList extends Fragment implements SearchAdapter.OnOpenProfile {

    /**
     * Shared by reference with the adapter, so adding to this list and then notifying the adapter
     * is how new rows appear.
     */
    ArrayList<MatchListResponse.ResultDatum> listMatches = new ArrayList<>();
    RecyclerView rvMatches;
    LinearLayoutManager layoutManager;
    SearchAdapter adapter;
    /**
     * The value sent to the server: 0 for the first request, then 10, 20 and so on.
     */
    int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_match_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        rvMatches = view.findViewById(R.id.recyclerView_MyMatches);
        rvMatches.setLayoutManager(layoutManager);
        adapter = new SearchAdapter(rvMatches, getActivity(), listMatches, this);
        rvMatches.setAdapter(adapter);
        rvMatches.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example: the first near-end scroll sends "10" and the next one sends "20".
                page = page + 10;
                doGetMyMatches(page);
            }
        });
        doGetMyMatches(page);
    }

    public void doGetMyMatches(int page) {
        if (AppGlobal.isNetwork(getActivity())) {
            AppGlobal.showProgressDialog(getActivity());
            String userId = AppGlobal.getStringPreference(getActivity(), "user_id");
            // Read from preferences, where login or MainActivity's updateLocation stored them; ""
            // when neither has stored a position.
            String lat = AppGlobal.getStringPreference(getActivity(), "user_latitude");
            String lng = AppGlobal.getStringPreference(getActivity(), "user_longitude");
            new RestClientToken(getActivity()).getInstance().get().getMyMatchesList(userId, lat, lng, "" + page).enqueue(new Callback<MatchListResponse>() {
                @Override
                public void onResponse(Call<MatchListResponse> call, Response<MatchListResponse> response) {
                    // Hidden first, so every branch below also closes the dialog.
                    AppGlobal.hideProgressDialog(getActivity());
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                listMatches.addAll(response.body().getResultData());
                                adapter.notifyDataSetChanged();
                            } else if (response.body().getResponseCode() == 3) {
                                AppGlobal.logoutApp(getActivity());
                            } else {
                                Toast.makeText(getActivity(), response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<MatchListResponse> call, Throwable t) {
                    // getString throws if the fragment is no longer attached when the call fails,
                    // and the try keeps that from crashing the app.
                    try {
                        AppGlobal.hideProgressDialog(getActivity());
                        Toast.makeText(getActivity(), getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOpenProfile(int position) {
        Intent intent = new Intent(getActivity(), ChatMatchesActivity.class);
        // The whole datum goes along as an extra, so the chat screen gets the match without a new
        // request.
        intent.putExtra("allData", listMatches.get(position));
        startActivity(intent);
    }
}
