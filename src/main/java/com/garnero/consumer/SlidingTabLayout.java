/*
 * Keeps a horizontal strip of text tabs in step with a ViewPager. setViewPager clears the strip,
 * adds a page listener and builds one tab per adapter page. Tab clicks move the pager, and pager
 * changes call selectTab. That one method handles both directions, highlighting the tab by alpha
 * and centring it by scrolling.
 */
package com.garnero.consumer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * Tapping a tab shows its page, and swiping the pager selects the matching tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DIPS = 16;
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final LinearLayout tabStrip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Few tabs share the full width; many tabs scroll.
        setFillViewport(true);
        // The strip is the scroll view's only child, and child index i is the tab for page i,
        // which selectTab relies on.
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds the tabs from the pager's current adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // A null pager leaves the strip empty.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter set yet no tabs are built, and a later call to setViewPager is needed.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            tab.setText(adapter.getPageTitle(i));
            // A final copy of i is captured by the click listener, so each tab opens its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with fill-viewport splits leftover width evenly when the tabs are narrower
            // than the view.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // The pager's current item is highlighted once all tabs exist, so the first display
        // matches the pager.
        selectTab(viewPager.getCurrentItem());
    }

    private TextView createTabView(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        // Converts dp to pixels: 16 dp at density 2.0 gives 32 px on each side.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }

    /**
     * Marks the tab at position as selected, dims the others and scrolls the selected tab into
     * view.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
        // getChildAt gives null for a position with no tab, and then there is no scroll.
        final View selectedTab = tabStrip.getChildAt(position);
        if (selectedTab != null) {
            // The scroll is posted so that it runs after layout, when the tab's left edge and
            // width are known.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: with its left edge at 400, a width of 200 and a view 600
                    // wide, the target is 400 - (600 - 200) / 2 = 200.
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
