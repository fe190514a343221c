/*
 * Shows a scrolling feed of match candidates fetched from the server in pages, and lets the user
 * open, like, reject or report each one. onViewCreated wires the list, pull-to-refresh, endless
 * scrolling and swipe handling, then refreshes the stored profile and loads the first page. Later
 * pages are appended as the user scrolls. listMatches is the one list behind the feed: row
 * callbacks receive positions that index into it, and doProfileLike removes rows from it before
 * the server answers. A like that the server reports as a match opens a full-screen dialog that
 * leads to chat.
 */
package com.brimebex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.activity.ChatMatchesActivity;
import com.brimebex.activity.ProfileActivity;
import com.brimebex.adapter.FeedViewAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.constants.EndlessRecyclerOnScrollListener;
import com.brimebex.constants.OnLoadMoreListener;
import com.brimebex.model.LikeResponse;
import com.brimebex.model.MatchListResponse;
import com.brimebex.model.RegisterResponse;
import com.brimebex.model.ReportUserResponse;
import com.brimebex.webservice.RestClientToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's row callbacks and MainActivity's refetch hook, so both the feed rows
 * and the activity drive loading through this class.
 */
public class FragmentHome extends Fragment implements FeedViewAdapter.OnOpenProfile, MainActivity.CallGetMatched {
    LinearLayoutManager layoutManager;
    RecyclerView rvFeed;
    SwipeRefreshLayout refreshLayout;

    FeedViewAdapter adapter;


    /**
     * Rows of the feed in display order. Every position passed in by the adapter or the swipe
     * helper is an index into this list, so it must change only together with an adapter notify.
     */
    ArrayList<MatchListResponse.ResultDatum> listMatches = new ArrayList<>();
    /**
     * Server offset of the last page requested, not a page count: it starts at 0 and each
     * load-more adds 10, so the third page is requested with "20".
     */
    int page = 0;


    /**
     * Record of the profile last liked or rejected; openDialogForLikeProfile and its chat button
     * read it.
     */
    MatchListResponse.ResultDatum resposeMatch = null;

    /**
     * Kept as a field so the dialog's own click handlers can dismiss it.
     */
    Dialog dialogProfile;

    private Paint paint = new Paint();

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public FragmentHome() {

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes 1 to MainActivity.changeIcons and registers this fragment with MainActivity as
        // its CallGetMatched listener, which is how callGetMethod is reached.
        MainActivity.changeIcons(1);
        MainActivity.setListener(this);

        // init must run first, because the request callbacks use rvFeed and refreshLayout.
        // getUserDetails is only enqueued here, so the first match request still reads the
        // latitude and longitude already stored in preferences, not the ones it is about to fetch.
        init(view);
        getUserDetails();

        // Fields outlive the view, so a recreated view would otherwise resume from the old offset
        // and keep an adapter that its new list has never been given.
        page = 0;
        adapter = null;
        // The "normal" type shows the progress dialog until the first page answers.
        doGetMatches(page, "normal");

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void init(final View view) {


        // The same layout manager is handed to the endless-scroll listener, which reads its
        // positions to decide when to load more.
        layoutManager = new LinearLayoutManager(getActivity());
        rvFeed = view.findViewById(R.id.recyclerView_Feed);
        rvFeed.setLayoutManager(layoutManager);
        scrollNew();

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A pull restarts at offset 0. The empty type skips both the progress dialog and
                // the setLoaded call, and the spinner set above is turned off by either callback.
                page = 0;
                doGetMatches(page, "");
            }
        });

        // Swipe handling attaches to rvFeed, so it needs the view found above.
        initSwipe();

    }

    /**
     * Installs a new endless-scroll listener in place of any earlier one on rvFeed; doGetMatches
     * calls this again whenever a non-empty first page arrives. The listener's page number is
     * ignored and the field offset advances by 10 instead, so loads go 0, 10, 20.
     */
    public void scrollNew() {

        rvFeed.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                page = page + 10;

                doGetMatches(page, "loadMore");
            }
        });
    }

    /**
     * Registers the same 10-step load-more on the adapter's own listener; adapter must already be
     * non-null when this is called.
     */
    private void moreLoad() {
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page = page + 10;

                doGetMatches(page, "loadMore");


            }
        });
    }

    /**
     * Refetches from the first page, which replaces the list, and shows the progress dialog.
     */
    @Override
    public void callGetMethod() {

        page = 0;
        doGetMatches(page, "normal");

    }

    /**
     * Requests one page of matches at the given offset for the stored user and location. type
     * controls the side steps: "normal" shows the progress dialog, "loadMore" releases the
     * adapter's loading flag (compared ignoring case, so it matches "loadmore" below), and any
     * other value does neither. The parameter page shadows the field, so the callback sees this
     * request's offset even if the field moves on.
     */
    public void doGetMatches(final int page, final String type) {

        if (AppGlobal.isNetwork(getActivity())) {

            if (type.equalsIgnoreCase("normal")) {


                AppGlobal.showProgressDialog(getActivity());
            }

            String userId = AppGlobal.getStringPreference(getActivity(), "user_id");
            String lat = AppGlobal.getStringPreference(getActivity(), "user_latitude");
            String lng = AppGlobal.getStringPreference(getActivity(), "user_longitude");

            // The offset goes to the server as a decimal string, for example "10" for the second
            // page.
            new RestClientToken(getActivity()).getInstance().get().getMatchesList(userId, lat, lng, page + "")
                    .enqueue(new Callback<MatchListResponse>() {
                        @Override
                        public void onResponse(Call<MatchListResponse> call, Response<MatchListResponse> response) {

                            // For load-more requests, adapter.setLoaded is called whatever the
                            // body holds.
                            if (type.equalsIgnoreCase("loadmore")) {

                                adapter.setLoaded();
                            }
                            // The spinner is stopped only if a pull refresh started it.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }

                            // The progress dialog is hidden on every answer, whether or not this
                            // request showed it.
                            AppGlobal.hideProgressDialog(getActivity());
                            try {
                                // Retrofit gives a null body for an unsuccessful HTTP status, and
                                // that case shows the time-out message.
                                if (response.body() != null) {
                                    if (response.body().getResult()) {

                                        // An empty later page leaves the list as it was; an empty
                                        // first page hides it.
                                        if (response.body().getResultData().size() > 0) {


                                            // A non-empty first page replaces the list: the scroll
                                            // listener is renewed and the old rows are cleared.
                                            // For example, after loads at 0 and 10, a refresh that
                                            // returns 8 rows leaves exactly those 8.
                                            if (page == 0) {

                                                scrollNew();
                                                listMatches.clear();
                                            }

                                            // Both branches append the new rows. An existing
                                            // adapter is only notified; otherwise the adapter is
                                            // built from the already filled list and set on
                                            // rvFeed.
                                            if (adapter != null) {


                                                listMatches.addAll(response.body().getResultData());
                                                adapter.notifyDataSetChanged();
                                            } else {

                                                listMatches.addAll(response.body().getResultData());

                                                adapter = new FeedViewAdapter(rvFeed, getActivity(), listMatches, FragmentHome.this);
                                                rvFeed.setAdapter(adapter);
                                            }

                                            // Any non-empty page makes the list visible again
                                            // after an empty first page has hidden it.
                                            rvFeed.setVisibility(View.VISIBLE);
                                        } else if (page == 0) {
                                            rvFeed.setVisibility(View.GONE);
                                        }


                                    } else {
                                        // Response code 3 logs the user out; any other failed
                                        // result shows the server's message.
                                        if (response.body().getResponseCode() == 3) {
                                            AppGlobal.logoutApp(getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                } else {
                                    Toast.makeText(getActivity(), FragmentHome.this.getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception e) {
                                // Any exception here is printed and otherwise ignored, leaving the
                                // list as it was.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<MatchListResponse> call, Throwable t) {
                            try {
                                // A transport failure clears the same loading state as a response
                                // does, then shows the time-out message.
                                if (type.equalsIgnoreCase("loadmore")) {

                                    adapter.setLoaded();
                                }
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }

                                AppGlobal.hideProgressDialog(getActivity());

                                Toast.makeText(getActivity(), FragmentHome.this.getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Without a network no request is made and only a message is shown.
            Toast.makeText(getActivity(), this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onOpenProfile(final int position) {
        // Passes the user id, the distance and the whole record as "allData"; putExtra with a
        // model object requires ResultDatum to be Serializable or Parcelable.
        Intent in = new Intent(getActivity(), ProfileActivity.class);
        in.putExtra("userId", listMatches.get(position).getUserId());
        in.putExtra("distance", listMatches.get(position).getDistance());
        in.putExtra("allData", listMatches.get(position));
        startActivity(in);
    }

    @Override
    public void onMatchProfile(final int position) {
        // Sends status "2" for a match; onRejectProfile sends "1" through the same path, so both
        // remove the row at once.
        doProfileLike("2", position);
    }

    @Override
    public void onRejectProfile(final int position) {

        doProfileLike("1", position);
    }

    @Override
    public void onMoreOption(final int position) {

        // The position is captured when the dialog opens and used when the user picks the report
        // option.
        dialogProfileMore(position);
    }

    private void dialogProfileMore(final int position) {
        // Builds an untitled, transparent dialog as wide as the screen with a single option that
        // reports the user at position.
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);                                                            // Set No Title
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);                // Set Layout
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));                                    // Set Transparent Background
        dialog.setCancelable(true);                                                                                            // Set Cancelable
        View vi = getActivity().getLayoutInflater().inflate(R.layout.dialog_profile_more, null, false);                    // Get Layout
        dialog.setContentView(vi);                                                                                            // Set Dialog Layout
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();                                                    // Set Dialog Detail
        Window window = dialog.getWindow();                                                                                    // Get Dialog Window
        lp.copyFrom(window.getAttributes());                                                                                // Copy Screen Width and Height With Dialog
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;                                                                        // Set Dialog Width With Screen Width
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;                                                                    // Set Dialog Height With Content Height
        lp.gravity = Gravity.CENTER;                                                                                        // Set Dialog Gravity Center
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));                                                // Set Dialog Background Transparent
        window.setAttributes(lp);                                                                                            // Set Dialog Param

        TextView tvReportUser = dialog.findViewById(R.id.tv_DialogProfileMore_ReportUser);
        tvReportUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The report is sent before dismissing, and the dialog does not wait for the
                // answer.
                doReportUser(position);
                dialog.dismiss();
            }
        });
        dialog.show();                                                                                                        // Show Dialog
    }

    /**
     * Reports the user at position on behalf of the stored user id. Nothing is shown while the
     * request runs; the callbacks hide any open progress dialog.
     */
    public void doReportUser(final int position) {

        if (AppGlobal.isNetwork(getActivity())) {


            String userId = AppGlobal.getStringPreference(getActivity(), "user_id");
            String toUserId = listMatches.get(position).getUserId();

            new RestClientToken(getActivity()).getInstance().get().reportUser(userId, toUserId)
                    .enqueue(new Callback<ReportUserResponse>() {
                        @Override
                        public void onResponse(Call<ReportUserResponse> call, Response<ReportUserResponse> response) {

                            AppGlobal.hideProgressDialog(getActivity());
                            try {
                                if (response.body() != null) {


                                    // getResult is not checked here: code 3 logs out, and every
                                    // other answer shows the server's message.
                                    if (response.body().getResponseCode() == 3) {

                                        AppGlobal.logoutApp(getActivity());
                                    } else {
                                        Toast.makeText(getActivity(), response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), FragmentHome.this.getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ReportUserResponse> call, Throwable t) {
                            try {


                                AppGlobal.hideProgressDialog(getActivity());

                                Toast.makeText(getActivity(), FragmentHome.this.getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Toast.makeText(getActivity(), this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the row at once, before the server answers. If the call fails the row stays removed
     * and the time-out message is shown.
     */
    public void doProfileLike(final String status, final int position) {

        if (AppGlobal.isNetwork(getActivity())) {

            // The record is kept before removal because the match dialog reads it after the row is
            // gone. Each request keeps its own record for its answer.
            resposeMatch = listMatches.get(position);
            // liked is final so the callback can use it, while the field itself may be overwritten
            // by a later like before this answer arrives.
            final MatchListResponse.ResultDatum liked = resposeMatch;
            String userId = AppGlobal.getStringPreference(getActivity(), "user_id");
            // Read before the removal below, while position still points at this row.
            String toUserId = listMatches.get(position).getUserId();

            // Removing shifts later rows up: taking position 2 out of five rows makes the old row
            // 3 the new row 2, so adapter positions match the list again only after the notify.
            listMatches.remove(position);
            adapter.notifyDataSetChanged();

            new RestClientToken(getActivity()).getInstance().get().likeProfile(userId, toUserId, status)
                    .enqueue(new Callback<LikeResponse>() {
                        @Override
                        public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {

                            try {
                                if (response.body() != null) {
                                    // Only a successful result whose code is not 3 and whose
                                    // isMatch is "1" opens the match dialog; every other answer is
                                    // silent.
                                    if (response.body().getResult()) {

                                        if (response.body().getResponseCode() == 3) {
                                            AppGlobal.logoutApp(getActivity());
                                        } else {
                                            // A null isMatch would throw a NullPointerException,
                                            // which the catch below prints.
                                            if (response.body().getIsMatch().equalsIgnoreCase("1")) {

                                                // Restores the field to this request's record. For
                                                // example, after liking A and then B, the field
                                                // holds B, yet A's match answer must still show A.
                                                resposeMatch = liked;
                                                openDialogForLikeProfile();
                                            }
                                        }

                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<LikeResponse> call, Throwable t) {
                            try {
                                // The removed row is not put back; only the message is shown.
                                Toast.makeText(getActivity(), FragmentHome.this.getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Toast.makeText(getActivity(), this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Full-screen match dialog built from resposeMatch, the record of the like that matched.
     */
    private void openDialogForLikeProfile() {
        dialogProfile = new Dialog(getActivity());
        dialogProfile.getWindow().requestFeature(Window.FEATURE_NO_TITLE);                                                            // Set No Title
        dialogProfile.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);                // Set Layout
        dialogProfile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));                                    // Set Transparent Background
        dialogProfile.setCancelable(true);                                                                                            // Set Cancelable
        View vi = getLayoutInflater().inflate(R.layout.dialog_profile_like, null, false);                    // Get Layout
        dialogProfile.setContentView(vi);                                                                                            // Set Dialog Layout
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Set Dialog Detail
        Window window = dialogProfile.getWindow();                                                                                    // Get Dialog Window
        lp.copyFrom(window.getAttributes());                                                                                // Copy Screen Width and Height With Dialog
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;                                                                        // Set Dialog Width With Screen Width
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;                                                                    // Set Dialog Height With Screen Height
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));                                                // Set Dialog Background Transparent
        window.setAttributes(lp);                                                                                            // Set Dialog Param


        final TextView tvMessage = dialogProfile.findViewById(R.id.tv_DialogProfileMatch_Message);
        TextView tvScrolling = dialogProfile.findViewById(R.id.tv_DialogProfileMatch_KeepScrolling);
        TextView tvName = dialogProfile.findViewById(R.id.tv_DialogProfileMatch_Name);

        TextView tvSubTitle = dialogProfile.findViewById(R.id.tv_DialogProfileMatch_SubTitle);


        // Name and subtitle come from resposeMatch, so the field must be set before this call, as
        // doProfileLike does.
        tvName.setText(resposeMatch.getUserName());
        tvSubTitle.setText("You & " + resposeMatch.getUserName() + " have matched, chat now!");
        ImageView imDP = dialogProfile.findViewById(R.id.image_DialogProfileMatch_DP);
        // The photo is set only when the thumb list contains a comma; otherwise the layout's own
        // image stays. A trailing comma is cut first, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg" and
        // splits into two names, and the first thumb and the first image are used.
        if (resposeMatch.getUserThumb().contains(",")) {
            String thumbString = resposeMatch.getUserThumb();
            if (thumbString.endsWith(",")) {
                int length = resposeMatch.getUserThumb().length();
                thumbString = resposeMatch.getUserThumb().substring(0, length - 1);
            }
            String[] thumb = thumbString.split(",");

            // The image list is trimmed and split the same way, and only its first entry is passed
            // on.
            String imageString = resposeMatch.getUserImage();
            if (imageString.endsWith(",")) {
                int length = resposeMatch.getUserImage().length();
                imageString = resposeMatch.getUserImage().substring(0, length - 1);
            }
            String[] images = imageString.split(",");
            AppGlobal.setImage(getActivity(), imDP, thumb[0], images[0]);
        }
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Dismisses first, then opens chat with the record held in resposeMatch at the
                // moment of the tap.
                dialogProfile.dismiss();

                Intent in = new Intent(getActivity(), ChatMatchesActivity.class);
                in.putExtra("allData", resposeMatch);
                startActivity(in);
            }
        });
        tvScrolling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialogProfile.dismiss();
            }
        });

        dialogProfile.show();
    }


    private void initSwipe() {

        // No drag directions and both horizontal swipes are allowed; onMove returns false, so rows
        // cannot be reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT| ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // getAdapterPosition gives the row's current index, which is used directly in
                // listMatches.
                int position = viewHolder.getAdapterPosition();

                // Either direction opens the same profile screen with the same extras as
                // onOpenProfile.
                if (direction == ItemTouchHelper.LEFT){

                    Intent in = new Intent(getActivity(), ProfileActivity.class);
                    in.putExtra("userId", listMatches.get(position).getUserId());
                    in.putExtra("distance", listMatches.get(position).getDistance());
                    in.putExtra("allData", listMatches.get(position));
                    startActivity(in);
                }else{

                    Intent in = new Intent(getActivity(), ProfileActivity.class);
                    in.putExtra("userId", listMatches.get(position).getUserId());
                    in.putExtra("distance", listMatches.get(position).getDistance());
                    in.putExtra("allData", listMatches.get(position));
                    startActivity(in);
                }
                // ItemTouchHelper leaves a swiped row off screen; notifyItemChanged rebinds it, so
                // the row returns to its place and stays in the list.
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;

                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;
                }
                // The default drawing slides the row by dX.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvFeed);
    }


    /**
     * Fetches the user's profile and copies each field into preferences under its own key;
     * setStringPreference takes the value first and the key second. Only a successful result
     * writes anything, and a failure is silent.
     */
    public void getUserDetails() {
        if (AppGlobal.isNetwork(getActivity())) {
            String userId = AppGlobal.getStringPreference(getActivity(), "user_id");

            new RestClientToken(getActivity()).getInstance().get().getUserProfile(userId)
                    .enqueue(new Callback<RegisterResponse>() {
                        @Override
                        public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {

                            try {
                                if (response.body() != null) {
                                    if (response.body().getResult()) {

                                        RegisterResponse.ResultData res = response.body().getResultData();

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


                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<RegisterResponse> call, Throwable t) {

                        }
                    });
        } else {
            Toast.makeText(getActivity(), this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

    }


}
