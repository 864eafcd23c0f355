/*
 * setViewPager must be called last. It reads the tab layout id, the text view id and the
 * even-distribution flag already set, clears the strip, and inflates one tab per adapter page, and
 * each tab's click selects its page. The pager's page events are passed on to the listener from
 * setOnPageChangeListener, and a page selection redraws the strip. The underline is drawn under
 * the child at the pager's current item, so it moves when the selection changes, not during a
 * swipe.
 */
package com.torrirel.download.free.ebooks.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page, titled from the adapter, with the selected tab
 * underlined.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public final LinearLayout tabStrip;
    public final Paint indicatorPaint = new Paint();
    public int tabViewLayoutId;
    public int tabViewTextViewId;
    public boolean distributeEvenly;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Subclassed inline so the underline is drawn after the children, on top of them.
        tabStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Skips drawing while no pager is set or when the current item has no tab yet.
                if (viewPager != null && getChildCount() > viewPager.getCurrentItem()) {
                    View tab = getChildAt(viewPager.getCurrentItem());
                    // 3 dp in pixels: at a density of 2.0 the bar is 6 px high, spanning the tab's
                    // left to right edge at the bottom of the strip.
                    int height = (int) (3 * getResources().getDisplayMetrics().density);
                    canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(),
                            indicatorPaint);
                }
            }
        };
        tabStrip.setWillNotDraw(false);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first color is used, so at least one must be passed; the invalidate repaints
        // the underline at once.
        indicatorPaint.setColor(colors[0]);
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(final ViewPager pager) {
        // Old tabs are removed first, so a second call rebuilds the tabs instead of adding to
        // them; a null pager leaves an empty strip.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the strip so the underline moves to the newly selected page.
                tabStrip.invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });

        // The pager needs an adapter before this call. The tab count and titles are read once, so
        // later adapter changes need another setViewPager.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating with the strip as parent but not attached gives the tab LinearLayout
            // params, which the cast below relies on.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView titleView = tabView.findViewById(tabViewTextViewId);
            titleView.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // A width of 0 with a weight of 1 splits the strip's width equally among the tabs.
                lp.width = 0;
                lp.weight = 1;
            }
            // The loop index is copied into a final local so each click listener keeps its own
            // tab's position.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
    }
}
