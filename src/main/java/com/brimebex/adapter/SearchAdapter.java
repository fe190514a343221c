/*
 * Shows search results in a RecyclerView: a user row for each non-null entry, and a progress row
 * for each null entry. The four-argument constructor adds a scroll listener that calls
 * OnLoadMoreListener when the last visible row comes within five rows of the list end. It then
 * sets isLoading so the request does not repeat until setLoaded is called. Tapping a row passes
 * that row's position to the OnOpenProfile callback.
 */
package com.brimebex.adapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.constants.OnLoadMoreListener;
import com.brimebex.model.MatchListResponse;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Only these two view types are produced; getItemViewType chooses between them by checking
     * whether the entry is null.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Set through setOnLoadMoreListener and may still be null when the first scroll happens.
     */
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Blocks repeated load requests; only setLoaded clears it.
     */
    private boolean isLoading;
    /**
     * For example, with 20 items and the last visible position at 15, 20 <= 15 + 5 holds and a
     * load is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    /**
     * Holds the caller's list reference rather than a copy, so entries the caller adds or removes
     * show up here after a notify call.
     */
    ArrayList<MatchListResponse.ResultDatum> listData;
    OnOpenProfile listener;

    /**
     * Leaves listData null, so getItemCount reports 0 until a list is supplied.
     */
    public SearchAdapter(Context appCompatActivity) {
        this.mContext = appCompatActivity;
    }

    /**
     * Attaches no scroll listener and sets no OnOpenProfile, so load-more never fires and row taps
     * do nothing.
     */
    public SearchAdapter(RecyclerView recyclerView, final Context appCompatActivity, ArrayList<MatchListResponse.ResultDatum> lstData) {
        this.listData = lstData;
        this.mContext = appCompatActivity;
    }
    public SearchAdapter(RecyclerView recyclerView, final Context appCompatActivity, ArrayList<MatchListResponse.ResultDatum> lstData, OnOpenProfile listener) {
        this.mContext = appCompatActivity;
        this.listData = lstData;
        this.listener = listener;
        // The RecyclerView must already have a LinearLayoutManager set; the cast and the scroll
        // callback both depend on it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Request the next page once the list end comes within the threshold
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no OnLoadMoreListener is registered, so scrolling stays
                    // blocked until setLoaded is called.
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
        return listData.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two constants gives a null holder.
        return viewType == VIEW_TYPE_ITEM ? new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false)) :
                (viewType == VIEW_TYPE_LOADING) ? new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loadmore, parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
        if (holderMain instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) holderMain;
            int colors[] = {mContext.getResources().getColor(R.color.start_color), mContext.getResources().getColor(R.color.end_color)};
            float[] pos = {0, 1};
            Shader.TileMode tile_mode = Shader.TileMode.CLAMP;
            // The gradient runs from start_color at x=250, y=20 to end_color at the origin, and
            // CLAMP holds the end colours beyond that range; setting it on the paint colours the
            // title text itself.
            LinearGradient lin_grad = new LinearGradient(250f, 20f, 0, 0, colors, pos, tile_mode);
            holder.tvTitle.getPaint().setShader(lin_grad);
            holder.tvTitle.setText("@" + listData.get(position).getUserName());

            // The distance string is parsed and rounded: "1.4" becomes 1, shown as "1 mile away",
            // and "2.6" becomes 3, shown as "3 miles away"; 0 also takes the singular form, and a
            // non-numeric string throws NumberFormatException.
            int value = (int) Math.round(Double.parseDouble(listData.get(position).getDistance()));
            if (value > 1) {
                holder.tvAway.setText(value + " miles away");
            } else {
                holder.tvAway.setText(value + " mile away");
            }
            // A thumb list with a comma gives its first photo; a single thumb is the photo.
            if (listData.get(position).getUserThumb().contains(",")) {
                String thumbString = listData.get(position).getUserThumb();
                // Drops one trailing comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg" before
                // splitting.
                if (thumbString.endsWith(",")) {
                    int length = listData.get(position).getUserThumb().length();
                    thumbString = listData.get(position).getUserThumb().substring(0, length - 1);
                }

                String thumb[] = thumbString.split(",");
                // The image list is trimmed and split the same way, but only the thumb string is
                // tested for a comma; an image string with no comma gives its whole value as
                // images[0].
                String imageString = listData.get(position).getUserImage();
                if (imageString.endsWith(",")) {
                    int length = listData.get(position).getUserImage().length();
                    imageString = listData.get(position).getUserImage().substring(0, length - 1);
                }

                String images[] = imageString.split(",");
                AppGlobal.setImage(mContext, holder.imDP, thumb[0], images[0]);
            } else {
                AppGlobal.setImage(mContext, holder.imDP, listData.get(position).getUserThumb(), listData.get(position).getUserImage());
            }
            // The position captured at bind time is what the callback receives when the row is
            // tapped.
            holder.lvMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOpenProfile(position);
                    }
                }
            });
        } else if (holderMain instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holderMain;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Wraps the name in an HTML font tag whose inline CSS paints the text with a purple-to-blue
     * gradient.
     */
    public String getString(String name) {
        return "<font style=\"" +
                "  background: linear-gradient(0deg,#be53ce 0,#385ed8 100%); " +
                "  background: linear-gradient(90deg,#be53ce,#385ed8); " +
                "  -webkit-background-clip: text; " +
                "  background-clip: text; " +
                "  -webkit-text-fill-color: transparent; " +
                "\">" +
                name + "</font>";
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return listData == null ? 0 : listData.size();
    }

    /**
     * Re-arms the scroll trigger so the next approach to the list end requests another page.
     */
    public void setLoaded() {
        isLoading = false;
    }


    /**
     * Caches the title, distance, photo and clickable container views of one search row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvAway;
        ImageView imDP;
        LinearLayout lvMain;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_ItemListSearch_title);
            tvAway = view.findViewById(R.id.tv_ItemListSearch_Away);
            imDP = view.findViewById(R.id.image_ItemListSearch_DP);
            lvMain = view.findViewById(R.id.linear_ItemSearch_Main);


        }

    }

    /**
     * Holds the progress bar shown for a null entry.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_loadmore);
        }
    }

    /**
     * Receives the adapter position of the row that was tapped.
     */
    public interface OnOpenProfile {
        void onOpenProfile(int position);
    }
}
