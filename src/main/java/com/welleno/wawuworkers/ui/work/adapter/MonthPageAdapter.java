/*
 * Pages a fixed list of prebuilt views for a ViewPager: a page is added to the container when
 * instantiated and removed when destroyed. The view itself serves as the page key, which is why
 * isViewFromObject compares by identity, and the count comes from UiUtil.sizeOf on the list.
 */
package com.welleno.wawuworkers.ui.work.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welleno.wawuworkers.util.UiUtil;

import java.util.List;

/**
 * 界面滑动 pager adapter
 */
public class MonthPageAdapter extends PagerAdapter {

    private List<View> pages;

    public MonthPageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return addPage(container, position);
    }

    /**
     * Attaches the view at pos and returns that same view as the key; addView throws if the view
     * still has another parent.
     */
    public View addPage(ViewGroup container, int pos) {
        container.addView(pages.get(pos));
        return pages.get(pos);
    }

    @Override
    public int getCount() {
        return UiUtil.sizeOf(pages);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list and is reattached when the page is
        // instantiated again.
        container.removeView((View) object);
    }
}
