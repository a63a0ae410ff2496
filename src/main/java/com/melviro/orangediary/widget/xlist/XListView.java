package com.melviro.orangediary.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header is always list item
 * 0 (callers subtract 1 from click positions); it shows only while pulling or refreshing. The
 * footer shows while pull-load is on; scrolling to it or tapping it calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * How far (px) the list must be pulled down at the top to refresh.
     */
    private static final int PULL_REFRESH_DELTA = 50;

    private IXListViewListener mListViewListener;

    private final TextView mHeaderText;
    private final TextView mFooterText;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    private String mRefreshTime;
    private float mLastY = -1;
    private float mPullDistance = 0;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        // Each text sits in a container, so a hidden text leaves a zero-height row.
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(pad, pad, pad, pad);
        mHeaderText.setVisibility(GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(v -> startLoadMore());
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            mHeaderText.setVisibility(GONE);
        }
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

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderText.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterText.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mListViewListener == null) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        mListViewListener.onLoadMore();
    }

    private void showHeader(String text) {
        mHeaderText.setText(mRefreshTime == null ? text : text + "\n最近更新：" + mRefreshTime);
        mHeaderText.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mEnablePullRefresh && !mPullRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getRawY();
                    mPullDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mLastY == -1) {
                        mLastY = ev.getRawY();
                    }
                    if (getFirstVisiblePosition() == 0) {
                        mPullDistance += ev.getRawY() - mLastY;
                        if (mPullDistance > 0) {
                            showHeader(mPullDistance > PULL_REFRESH_DELTA ? "松开刷新数据" : "下拉刷新");
                        }
                    }
                    mLastY = ev.getRawY();
                    break;
                default:
                    // Up or cancel: refresh when pulled far enough, else hide the header again.
                    if (getFirstVisiblePosition() == 0 && mPullDistance > PULL_REFRESH_DELTA) {
                        mPullRefreshing = true;
                        showHeader("正在刷新...");
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        mHeaderText.setVisibility(GONE);
                    }
                    mLastY = -1;
                    mPullDistance = 0;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A scroll by the user that stops with the footer in view loads the next page; a short list
     * laid out whole does not.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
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
        int total = getCount();
        return total > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == total - 1;
    }
}
