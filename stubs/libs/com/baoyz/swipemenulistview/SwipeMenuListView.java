// Stand-in for the swipe menu list view library: a ListView whose rows slide left on a horizontal drag to show the creator's menu items; a tap on an item goes to the click listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int UNDECIDED = 0, SWIPING = 1, NOT_SWIPING = 2;
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnSwipeListener onSwipeListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuRow touchRow;
    private MenuRow openRow;
    private float downX, downY;
    private int downScroll;
    private int state;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            state = UNDECIDED;
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchRow = child instanceof MenuRow ? (MenuRow) child : null;
            downScroll = touchRow == null ? 0 : touchRow.getScrollX();
            if (openRow != null && openRow != touchRow) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Decides on the first move past the slop: a mostly horizontal drag on a row with a menu is a swipe. */
    private boolean isSwiping(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        if (state == UNDECIDED && ev.getActionMasked() == MotionEvent.ACTION_MOVE && (dx > touchSlop || dy > touchSlop)) {
            state = touchRow != null && touchRow.menuWidth > 0 && dx > dy ? SWIPING : NOT_SWIPING;
            if (state == SWIPING) {
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipeStart(touchRow.position);
                }
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return state == SWIPING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwiping(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSwiping(ev)) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int x = downScroll - (int) (ev.getX() - downX);
            touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, x)), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
            // The row snaps open or shut at once, unlike the library, which slides it there with a
            // scroller animation.
            touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
            openRow = open ? touchRow : null;
            state = NOT_SWIPING;
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeEnd(touchRow.position);
            }
        }
        return true;
    }

    /** A row: the adapter's view at full width, then one view per menu item beyond the right edge. */
    private class MenuRow extends LinearLayout {
        final View content;
        int position;
        int menuWidth;

        MenuRow(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, params == null ? LayoutParams.WRAP_CONTENT : params.height));
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setBackground(item.getBackground());
                view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                view.setText(item.getTitle());
                view.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    view.setTextSize(item.getTitleSize());
                }
                final int index = i;
                view.setOnClickListener(v -> {
                    if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        // The menu snaps shut here too, with no animation.
                        scrollTo(0, 0);
                    }
                });
                addView(view, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
        }
    }

    /** Wraps each row of the app's adapter in a MenuRow built by the creator for the row's view type. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            row.position = position;
            row.scrollTo(0, 0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
