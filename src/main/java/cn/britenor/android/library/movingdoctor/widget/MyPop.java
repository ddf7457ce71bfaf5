/*
 * Wraps a focusable popup that holds the given content view. It shows either as a dropdown under
 * an anchor view or centred in the anchor's window, and in centred mode it spans the full width.
 * setView changes the anchor used by the next show.
 */
package cn.britenor.android.library.movingdoctor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出框：show()显示在view下方，showCenter()显示在窗口中间；点击外部或返回键关闭
 */
public class MyPop {

	private PopupWindow popupWindow;
	private View view;

	public MyPop(View contentView, Context context, View view) {
		this(contentView, context, view, false);
	}

	public MyPop(View contentView, Context context, View view, boolean center) {
		this.view = view;
		popupWindow = new PopupWindow(contentView, center ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background, even a transparent one, is what lets outside touches and the back key
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void setView(View view) {
		this.view = view;
	}

	public void show() {
		popupWindow.showAsDropDown(view);
	}

	public void showCenter() {
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
