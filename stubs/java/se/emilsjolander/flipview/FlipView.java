// Stand-in for se.emilsjolander's FlipView: shows its adapter's pages one at a time and turns them on a horizontal fling (no flip animation).
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    private final GestureDetector gestures;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(Math.max(0, Math.min(currentPage, getPageCount() - 1)));
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private ListAdapter adapter;
    private OnFlipListener onFlipListener;
    private int currentPage;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A leftward fling (negative x velocity) goes one page forward and a rightward one
                // back; only a fling more horizontal than vertical that lands on an existing page
                // turns it, at once, while the real FlipView follows the finger and animates the
                // flip.
                int page = currentPage + (velocityX < 0 ? 1 : -1);
                if (Math.abs(velocityX) <= Math.abs(velocityY) || page < 0 || page >= getPageCount()) {
                    return false;
                }
                showPage(page);
                if (onFlipListener != null) {
                    onFlipListener.onFlippedToPage(FlipView.this, page, adapter.getItemId(page));
                }
                return true;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPage(0);
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Pages are shown whole here, so there is no next page to peek at. */
    public void peakNext(boolean peak) {
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    private void showPage(int page) {
        currentPage = page;
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        removeAllViews();
        if (page < getPageCount()) {
            addView(adapter.getView(page, old, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
