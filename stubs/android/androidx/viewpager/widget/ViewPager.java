// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager): a plain ViewGroup that
// shows one adapter page at a time (the pages next to it are kept ready), moves to another page
// on setCurrentItem or on a horizontal swipe, and tells the OnPageChangeListener.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    // Pages that exist now, by position: the current one and its neighbours.
    private final SparseArray<Object> mItems = new SparseArray<>();
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private OnPageChangeListener mListener;
    private int mCurItem;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item) {
        // Jumps straight to the page without the smooth scroll AndroidX runs after the first
        // layout, and reports no scroll states.
        moveTo(item);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private void moveTo(int item) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollTo(mCurItem * getPageWidth(), 0);
        if (mListener != null) {
            if (changed) {
                mListener.onPageSelected(mCurItem);
            }
            // Called even when the page is unchanged; AndroidX returns early with no callbacks
            // when asked for the current item.
            mListener.onPageScrolled(mCurItem, 0, 0);
        }
    }

    // Creates the current page and its neighbours, and drops pages further away.
    private void populate() {
        int count = getCount();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (Math.abs(position - mCurItem) > 1 || position >= count) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        // Keeps one page on each side, as AndroidX does by default, but there is no
        // setOffscreenPageLimit to change it.
        for (int position = mCurItem - 1; position <= mCurItem + 1; position++) {
            if (position >= 0 && position < count && mItems.get(position) == null) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getPageWidth();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0) {
                continue;
            }
            int left = getPaddingLeft() + position * width;
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
        }
        if (!mDragging) {
            scrollTo(mCurItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfMoved(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCount() == 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfMoved(ev);
                }
                if (mDragging) {
                    dragBy(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    // A swipe past a quarter of the page turns it.
                    int threshold = Math.max(mTouchSlop, getPageWidth() / 4);
                    // Uses distance only; AndroidX also weighs fling velocity and a minimum fling
                    // distance, so a fast short swipe turns its page but not this one.
                    int target = mCurItem;
                    if (dx < -threshold) {
                        target = mCurItem + 1;
                    } else if (dx > threshold) {
                        target = mCurItem - 1;
                    }
                    moveTo(target);
                    if (mListener != null) {
                        // Goes straight from dragging to idle; AndroidX reports settling in
                        // between while the page animates.
                        mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    moveTo(mCurItem);
                    if (mListener != null) {
                        mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                break;
        }
        return true;
    }

    private void startDragIfMoved(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dx > mTouchSlop && dx > dy) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mListener != null) {
                mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
        }
    }

    // Follows the finger, within the first and the last page.
    private void dragBy(float dx) {
        int width = getPageWidth();
        int x = (int) (mCurItem * width - dx);
        x = Math.max(0, Math.min(x, (getCount() - 1) * width));
        scrollTo(x, 0);
        if (mListener != null && width > 0) {
            int position = x / width;
            int pixels = x - position * width;
            mListener.onPageScrolled(position, (float) pixels / width, pixels);
        }
    }
}
