/*
 * Feeds a ViewPager one ImageView per image URL; each view is created when the pager asks for its
 * page and removed when the pager drops it.
 */
package com.brimebex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimebex.constants.AppGlobal;

/**
 * Photo pager of a feed card: page i shows images[i], with thumbs[i] while it loads.
 */
public class MyPagerAdapter extends PagerAdapter {

    Context mContext;
    /**
     * thumbs must hold at least images.length entries, since instantiateItem indexes both arrays
     * by the same position.
     */
    String[] thumbs, images;

    public MyPagerAdapter(Context context, String[] thumbs, String[] images) {
        this.mContext = context;
        this.thumbs = thumbs;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The view has to be added to the container here, because the pager only displays what
        // instantiateItem added.
        container.addView(imageView);
        AppGlobal.setImage(mContext, imageView, thumbs[position], images[position]);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
