/*
 * Extends SwipeRefreshLayout so the app's own refresh listener fires both on a user pull and when
 * refreshing is switched on from code. It also keeps a RecyclerView child from scrolling while a
 * refresh runs. The scrollable child is found lazily by ensureTarget and cached in mTarget.
 * onFinishInflate, onInterceptTouchEvent, setRefreshing and canChildScrollUp all read it through
 * that method.
 */
package com.bravetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravetra.R;

public class RefreshLayout extends SwipeRefreshLayout {

    private com.bravetra.listener.OnRefreshListener mOnRefreshListener;
    private View mTarget; //元素

    public RefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Tints the pull spinner with the app accent color for both constructors.
     */
    void init(Context context) {
        setColorSchemeResources(R.color.colorAccent);
    }

    /**
     * Adapts the app listener to the base class callback; passing null removes both, so later
     * programmatic refreshes notify nobody.
     */
    public void setOnRefreshListener(com.bravetra.listener.OnRefreshListener listener) {
        mOnRefreshListener = listener;
        if (listener != null) {
            super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listener.onRefresh();
                }
            });
        } else {
            super.setOnRefreshListener(null);
        }
    }

    /**
     * Registers a platform listener directly without touching mOnRefreshListener, so
     * setRefreshing(true) from code will not call it.
     */
    @Deprecated
    @Override
    public void setOnRefreshListener(androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }

    @Override // 设置进度对话框隐藏显示
    public void setRefreshing(boolean refreshing) {
        // Ignores calls that don't change state, so repeated setRefreshing(true) fires the
        // listener only once.
        if (refreshing != isRefreshing()) {
            super.setRefreshing(refreshing);
            // 刷新监听处理
            if (refreshing && mOnRefreshListener != null) {
                ensureTarget();
                // Skips the callback while a RecyclerView target is mid-layout, so the listener
                // isn't run during a layout pass; the spinner still shows.
                if (mTarget != null)
                    if (mTarget instanceof RecyclerView && ((RecyclerView) (mTarget)).isComputingLayout())
                        return;
                mOnRefreshListener.onRefresh();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureTarget();
        if (mTarget != null) {
            // 对RecyclerView设置Touch事件 让进度条在加载的时候RecyclerView不能滑动
            if (mTarget instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) mTarget;
                // Returns isRefreshing, so touches are swallowed only during a refresh and pass
                // through again once it ends.
                recyclerView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return isRefreshing();
                    }
                });
            }
        }
    }

    @Override // 事件拦截
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ensureTarget();
        if (mTarget != null) {
            // When the list can still scroll up, the gesture goes to the list instead of starting
            // a pull.
            if (mTarget.canScrollVertically(-1)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns true when the target can still scroll upward, which tells the caller a pull should
     * not start; with no target it defers to ViewCompat.
     */
    public boolean canChildScrollUp() {
        ensureTarget();
        if (mTarget != null && mTarget.canScrollVertically(-1)) {
            boolean scrollUp = mTarget.canScrollVertically(-1);
            if (!scrollUp) { // 如果是RecyclerView需不支持向上滑动，需要根据其FirstItem的Top来判断
                // 通过当前Item距离顶部位置来判断是否可以继续向上刷新
                if (getChildAt(0) != null
                        && getChildAt(0).getTop() < 0) {
                    return true;
                }
            }
            scrollUp = mTarget.canScrollVertically(-1);
            return scrollUp;
        }
        return ViewCompat.canScrollVertically(mTarget, -1);
    }

    // 识别当前view是不是滚动视图
    private void ensureTarget() {
        // Picks the first child whose class name lacks CircleImageView, the spinner the base class
        // adds itself; with no other child mTarget stays null and is searched again on the next
        // call.
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                String simpleName = child.getClass().getSimpleName();
                if (simpleName.contains("CircleImageView"))
                    continue;
                mTarget = child;
                break;
            }
        }
    }

}
