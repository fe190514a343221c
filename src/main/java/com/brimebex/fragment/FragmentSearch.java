/*
 * Runs a user search that queries the server as the user types, on pull-to-refresh and on
 * scrolling to the end of the list. Every trigger goes through doSearchUser, which sends the
 * trimmed field text and a result offset held in the shared page field. A reply for offset 0
 * replaces the list, and a reply for any other offset appends to it. The one listMatches list is
 * given to SearchAdapter, so the adapter and onOpenProfile read the same rows by position.
 */
package com.brimebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.activity.ProfileActivity;
import com.brimebex.adapter.SearchAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.constants.EndlessRecyclerOnScrollListener;
import com.brimebex.model.MatchListResponse;
import com.brimebex.webservice.RestClientToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSearch extends Fragment implements SearchAdapter.OnOpenProfile {

    /**
     * Row store shared with the adapter by reference. It is cleared only when an offset-0 reply
     * brings rows, and every non-empty reply appends to it.
     */
    ArrayList<MatchListResponse.ResultDatum> listMatches = new ArrayList<>();

    SwipeRefreshLayout refreshLayout;
    RecyclerView rvFeed;
    LinearLayoutManager layoutManager;
    SearchAdapter adapter;
    EditText edSearch;

    /**
     * A result offset, not a page number. It grows by 10 per load-more and is reset to 0 by typing
     * and by pull-to-refresh, so three scroll loads in a row send 10, 20, then 30.
     */
    int page=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.changeIcons(3);
        init(view);
    }

    private void init(View view) {
        edSearch=view.findViewById(R.id.ed_Search);

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A non-empty field starts a new search from the first batch on every keystroke.
                // Clearing the field sends nothing, so the last results stay on screen.
                if (!edSearch.getText().toString().equalsIgnoreCase("")) {
                    page = 0;
                    doSearchUser(page, "",edSearch.getText().toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The layout manager must exist before scrollNew runs, because the endless-scroll listener
        // is built around it.
        layoutManager = new LinearLayoutManager(getActivity());
        rvFeed = view.findViewById(R.id.recyclerView_Search);
        rvFeed.setLayoutManager(layoutManager);
        scrollNew();
        refreshLayout = view.findViewById(R.id.refreshLayout_Search);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A refresh restarts at offset 0 with whatever the field holds, which can be an
                // empty search string.
                page=0;
                doSearchUser(page, "",edSearch.getText().toString().trim());

            }
        });

    }

    /**
     * Each call installs a new scroll listener in place of the old one. It runs from init and
     * again whenever an offset-0 search returns rows, so paging starts over together with the
     * cleared list. The listener's current_page is ignored; the offset comes from the page field.
     */
    public void scrollNew() {
        rvFeed.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                page = page + 10;
                doSearchUser(page, "loadMore",edSearch.getText().toString().trim());
            }
        });
    }

    /**
     * The page parameter shadows the field, so the callback's page==0 checks test the offset this
     * call sent, not whatever the field holds when the reply arrives. type is compared ignoring
     * case: "loadMore" matches "loadmore", and the empty string from the other callers skips
     * setLoaded.
     */
    public void doSearchUser(final int page, final String type,String search) {
        if (AppGlobal.isNetwork(getActivity())) {
            if (type.equalsIgnoreCase("normal")) {
                AppGlobal.showProgressDialog(getActivity());
            }
            String UserID = AppGlobal.getStringPreference(getActivity(), "user_id");
            // Both coordinates are sent as the string "0".
            String latitude = "0";
            String longitude = "0";
            AppGlobal.getStringPreference(getActivity(), "user_device_type");
            AppGlobal.getStringPreference(getActivity(), "user_device_type");
            AppGlobal.getStringPreference(getActivity(), "user_device_type");

            // enqueue returns at once, and Retrofit on Android delivers the reply to these
            // callbacks on the main thread. The offset is sent as its decimal string.
            new RestClientToken(getActivity()).getInstance().get().getSearchList(UserID, latitude, longitude,""+page,search).enqueue(new Callback<MatchListResponse>() {
                @Override
                public void onResponse(Call<MatchListResponse> call, Response<MatchListResponse> response) {
                    // The adapter's load-more state, the refresh spinner and the dialog are reset
                    // before the body is read, so they clear whatever the reply holds.
                    if (type.equalsIgnoreCase("loadmore"))
                        adapter.setLoaded();
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                    AppGlobal.hideProgressDialog(getActivity());
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                if (response.body().getResultData().size() > 0) {
                                    if(page==0) {
                                        scrollNew();
                                        listMatches.clear();
                                    }

                                    // The first non-empty reply builds the adapter over
                                    // listMatches and attaches it. Later replies only notify it,
                                    // since it already reads the same list.
                                    if (adapter != null) {
                                        listMatches.addAll(response.body().getResultData());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        listMatches.addAll(response.body().getResultData());
                                        adapter = new SearchAdapter(rvFeed,getActivity(), listMatches, FragmentSearch.this);
                                        rvFeed.setAdapter(adapter);
                                    }
                                    rvFeed.setVisibility(View.VISIBLE);
                                } else {
                                    if(page==0)
                                        rvFeed.setVisibility(View.GONE);
                                }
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
                public void onFailure(Call<MatchListResponse> call, Throwable t) {
                    try {
                        if (type.equalsIgnoreCase("loadmore"))
                            adapter.setLoaded();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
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
        Intent intent=new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("userId",listMatches.get(position).getUserId());
        intent.putExtra("distance",listMatches.get(position).getDistance());
        intent.putExtra("allData",listMatches.get(position));
        startActivity(intent);
    }
}
