package com.brimebex.adapter;

import android.content.Context;

/**
 * Photo pager of a profile screen (visited or own), paged like the feed cards.
 */
public class MyPagerVisitProfileAdapter extends MyPagerAdapter {

    public MyPagerVisitProfileAdapter(Context context, String[] thumbs, String[] images) {
        super(context, thumbs, images);
    }
}
