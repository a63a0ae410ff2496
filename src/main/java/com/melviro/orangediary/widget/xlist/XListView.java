/*
 * Adds a fixed empty header and a tappable text footer to ListView, and turns reaching that footer
 * into one onLoadMore call at a time. Two flags hold the state: mEnablePullLoad gates everything,
 * and mPullLoading blocks repeat calls until the caller reports the page done through stopLoadMore
 * or setPullLoadEnable. The view listens to its own scroll state and calls startLoadMore when a
 * scroll settles with the footer as the last visible row; the footer's click listener calls the
 * same method.
 */
package com.melviro.orangediary.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a load-more footer. An empty header is always list item 0 (callers subtract 1 from
 * click positions). Pull-down refresh is not built: every caller switches it off and its onRefresh
 * is empty. The footer shows while pull-load is on; scrolling to it or tapping it calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListViewListener;

    /**
     * Only this text is shown or hidden; its wrapper stays in the list as the single footer item.
     */
    private final TextView mFooterText;

    private boolean mEnablePullLoad = false;
    /**
     * True from startLoadMore until stopLoadMore or setPullLoadEnable; while it is true, further
     * triggers are ignored.
     */
    private boolean mPullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twelve density-independent pixels converted to device pixels and truncated; at density
        // 2.0 this gives 24 px of padding on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        // Not selectable (the false), so taps on position 0 do nothing, but it still moves every
        // data row down by one position.
        addHeaderView(new LinearLayout(context), null, false);

        // The text sits in a container, so a hidden text leaves a zero-height row.
        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(v -> startLoadMore());
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Not selectable either, so a tap reaches only the text's own click listener and never
        // onItemClick; adding it in the constructor puts it in place before any adapter is set.
        addFooterView(footer, null, false);

        // Registers the list as its own scroll listener. setOnScrollListener is not overridden, so
        // a caller's call would replace this listener, and settled scrolls would then stop
        // loading.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
    }

    /**
     * Also ends a load in progress, so callers may switch it off instead of calling stopLoadMore.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterText.setText("查看更多");
    }

    /**
     * Shown only by the refresh header, which is not built.
     */
    public void setRefreshTime(String time) {
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void startLoadMore() {
        // Ignores the call while loading is off or a load is already running, so a tap and a
        // settled scroll together give one onLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        // Called directly, so setXListViewListener has to be called before pull-load is enabled.
        mListViewListener.onLoadMore();
    }

    /**
     * A scroll by the user that stops with the footer in view loads the next page; a short list
     * laid out whole does not.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the end of a scroll counts, and onScroll is empty, so layout passes and positions
        // in the middle of a fling never start a load.
        if (scrollState == SCROLL_STATE_IDLE && footerInView()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * The footer (last item) is in view below at least one data row.
     */
    private boolean footerInView() {
        // getCount includes the header and the footer, so with one of each there must be more than
        // 2 items. With 3 data rows the total is 5 and the footer is position 4, so it counts as
        // in view only when getLastVisiblePosition returns 4. With no data rows the total is 2 and
        // the result is false.
        int total = getCount();
        return total > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == total - 1;
    }
}
