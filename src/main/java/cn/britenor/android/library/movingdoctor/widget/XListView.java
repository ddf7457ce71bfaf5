/*
 * Adds pull-to-refresh and pull-to-load to a ListView. While dragging, onTouchEvent grows the
 * header's visible height at the top or the footer's bottom margin at the bottom. On release it
 * fires onRefresh or onLoadMore past a threshold, and a Scroller driven from computeScroll
 * animates both back. pullRefreshing and pullLoading block repeat callbacks until the caller ends
 * them with stopRefresh or stopLoadMore.
 */
package cn.britenor.android.library.movingdoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉加载更多的ListView。刷新头部是列表的第一行，所以点击的position要减1
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this value, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private XListViewHeader header;
	private XListViewFooter footer;
	private IXListViewListener listener;
	private Scroller scroller;
	/**
	 * Tells computeScroll whether the running animation drives the header height (true) or the
	 * footer margin (false).
	 */
	private boolean scrollHeader;
	/**
	 * -1 means there is no previous touch Y, so the first move after a release gives a delta of 0.
	 */
	private float lastY = -1;
	/**
	 * 60 dp in pixels, such as 120 at density 2; the footer triggers at half of this.
	 */
	private int triggerHeight;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad;
	private boolean pullRefreshing;
	private boolean pullLoading;
	private boolean footerAdded;
	/**
	 * Set when a move was consumed as a pull, so that the release reaches ListView as a cancel.
	 */
	private boolean pulling;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new XListViewHeader(context);
		addHeaderView(header);
		footer = new XListViewFooter(context);
		// The footer stays hidden until setPullLoadEnable(true); tapping it also loads more.
		footer.hide();
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Prevents the footer from being added again on later setAdapter calls.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Toggling clears any load in progress and resets the footer state.
		pullLoading = false;
		footer.setState(XListViewFooter.STATE_NORMAL);
		if (enable) {
			footer.show();
		} else {
			footer.hide();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		header.setTime(time);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running. Once pullRefreshing is cleared,
		// resetHeaderHeight animates the header down to 0.
		if (pullRefreshing) {
			pullRefreshing = false;
			header.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// Skipped when loading is disabled or already running, so onLoadMore fires once until
		// stopLoadMore is called.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		if (enablePullRefresh && !pullRefreshing) {
			// Outside a refresh, the header is ready once it is taller than triggerHeight and
			// normal otherwise.
			header.setState(header.getVisiableHeight() > triggerHeight ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned at its first row while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		// During a refresh, a header at or below trigger height is left alone, and a taller one
		// animates down to it (200 to 120 at density 2). Otherwise the header collapses to 0.
		if (pullRefreshing && height <= triggerHeight) {
			return;
		}
		int target = pullRefreshing ? triggerHeight : 0;
		scrollHeader = true;
		scroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive for an upward drag because the caller negates it.
		footer.setBottomMargin(footer.getBottomMargin() + (int) delta);
		if (enablePullLoad && !pullLoading) {
			footer.setState(footer.getBottomMargin() > triggerHeight / 2 ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
	}

	private void resetFooterHeight() {
		int margin = footer.getBottomMargin();
		scrollHeader = false;
		scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
		invalidate();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		// getCount includes the header and footer rows, so this is true once the last row is
		// visible.
		return getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			float deltaY = lastY < 0 ? 0 : ev.getY() - lastY;
			lastY = ev.getY();
			// The header is checked first. Once it is visible, it keeps taking moves, including
			// upward ones, so the user can push it back.
			if (enablePullRefresh && atTop() && (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
				pulling = true;
				return true;
			}
			if (enablePullLoad && atBottom() && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
				pulling = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (header.getVisiableHeight() > 0) {
				// A release past triggerHeight starts one refresh, and resetHeaderHeight then
				// settles the header at triggerHeight.
				if (enablePullRefresh && !pullRefreshing && header.getVisiableHeight() > triggerHeight) {
					pullRefreshing = true;
					header.setState(XListViewHeader.STATE_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (footer.getBottomMargin() > 0) {
				// Beyond half the trigger height this asks for more; startLoadMore still checks
				// enablePullLoad and pullLoading.
				if (footer.getBottomMargin() > triggerHeight / 2) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			if (pulling) {
				// A consumed pull reaches ListView as a cancel so the release does not act as an
				// item tap.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Applies each Scroller step to the header height or the footer margin and requests
		// another frame until the animation ends.
		if (scroller.computeScrollOffset()) {
			if (scrollHeader) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
