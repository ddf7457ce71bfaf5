/*
 * Inflates the header layout and starts its content collapsed at height 0. The caller then sets
 * the visible height. setState redraws the arrow, progress bar and hint only when the state
 * actually changes, and setTime fills the time label.
 */
package cn.britenor.android.library.movingdoctor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.R;

/**
 * XListView的下拉刷新头部：可见高度随手指变化，状态为下拉、松开、刷新中
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private View content;
	private View arrow;
	private View progressBar;
	private TextView hint;
	private TextView time;
	/**
	 * The last state applied. It starts as STATE_NORMAL, so an early setState(STATE_NORMAL)
	 * changes nothing on screen.
	 */
	private int state = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_header, this);
		content = findViewById(R.id.xlistview_header_content);
		arrow = findViewById(R.id.xlistview_header_arrow);
		progressBar = findViewById(R.id.xlistview_header_progressbar);
		hint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		time = (TextView) findViewById(R.id.xlistview_header_time);
		setVisiableHeight(0);
	}

	public void setState(int state) {
		if (state == this.state) {
			return;
		}
		arrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees in the ready state and returns to 0 in the other states.
		arrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			hint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			hint.setText(R.string.xlistview_header_hint_loading);
		} else {
			hint.setText(R.string.xlistview_header_hint_normal);
		}
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Heights below 0 become 0, which fully collapses the content.
		lp.height = Math.max(height, 0);
		content.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return content.getLayoutParams().height;
	}

	public void setTime(String text) {
		time.setText(text);
	}
}
