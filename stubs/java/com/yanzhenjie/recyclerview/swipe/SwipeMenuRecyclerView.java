// Stand-in for SwipeRecyclerView's SwipeMenuRecyclerView (the served 1.1.4 is built on the old support library, not
// androidx): item clicks; a swipe to the left slides the item over and reveals its right menu, drawn as a row of
// buttons that take clicks; load-more asks for the next page when the last item shows.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int RIGHT_DIRECTION = -1;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private SwipeItemClickListener itemClickListener;
    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled, loading, hasMore;
    private float downX, downY;
    private View touchedView;
    private View menuView; // the item whose menu is open or being swiped open
    private List<SwipeMenuItem> menuItems;
    private boolean swiping, menuTouch;
    private int pressedItem = -1;

    private final OnClickListener itemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (itemClickListener != null && position != NO_POSITION) itemClickListener.onItemClick(v, position);
        }
    };

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The library sets it when the holder is made, so a listener the adapter binds on the row wins.
                if (itemClickListener != null && !view.hasOnClickListeners()) view.setOnClickListener(itemClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setTranslationX(0);
                if (view == menuView) menuView = null;
            }
        });
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** Turns load-more on (this stand-in shows no footer view). */
    public void useDefaultLoadMore() {
        loadMoreEnabled = true;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Ends a load (refresh or load-more); hasMore says whether the last item should ask for more. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        // dataEmpty is ignored here, whereas in the library it and hasMore choose what the
        // load-more footer shows.
        loading = false;
        this.hasMore = hasMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        LayoutManager lm = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        if (!loadMoreEnabled || loading || !hasMore || loadMoreListener == null || adapter == null
                || adapter.getItemCount() == 0 || !(lm instanceof LinearLayoutManager)) return;
        if (((LinearLayoutManager) lm).findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
            loading = true;
            post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    /** Opens the right menu of the item at this adapter position, as a full swipe to the left does. */
    public void smoothOpenRightMenu(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null && createMenu(holder.itemView)) {
            // The library animates the opening over a set duration; this stub jumps straight to
            // the fully open offset.
            menuView.setTranslationX(-menuWidth());
            invalidate();
        }
    }

    void smoothCloseMenu() {
        // The menu closes at once with no animation, despite the method's name.
        if (menuView != null) menuView.setTranslationX(0);
        menuView = null;
        invalidate();
    }

    private boolean createMenu(View item) {
        int position = getChildAdapterPosition(item);
        if (menuCreator == null || position == NO_POSITION) return false;
        smoothCloseMenu();
        SwipeMenu left = new SwipeMenu(), right = new SwipeMenu();
        menuCreator.onCreateMenu(left, right, getAdapter().getItemViewType(position));
        // Only the right menu is used, so the left menu the creator fills is dropped and a swipe
        // to the right opens nothing, unlike in the library.
        if (right.getMenuItems().isEmpty()) return false;
        menuItems = right.getMenuItems();
        menuView = item;
        return true;
    }

    private int itemWidth(SwipeMenuItem item) {
        return item.getWidth() > 0 ? item.getWidth() : menuView.getHeight();
    }

    private int menuWidth() {
        int width = 0;
        for (SwipeMenuItem item : menuItems) width += itemWidth(item);
        return width;
    }

    private int menuItemAt(float x, float y) {
        if (y < menuView.getTop() || y >= menuView.getBottom()) return -1;
        float left = menuView.getRight() + menuView.getTranslationX();
        for (int i = 0; i < menuItems.size(); i++) {
            float right = left + itemWidth(menuItems.get(i));
            if (x >= left && x < right) return i;
            left = right;
        }
        return -1;
    }

    /**
     * While a menu is open, a touch either clicks one of its buttons or closes it. Otherwise a horizontal move to
     * the left on an item with a right menu becomes a swipe: the item follows the finger and, released past half
     * the menu width, stays open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchedView = findChildViewUnder(x, y);
                if (menuView != null) {
                    menuTouch = true;
                    pressedItem = menuItemAt(x, y);
                    if (pressedItem < 0) smoothCloseMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (menuTouch) return true;
                if (swiping) {
                    menuView.setTranslationX(Math.max(-menuWidth(), Math.min(0, x - downX)));
                    invalidate();
                    return true;
                }
                if (touchedView != null && downX - x > touchSlop && downX - x > Math.abs(y - downY) && createMenu(touchedView)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (menuTouch) {
                    menuTouch = false;
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && pressedItem >= 0 && menuView != null
                            && pressedItem == menuItemAt(x, y) && menuItemClickListener != null) {
                        menuItemClickListener.onItemClick(new SwipeMenuBridge(this, RIGHT_DIRECTION, pressedItem),
                                getChildAdapterPosition(menuView));
                    }
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    // The library also weighs the fling speed when it decides whether to open or
                    // close; this stub looks only at how far the item has moved.
                    if (menuView != null && menuView.getTranslationX() < -menuWidth() / 2f) {
                        menuView.setTranslationX(-menuWidth());
                        invalidate();
                    } else {
                        smoothCloseMenu();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /** Draws the open (or opening) menu in the space the item slid away from. */
    @Override
    public void draw(Canvas canvas) {
        // The library builds each menu from real button views laid out behind the item; this stub
        // paints the buttons onto the list's canvas after the children are drawn.
        super.draw(canvas);
        if (menuView == null || menuView.getTranslationX() == 0) return;
        float left = menuView.getRight() + menuView.getTranslationX();
        int top = menuView.getTop(), bottom = menuView.getBottom();
        for (SwipeMenuItem item : menuItems) {
            int w = itemWidth(item), h = item.getHeight() > 0 ? item.getHeight() : bottom - top;
            int l = (int) left, t = top + (bottom - top - h) / 2;
            Drawable bg = item.getBackground();
            if (bg != null) {
                bg.setBounds(l, t, l + w, t + h);
                bg.draw(canvas);
            }
            Drawable image = item.getImage();
            if (image != null) {
                int iw = image.getIntrinsicWidth(), ih = image.getIntrinsicHeight();
                image.setBounds(l + (w - iw) / 2, t + (h - ih) / 2, l + (w + iw) / 2, t + (h + ih) / 2);
                image.draw(canvas);
            }
            if (item.getText() != null && !item.getText().isEmpty()) {
                paint.setColor(item.getTextColor());
                canvas.drawText(item.getText(), l + w / 2f, t + h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
            }
            left += w;
        }
    }
}
