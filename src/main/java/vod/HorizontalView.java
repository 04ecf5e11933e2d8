/*
 * A sideways-scrolling row of adapter items, drawn as one line of children inside an AdapterView.
 * The adapter or its observer sets mDataChanged, and the next measure or layout rebuilds every
 * child from the adapter through fillChildren. onMeasure sizes each child with measureItem, and
 * onLayout places them left to right, which yields mMaxX, the furthest scroll offset. One
 * GestureDetector fed from dispatchTouchEvent turns drags into scrollTo calls and flings into
 * Scroller runs that computeScroll plays frame by frame, all clamped to 0..mMaxX. Taps are matched
 * against child bounds and reported with the child's index as the item position.
 */
package vod;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * One row of adapter items laid out left to right, scrolled sideways by dragging or flinging. A
 * tap on an item is reported to the OnItemClickListener with the item's adapter position. Rows
 * hold a page of items, so every item gets its own view; nothing is recycled.
 */
public class HorizontalView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Starts true so the first measure builds the children; setAdapter and the data observer set
     * it, and only fillChildren clears it.
     */
    private boolean mDataChanged = true;
    /**
     * The largest scrollX allowed, worked out in onLayout; until the first layout it is 0, so
     * clampX pins every scroll to the start.
     */
    private int mMaxX = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * onChanged keeps the scroll offset, and onLayout pulls it back if the new row is shorter;
     * onInvalidated also returns the row to its start.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            scrollTo(0, 0);
            requestLayout();
            invalidate();
        }
    };

    private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any running fling, and returning true lets dispatchTouchEvent report
            // the down as handled, so this view keeps getting the rest of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A drag only claims the touch stream when it is more horizontal than vertical, so a
            // vertical drag can still scroll an enclosing list.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // A sideways drag belongs to this row, not to a scrolling parent.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            // distanceX is the old finger position minus the new one: a 30 px move to the left
            // gives 30, so scrollX grows by 30 and the content slides left, clamped to 0..mMaxX.
            scrollTo(clampX(getScrollX() + (int) distanceX), 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling to the left has a negative velocityX while scrollX must grow, hence the sign
            // flip; the Scroller itself keeps the end point inside 0..mMaxX with y held at 0.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Children sit in content coordinates, so the scroll offset is added to the tap: a tap
            // at x 40 with scrollX 300 is tested at 340.
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    // The child index is also the adapter position, because fillChildren adds
                    // exactly one child per item in adapter order.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            // A tap on padding or margins between items reports nothing.
            return false;
        }
    };

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter loses this observer so its later changes no longer touch this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Any fling, scroll offset and old children are dropped; the new children are built on the
        // next measure because mDataChanged is set.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        removeAllViewsInLayout();
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // The row has no selection, so selection calls do nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds the children from the adapter after it was set or changed.
     */
    private void fillChildren() {
        if (!mDataChanged) {
            return;
        }
        mDataChanged = false;
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // No convertView is passed, so the adapter inflates a fresh view for every item on
            // each rebuild.
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(params)) {
                params = generateLayoutParams(params);
            }
            // addViewInLayout with true does not request another layout, which matters because
            // this runs inside onMeasure or onLayout.
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Every child ends up with MarginLayoutParams, since measureItem and onLayout cast to that
        // type without checking.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private void measureItem(View child, int heightMode, int availableHeight) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // The item's own vertical margins come out of the height it may use, never below 0.
        availableHeight = Math.max(0, availableHeight - lp.topMargin - lp.bottomMargin);
        // Only a positive fixed width is kept; MATCH_PARENT and WRAP_CONTENT both measure at the
        // child's natural width, since the row has no width limit.
        int widthSpec = lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        // Fixed heights win, MATCH_PARENT fills only under an exact parent height, an unbounded
        // parent gives no limit, and everything else is capped at the space left.
        if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are rebuilt first so the sizes below belong to the adapter's current items.
        fillChildren();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingV = getPaddingTop() + getPaddingBottom();
        int available = Math.max(0, heightSize - paddingV);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureItem(child, heightMode, available);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        int height;
        // An exact height is taken as given; otherwise the tallest child sets it, for example
        // AT_MOST 200 with 10 px padding top and bottom and a 120 px child with 8 px margins gives
        // 128 + 20 = 148, then min(148, 200) = 148.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = maxChildHeight + paddingV;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // The width is whatever the parent offers; the content may be wider, which is what the
        // scrolling is for.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Data changed between measure and layout, so the new children are measured here against
        // the row's actual inner height as an exact size.
        if (mDataChanged) {
            // The adapter changed after the last measure pass.
            fillChildren();
            int available = Math.max(0, bottom - top - getPaddingTop() - getPaddingBottom());
            for (int i = 0; i < getChildCount(); i++) {
                measureItem(getChildAt(i), MeasureSpec.EXACTLY, available);
            }
        }
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            child.layout(x, y + lp.topMargin, x + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
        // How far the content overhangs the view: three 100 px items with no margins or padding
        // end at x 300, so in a 250 px row mMaxX is 50; a row narrower than the view gives 0.
        mMaxX = Math.max(0, x + getPaddingRight() - (right - left));
        // If the content got shorter the offset is pulled back to the new end.
        if (getScrollX() > mMaxX) {
            scrollTo(mMaxX, 0);
        }
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, mMaxX));
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each draw moves to its next position and posts another frame; it
        // stops once the Scroller reports it is finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clampX(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first and the gesture detector sees every event anyway, so a tap
        // on a clickable child still drives scrolling and item clicks.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
