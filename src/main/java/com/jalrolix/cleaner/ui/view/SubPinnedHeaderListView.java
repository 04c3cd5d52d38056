/*
 * Shows the current group's header pinned over the top of a ListView whose adapter is a
 * GroupedSource. onScroll picks the group of the first visible row, gets its header view from the
 * adapter, measures it and computes pinnedOffsetY, which slides the pinned copy up as the next
 * group header arrives. dispatchDraw then paints that copy over the rows. dispatchTouchEvent turns
 * taps on the pinned header, or on its check_layout sub-view, into group or sub-view clicks, and
 * hands moving gestures back to the list. The list registers itself as its own scroll listener and
 * forwards both callbacks to any external one.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.adapter.ClickListenerBase;
import com.jalrolix.cleaner.adapter.GroupedSource;
import com.jalrolix.cleaner.adapter.HeaderClickListener;

public class SubPinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private final Rect hitRect = new Rect();
    private final PointF downPoint = new PointF();
    private int headerViewType = 0;
    private boolean pinHeaders = true;
    /**
     * Group index of the pinned header; onScroll updates it and click handling reports it.
     */
    private int pinnedSectionPosition = 0;
    private GroupedSource sectionAdapter;
    private View pinnedHeader;
    private View pinnedSubView;
    /**
     * Pinned view under the current down, or null when the list handles the gesture itself. While
     * set, the list gets no events until a release or a move past the slop.
     */
    private View pressedView;
    private OnScrollListener externalScrollListener;
    private int widthMode;
    private int heightMode;
    private MotionEvent downEvent;
    /**
     * Zero or negative: the vertical shift applied to the pinned header when drawing and hit
     * testing.
     */
    private float pinnedOffsetY;
    private int touchSlop;

    public SubPinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
        // The slop is 10 dp by this class's own conversion, not ViewConfiguration's.
        touchSlop = dpToPx(10);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    /**
     * Scales by horizontal physical dpi over the 160 dpi baseline rather than by density; at xdpi
     * 320, 10 dp gives 20 px.
     */
    private int dpToPx(int dp) {
        return Math.round((getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }

    private void clearPressedView() {
        pressedView = null;
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * Measures only when the header requests layout: full list width in the list's last width
     * mode, with an exact height when its layout params give a positive one, else unspecified. It
     * also caches check_layout as the pinned sub-view; an exception is printed and leaves the
     * header as it was.
     */
    private void layoutHeader(View headerView) {
        if (headerView.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
            int heightSpec;
            if (lp != null && lp.height > 0)
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            else
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            try {
                headerView.measure(widthSpec, heightSpec);
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                pinnedSubView = headerView.findViewById(R.id.check_layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tests against the view's hit rect shifted by pinnedOffsetY, grown by 8 dp above and by top
     * padding plus 6 dp below, and narrowed by the horizontal padding. At 2 px per dp, with no
     * padding or offset, a rect from 0 to 48 becomes -16 to 60.
     */
    private boolean hitTestHeader(View v, float x, float y) {
        v.getHitRect(hitRect);
        hitRect.top += (pinnedOffsetY - this.dpToPx(8));
        hitRect.bottom += (pinnedOffsetY + this.getPaddingTop() + this.dpToPx(6));
        hitRect.left += this.getPaddingLeft();
        hitRect.right -= this.getPaddingRight();
        return hitRect.contains((int) x, (int) y);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header lands on top of the rows.
        super.dispatchDraw(canvas);

        if (sectionAdapter == null || !pinHeaders || pinnedHeader == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(0, pinnedOffsetY);
        Rect cRect = new Rect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        canvas.clipRect(cRect);

        // A new bitmap of the header is rendered on each draw and painted at alpha 242 of 255,
        // about 95% opaque, inside a clip the height of the header.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), pinnedHeader.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        pinnedHeader.draw(new Canvas(bitmap));

        Paint paint = new Paint();
        paint.setAlpha(242);
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN && pressedView == null && pinnedHeader != null) {
            // The sub-view is tested first, so a tap on it wins over the surrounding header.
            if (pinnedSubView != null && hitTestHeader(pinnedSubView, x, y)) {
                pressedView = pinnedSubView;
            } else if (hitTestHeader(pinnedHeader, x, y)) {
                pressedView = pinnedHeader;
            }

            if (pressedView != null) {
                downPoint.x = x;
                downPoint.y = y;
                // A copy of the down event is kept so it can be replayed to the list if the
                // gesture becomes a scroll; clearPressedView recycles it.
                downEvent = MotionEvent.obtain(ev);
            }
        }

        if (pressedView != null && ev.getAction() == MotionEvent.ACTION_UP) {
            // The list still sees the release; the pinned view gets it only if the finger ends
            // inside the same tested area.
            super.dispatchTouchEvent(ev);
            boolean touched = hitTestHeader(pressedView, x, y);
            if (touched) {
                pressedView.dispatchTouchEvent(ev);
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                if (pressedView != pinnedSubView) {
                    // The item click listener must implement HeaderClickListener, or this cast
                    // throws.
                    HeaderClickListener listener = (HeaderClickListener) getOnItemClickListener();
                    if (listener != null) {
                        listener.onGroupClick(pinnedSectionPosition);
                    }
                } else {

                    // A sub-view tap needs the adapter's listener; without one the release throws.
                    if (sectionAdapter.getListener() == null) {
                        throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                    }
                    sectionAdapter.getListener().onItemClick(sectionAdapter, pinnedSectionPosition);
                }
                invalidate();
            }
            clearPressedView();
        } else if (pressedView != null && ev.getAction() == MotionEvent.ACTION_CANCEL) {
            clearPressedView();
        } else if (pressedView != null && ev.getAction() == MotionEvent.ACTION_MOVE) {

            // Vertical travel past the slop turns the tap into a scroll. The pinned view gets a
            // cancel, and the stored down plus this move are replayed to the list so scrolling
            // starts from where the finger first landed.
            if (Math.abs(y - downPoint.y) > touchSlop) {
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                pressedView.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();

                super.dispatchTouchEvent(downEvent);
                super.dispatchTouchEvent(ev);
                clearPressedView();
            }
        } else if (pressedView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // While a pinned view holds the gesture, smaller moves are consumed here and never reach
        // the list.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored so layoutHeader can measure the header with the same modes as the list.
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarded first, so the external listener sees every scroll even when pinning is off.
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // With nothing to pin, or with list header views still at the top, the pinned header is
        // dropped. Every visible row is made visible again, undoing rows hidden under an earlier
        // pinned copy.
        if (sectionAdapter == null || sectionAdapter.getCount() == 0 || !pinHeaders
                || firstVisibleItem < getHeaderViewsCount()) {
            pinnedHeader = null;
            pinnedOffsetY = 0f;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; ++i) {
                View itemView = getChildAt(i - firstVisibleItem);
                if (itemView != null) {
                    itemView.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Converts the first visible list index into an adapter position by skipping header views.
        int position = firstVisibleItem - getHeaderViewsCount();
        int headerPosition = sectionAdapter.getGroupIndex(position);

        // the current pinned header is only reused while the view type is unchanged
        View convertView = null;
        if (headerViewType == 0) {
            convertView = pinnedHeader;
        }
        // headerViewType is always 0 at this point, so the current header is always offered for
        // reuse, and a change means only a different group or no header yet.
        boolean changedHeader = (headerPosition != pinnedSectionPosition) || (convertView == null);  // a new section

        View header = sectionAdapter.getGroupView(headerPosition, convertView, this);
        if (changedHeader) {
            layoutHeader(header);
            pinnedSectionPosition = headerPosition;
        }
        pinnedHeader = header;   // change header
        // Called again after the adapter may have refreshed a reused view; it measures only if
        // that view requested layout.
        layoutHeader(header);
        headerViewType = 0;

        // push the pinned header up when the next group header reaches it
        pinnedOffsetY = 0;
        int pos;
        for (pos = position; pos < position + visibleItemCount; ++pos) {
            if (sectionAdapter.isGroup(pos)) {
                View subView = getChildAt(pos - position);
                float top = subView.getTop();
                float headerHeight = pinnedHeader.getMeasuredHeight();
                subView.setVisibility(VISIBLE);

                // A group row whose top lies within the header height pushes the pinned copy up:
                // with top 30 and row height 48 the offset is -18. A group row at or above the top
                // is hidden. When several rows qualify, the last one sets the offset.
                if (headerHeight >= top && top > 0) {
                    pinnedOffsetY = top - subView.getHeight();
                } else if (top <= 0) {
                    subView.setVisibility(INVISIBLE);
                }
            }
        }
        invalidate();
    }

    /**
     * Forwards the scroll state to the external scroll listener.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null)
            externalScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeader = null;   // release
        // The adapter must implement GroupedSource, or this cast throws; dropping the old header
        // keeps a stale one from being drawn.
        sectionAdapter = (GroupedSource) adapter;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(ClickListenerBase listenerBase) {
        super.setOnItemClickListener(listenerBase);
    }

    /**
     * external scroll listener
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored instead of passed up, because every constructor already registers the list as its
        // own listener, which forwards both callbacks.
        externalScrollListener = listener;
    }

    public void setPinHeaders(boolean pinHeaders) {
        // Takes effect on the next onScroll.
        this.pinHeaders = pinHeaders;
    }
}
