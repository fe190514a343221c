/*
 * Shows a paged feed of user profile cards, each with a photo pager, name, age and distance, plus
 * buttons to open, match, reject or see more. A null entry in the list marks a loading row, which
 * gets a spinner layout instead of a card. The four-argument constructor attaches a scroll
 * listener that calls onLoadMore when the user nears the end and then sets isLoading. The owner
 * must call setLoaded after adding the next page, or no further loads start. Taps are reported
 * through OnOpenProfile with the bound position, and match and reject first wait for a swipe
 * animation to finish.
 */
package com.brimebex.adapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.constants.OnLoadMoreListener;
import com.brimebex.model.MatchListResponse;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class FeedViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<MatchListResponse.ResultDatum> listData;
    Context mContext;
    OnOpenProfile listener;
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder; a null list entry
     * maps to the loading type.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * True from the moment a load is triggered until setLoaded clears it; it blocks repeat
     * triggers while scrolling goes on.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Number of rows before the end at which a load is triggered; see the scroll check below.
     */
    private int visibleThreshold = 5;
    /**
     * Refreshed from the layout manager on every scroll event and read only inside the scroll
     * check.
     */
    private int lastVisibleItem, totalItemCount;

    public interface OnOpenProfile {
        void onOpenProfile(int position);

        void onMoreOption(int position);

        void onMatchProfile(int position);

        void onRejectProfile(int position);
    }

    public FeedViewAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Registers no scroll listener and leaves listener null, so with this constructor onLoadMore
     * is never called and taps on cards are ignored.
     */
    public FeedViewAdapter(RecyclerView recyclerView, Context context, ArrayList<MatchListResponse.ResultDatum> list) {
        this.listData = list;
        this.mContext = context;
    }

    public FeedViewAdapter(RecyclerView recyclerView, Context context, ArrayList<MatchListResponse.ResultDatum> list, OnOpenProfile listener) {
        this.mContext = context;
        this.listData = list;
        this.listener = listener;
        // The RecyclerView must already have a LinearLayoutManager set, since it is cast here and
        // then read on every scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // A load starts when the last visible index plus the threshold reaches the item
                // count. Example: with 20 items and last visible index 15, 20 <= 20 holds and
                // onLoadMore fires; at index 14, 20 <= 19 fails and nothing happens.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no load listener is registered, so the check stays off until
                    // setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element stands for the loading row, so the list holds nulls only where a spinner
        // is wanted.
        return listData.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType only returns the two known types, so that path never reaches the null
        // branch.
        return viewType == VIEW_TYPE_ITEM ?
                new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feed_view, viewGroup, false))
                : viewType == VIEW_TYPE_LOADING ?
                new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_loadmore, viewGroup, false))
                : null;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvAway;
        RelativeLayout rvMain;
        ViewPager viewPager;
        CircleIndicator indicator;
        ImageView imDP, imMatch, imReject, imMore;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_ItemListFeed_title);
            tvAway = view.findViewById(R.id.tv_ItemListFeed_Away);
            rvMain = view.findViewById(R.id.relative_ItemMain);
            viewPager = view.findViewById(R.id.viewPager_ListPhotos);
            indicator = view.findViewById(R.id.indicator_ViewPager);
            imDP = view.findViewById(R.id.image_ItemListFeed_DP);
            imMatch = view.findViewById(R.id.image_HomeFeed_Like);
            imReject = view.findViewById(R.id.image_HomeFeed_Reject);
            imMore = view.findViewById(R.id.image_HomeFeed_More);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_loadmore);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder myViewHolder, final int position) {
        if (myViewHolder instanceof FeedViewAdapter.MyViewHolder) {
            final FeedViewAdapter.MyViewHolder holder = (FeedViewAdapter.MyViewHolder) myViewHolder;
            // Builds a two-color gradient running from (250, 20) to the origin, with CLAMP
            // extending the end colors past that span. It is set as the shader of the title's
            // paint, so the text is drawn in the gradient.
            int[] color = {mContext.getResources().getColor(R.color.start_color), mContext.getResources().getColor(R.color.end_color)};
            float pos[] = {0f, 1.0f};
            Shader.TileMode tile_mode = Shader.TileMode.CLAMP;
            LinearGradient lin_grad = new LinearGradient(250f, 20f, 0f, 0f, color, pos, tile_mode);
            holder.tvTitle.getPaint().setShader(lin_grad);
            // The title reads like "@name, 25", built from the user name and age.
            holder.tvTitle.setText("@" + listData.get(position).getUserName() + ", " + listData.get(position).getAge());
            // Distance arrives as a decimal string and is rounded to a whole number before
            // conversion; the returned float is shown as is. A non-numeric string throws
            // NumberFormatException here.
            float distanceSet = AppGlobal.getCurrentVolumeFromServer(mContext, Math.round(Double.parseDouble(listData.get(position).getDistance())));
            String stFlag = "km";
            // The unit follows the stored "distance" preference: "Miles", in any letter case,
            // gives "mile", and anything else gives "km".
            if (AppGlobal.getStringPreference(mContext, "distance").equalsIgnoreCase("Miles"))
                stFlag = "mile";
            // Adds a plural "s" only above 1. Example: 3.0 prints "3.0 kms away", 1.0 prints "1.0
            // km away" and 0.0 prints "0.0 km away".
            if (distanceSet > 1)
                holder.tvAway.setText(distanceSet + " " + stFlag + "s away");
            else
                holder.tvAway.setText(distanceSet + " " + stFlag + " away");
            // Thumb and image fields hold comma-separated URLs when a user has several photos, and
            // one trailing comma is cut off before splitting. Example: "a,b," becomes "a,b" and
            // then ["a", "b"].
            if (listData.get(position).getUserThumb().contains(",")) {
                String thumbString = listData.get(position).getUserThumb();
                if (thumbString.endsWith(",")) {
                    int length1 = listData.get(position).getUserThumb().length();
                    thumbString = listData.get(position).getUserThumb().substring(0, length1 - 1);
                }
                String[] thumb = thumbString.split(",");

                // The image string is split on its own, so its array length can differ from that
                // of the thumb array passed alongside it.
                String imageString = listData.get(position).getUserImage();
                if (imageString.endsWith(",")) {
                    int length1 = listData.get(position).getUserImage().length();
                    imageString = listData.get(position).getUserImage().substring(0, length1 - 1);
                }
                String[] images = imageString.split(",");
                // The first thumb and image become the avatar, and the full arrays feed a new
                // pager adapter. The indicator is bound after setAdapter so it can count the
                // pages.
                AppGlobal.setImage(mContext, holder.imDP, thumb[0], images[0]);
                MyPagerAdapter viewPagerAdapter = new MyPagerAdapter(mContext, thumb, images);
                holder.viewPager.setAdapter(viewPagerAdapter);
                holder.indicator.setViewPager(holder.viewPager);
            } else {
                // A single thumb without a comma is that one photo.
                AppGlobal.setImage(mContext, holder.imDP, listData.get(position).getUserThumb(), listData.get(position).getUserImage());
                // The single values are wrapped in one-element arrays, so the pager and indicator
                // show exactly one page.
                holder.viewPager.setAdapter(new MyPagerAdapter(mContext, new String[]{listData.get(position).getUserThumb()}, new String[]{listData.get(position).getUserImage()}));
                holder.indicator.setViewPager(holder.viewPager);
            }

            // Click listeners capture the position of this bind and are reassigned each time, so a
            // recycled card reports its current row.
            holder.imDP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenProfile(position);
                    }
                }
            });

            // Matching first plays the right swipe on the whole card and only calls onMatchProfile
            // when the animation ends; with no listener, neither the animation nor the callback
            // happens.
            holder.imMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        final Animation animMatch = AnimationUtils.loadAnimation(mContext, R.anim.right_swipe);
                        holder.rvMain.startAnimation(animMatch);
                        animMatch.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                listener.onMatchProfile(position);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });

            // Rejecting mirrors matching, using the left swipe animation and onRejectProfile.
            holder.imReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        final Animation animReject = AnimationUtils.loadAnimation(mContext, R.anim.left_swipe);
                        holder.rvMain.startAnimation(animReject);
                        animReject.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                listener.onRejectProfile(position);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });

            holder.imMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreOption(position);
                    }
                }
            });
        } else if (myViewHolder instanceof FeedViewAdapter.LoadingViewHolder) {
            // The loading row only needs its spinner set to indeterminate.
            FeedViewAdapter.LoadingViewHolder loadingViewHolder = (FeedViewAdapter.LoadingViewHolder) myViewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Wraps the given text in an HTML font tag whose inline CSS paints a gradient clipped to the
     * text; the text is inserted as is, without escaping.
     */
    public String getString(String chackStatus) {
        String checkStatuss = "<font style=\"" +
                "  background: linear-gradient(0deg,#be53ce 0,#385ed8 100%);" +
                "   background: linear-gradient(90deg,#be53ce,#385ed8);" +
                "   -webkit-background-clip: text;" +
                "   background-clip: text;" +
                "   -webkit-text-fill-color: transparent; " +
                "\">" + chackStatus + "</font>";
        return checkStatuss;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list was supplied, as with the one-argument constructor.
        return listData == null ? 0 : listData.size();
    }

    /**
     * Must be called after a load finishes so the scroll listener can trigger the next one.
     */
    public void setLoaded() {
        isLoading = false;
    }
}
