package km.hongsite.com.member;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for the next page: when load-more is enabled and neither a load nor a
 * refresh is running, the last row coming into view marks it loading and calls onLoadMore once;
 * stopLoadMore clears that.
 */
public class WRecyclerView extends RecyclerView {
    private WRecyclerViewListener mListener;
    private boolean mPullLoadEnable = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    public interface WRecyclerViewListener {
        void onLoadMore();
    }

    public WRecyclerView(Context context) {
        super(context);
    }

    public WRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWRecyclerListener(WRecyclerViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setPullRefresh(boolean refreshing) {
        mPullRefreshing = refreshing;
    }

    public boolean ismPullLoading() {
        return mPullLoading;
    }

    public void stopLoadMore() {
        mPullLoading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        checkLoadMore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        checkLoadMore();
    }

    private void checkLoadMore() {
        if (!mPullLoadEnable || mPullLoading || mPullRefreshing || mListener == null || getAdapter() == null) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager && getAdapter().getItemCount() > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            mPullLoading = true;
            mListener.onLoadMore();
        }
    }
}
