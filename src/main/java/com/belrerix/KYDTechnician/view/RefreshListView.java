/*
 * Touch handling turns a downward drag at the top of the list into header padding. The header is
 * revealed as the finger moves and switches to release mode once it is fully shown. On lift it
 * either starts refreshing and calls onRefresh, or hides again. Reaching the last row shows the
 * footer and calls onLoadMore. Both kinds of load end only through onRefreshComplete, and until
 * then a running refresh blocks new pulls and a running load-more blocks new loads.
 */
package com.belrerix.KYDTechnician.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerix.KYDTechnician.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底部加载更多的 ListView
 * 头布局 refresh_header 平时以负的 paddingTop 藏起来；脚布局 refresh_listview_footer 始终占位，加载时才显示。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_PULL_REFRESH = 0;// 下拉刷新
	private static final int STATE_RELEASE_REFRESH = 1;// 松开刷新
	private static final int STATE_REFRESHING = 2;// 正在刷新

	private View mHeaderView;
	private ImageView ivArrow;
	private ProgressBar pbProgress;
	private TextView tvTitle;
	private TextView tvTime;
	private int mHeaderViewHeight;
	private View mFooterView;

	/**
	 * -1 means there is no gesture origin yet; it is set on down, or on the first move if the down
	 * was not seen.
	 */
	private int startY = -1;
	/**
	 * True while a pull is in progress, so a move that goes back above the start stays with the
	 * header instead of scrolling the list.
	 */
	private boolean isPulling;
	private int mCurrentState = STATE_PULL_REFRESH;
	private boolean isLoadingMore;
	private OnRefreshListener mListener;

	public RefreshListView(Context context) {
		super(context);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHeaderView = View.inflate(getContext(), R.layout.refresh_header, null);
		ivArrow = (ImageView) mHeaderView.findViewById(R.id.iv_arr);
		pbProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_progress);
		tvTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
		tvTime = (TextView) mHeaderView.findViewById(R.id.tv_time);
		// Measured with unspecified specs so the header's natural height is known before layout;
		// that height then hides it as negative top padding.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
		addHeaderView(mHeaderView, null, false);
		refreshState();

		mFooterView = View.inflate(getContext(), R.layout.refresh_listview_footer, null);
		mFooterView.setVisibility(View.INVISIBLE);
		addFooterView(mFooterView, null, false);

		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				startY = (int) ev.getRawY();
			}
			if (mCurrentState == STATE_REFRESHING) {
				break;
			}
			int dy = (int) ev.getRawY() - startY;
			// A pull starts only when the drag is downward and the first row is at the top.
			if ((dy > 0 || isPulling) && getFirstVisiblePosition() == 0) {
				if (!isPulling) {
					// 交给下拉处理，取消列表自身的点击/长按
					isPulling = true;
					cancelSuper(ev);
				}
				// Padding runs up from minus the header height, which is fully hidden. A 100 px
				// header dragged 150 px gets padding 50, which is above 0 and means release mode,
				// while a 60 px drag gives -40 and stays in pull mode.
				int padding = Math.max(dy, 0) - mHeaderViewHeight;
				mHeaderView.setPadding(0, padding, 0, 0);
				int state = padding > 0 ? STATE_RELEASE_REFRESH : STATE_PULL_REFRESH;
				if (state != mCurrentState) {
					mCurrentState = state;
					refreshState();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (isPulling) {
				isPulling = false;
				// Only a real lift past the threshold refreshes; a cancel always snaps the header
				// back.
				if (mCurrentState == STATE_RELEASE_REFRESH
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					mCurrentState = STATE_REFRESHING;
					mHeaderView.setPadding(0, 0, 0, 0);
					refreshState();
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mCurrentState = STATE_PULL_REFRESH;
					mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
					refreshState();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelSuper(MotionEvent ev) {
		// A copy with action CANCEL is fed to the base list so it drops any pending press or long
		// press; the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void refreshState() {
		switch (mCurrentState) {
		case STATE_PULL_REFRESH:
			tvTitle.setText("下拉刷新");
			ivArrow.setVisibility(View.VISIBLE);
			ivArrow.setRotation(0);
			pbProgress.setVisibility(View.INVISIBLE);
			break;
		case STATE_RELEASE_REFRESH:
			tvTitle.setText("松开刷新");
			ivArrow.setVisibility(View.VISIBLE);
			ivArrow.setRotation(180);
			pbProgress.setVisibility(View.INVISIBLE);
			break;
		case STATE_REFRESHING:
			tvTitle.setText("正在刷新...");
			ivArrow.setVisibility(View.INVISIBLE);
			pbProgress.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 停止后，如果最后一项(脚布局)可见，就加载更多，直到 onRefreshComplete 前只触发一次
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 rows plus header and footer, getCount is 22 and the footer is position 21, so
		// once the footer is visible a load starts.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& !isLoadingMore && getLastVisiblePosition() == getCount() - 1) {
			isLoadingMore = true;
			mFooterView.setVisibility(View.VISIBLE);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 加载更多结束时收起脚布局，否则收起头布局；success 时更新刷新时间
	 */
	public void onRefreshComplete(boolean success) {
		// While a load-more is active, only the footer is reset; a header refresh running at the
		// same time stays shown until the next call.
		if (isLoadingMore) {
			isLoadingMore = false;
			mFooterView.setVisibility(View.INVISIBLE);
		} else {
			mCurrentState = STATE_PULL_REFRESH;
			mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			refreshState();
			if (success) {
				tvTime.setText("最后刷新时间: "
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
		}
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
