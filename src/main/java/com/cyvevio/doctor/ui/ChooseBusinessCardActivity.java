/*
 * Lets the user pick a peer contact and return it to the calling activity. Contacts come from the
 * local ActiveAndroid table, filtered by `userType` 2 and the current uid. Each contact is given a
 * pinyin spelling, and the list is sorted by its first letter and shown with a letter header at
 * the start of each group. The adapter constructor fills `alphaIndexer` and `sections`. The
 * letter-bar listener reads both to jump to a group and flash the letter in an overlay window for
 * 1.5 s. Choosing a row returns its uid, realname and `headUrl` with `RESULT_OK`.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyLetterListView;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.pinyin4android.PinyinUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.choose_business_card)
public class ChooseBusinessCardActivity extends BaseActivity {

	@ViewById
	TextView tv_back;
	@ViewById
	ListView lv_peer;
	@ViewById
	MyLetterListView mlv_peer;
	
	/**
	 * Maps a group letter to the index of the first contact in that group; rebuilt in the
	 * `ListAdapter` constructor.
	 */
	private HashMap<String, Integer> alphaIndexer;

	// 弹出到指定字母上的透明文字提示框
	private TextView overlay;
	private OverlayThread overlayThread;
	// 分组列表
	private String[] sections;

	private List<Contact> allPeer_lists = null;
	private ListAdapter adapter = null;

	/**
	 * Main-thread handler used to post `overlayThread`; when a message arrives it also redraws the
	 * list if `Global` has a wait count.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			WaitCount info = Global.getWaitCount();
			if (info != null) {
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	
	@AfterViews
	void init() {
		alphaIndexer = new HashMap<>();
		mlv_peer.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<>();
		overlayThread = new OverlayThread();
		// The overlay must already be in the window before any letter touch, because the listener
		// writes to it.
		initOverlay();
		
		getPeerData();
	}
	
	private void getPeerData(){

		allPeer_lists = new Select().from(Contact.class)
				.where("userType = ? and userid = ?", 2, getUid())
				.execute();

		for (Contact contact : allPeer_lists) {
			// 获取每一个联系人名字（中文）的全拼
			contact.pinyi = PinyinUtil.toPinyin(this, contact.realname + "");
		}
		// 将allPeer_lists中的联系人按首字母排序
		Collections.sort(allPeer_lists, new Comparator() {
			public int compare(Object o1, Object o2) {
				int result = 0;
				if (((Contact) o1).pinyi.length() > 0 && ((Contact) o2).pinyi.length() > 0) {
					String initial1 = ((Contact) o1).pinyi.substring(0,1);
					String initial2 = ((Contact) o2).pinyi.trim().substring(0,1);
					result = initial1.charAt(0) - initial2.charAt(0);
				} else {
					// 名字为空的排在最前
					result = ((Contact) o1).pinyi.length() - ((Contact) o2).pinyi.length();
				}
				return result;
			}
		});

		// The constructor derives the letter index from the list order, so the sort must run
		// first.
		adapter = new ListAdapter(this, allPeer_lists, true);
		
		lv_peer.setAdapter(adapter);
	}
	
	@Click(R.id.tv_back)
	void click(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}
	
	@ItemClick(R.id.lv_peer)
	void itemClick(int pos){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// `pos` indexes `allPeer_lists` directly, the same list the adapter displays.
		bundle.putString("uid", allPeer_lists.get(pos).uid);
		bundle.putString("realname", allPeer_lists.get(pos).realname);
		bundle.putString("headUrl", allPeer_lists.get(pos).headUrl);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/***
	 * 
	 *得到字母，转成大写
	 */
	private String getAlpha(String str) {
		// Returns "&" for exactly "-", "#" for a blank string or a non-letter first character, and
		// otherwise the first letter in upper case. Examples: "zhang" gives "Z" and "1abc" gives
		// "#".
		String sortStr = "#";
		if(str.equals("-")){
			return "&";
		}

		if (str == null) {
			return sortStr;
		}

		if (str.trim().length() == 0) {
			return sortStr;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			sortStr = (c + "").toUpperCase();
		} 
		return sortStr;
	}
	
	// 为ListView填充数据
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private class ShViewHolder {
			EditText editText;
		}
		
		private class ViewHolder {
			TextView alpha; // 存放联系人名字母
			LinearLayout ll_name;
			TextView name; // 存放联系人名字
			ImageView iv_logo;
			LinearLayout ll_menu;
		}

		private class TopViewHolder {
			TextView alpha; // 存放联系人名字母
			TextView name; // 存放联系人名字
		}

		private List<Contact> list;
		// 每一个ListView item的类型个数
		final int VIEW_TYPE = 3;

		public ListAdapter(Context context, List<Contact> list, boolean flag) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<>();
			sections = new String[list.size()];

			// Example with initials A, A, B: `alphaIndexer` becomes {A:0, B:2}, `sections[0]` is
			// "A", `sections[2]` is "B", and `sections[1]` stays null.
			for (int index = 0; index < list.size(); index++) {
				// 当前联系人名的首字母（汉字的全拼）
				String currentStr = getAlpha(list.get(index).pinyi);
				// 上一个联系人名的首字母（汉字的全拼）
				String previousStr = (index - 1) >= 0 ? getAlpha(list.get(index - 1).pinyi) : " ";
				if (!previousStr.equals(currentStr)) {
					String name = getAlpha(list.get(index).pinyi);
					alphaIndexer.put(name, index);
					sections[index] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * 得到ListView item的类型个数
		 */
		 @Override
		 public int getViewTypeCount() {
			return VIEW_TYPE;
		 }

		 /**
		  * 填充联系人列表项，首字母变化时显示分组字母
		  */
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			final Contact contact = list.get(position);

			ViewHolder viewHolder = null;
			// A recycled row keeps its `ViewHolder` in its tag, so views are looked up only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.alpha = ((TextView) convertView.findViewById(R.id.alpha));
				viewHolder.name = ((TextView) convertView.findViewById(R.id.name));
				viewHolder.ll_name = (LinearLayout)convertView.findViewById(R.id.ll_name);
				viewHolder.iv_logo = (ImageView)convertView.findViewById(R.id.iv_logo);
				viewHolder.ll_menu = (LinearLayout)convertView.findViewById(R.id.ll_menu);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rows flagged `isChoose` show `ll_menu` with the `picResId` image and the name, and
			// hide the letter header; other rows show name, avatar and group letter.
			if (contact.isChoose) {
				viewHolder.ll_name.setVisibility(View.GONE);
				viewHolder.ll_menu.setVisibility(View.VISIBLE);
				viewHolder.alpha.setVisibility(View.GONE);
				
				Bitmap bit = BitmapFactory.decodeResource(getResources(), contact.picResId);
				// Assumes the layout's `ll_menu` has an `ImageView` at child 0 and a `TextView` at
				// child 1.
				ImageView im = (ImageView)viewHolder.ll_menu.getChildAt(0);
				im.setImageBitmap(bit);
				
				TextView tv = (TextView)viewHolder.ll_menu.getChildAt(1);
				tv.setText(contact.realname);
			} else {
				viewHolder.ll_menu.setVisibility(View.GONE);
				viewHolder.ll_name.setVisibility(View.VISIBLE);
				viewHolder.name.setText(list.get(position).realname);

				viewHolder.name.setTextColor(Color.BLACK);
				
				Tools.setImageRound(list.get(position).headUrl, viewHolder.iv_logo);
				
				String currentStr = getAlpha(list.get(position).pinyi);
				// 上一个好友的首字母
				String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi) : " ";

				// Same neighbour comparison as the constructor, so the header appears only on the
				// first row of each group.
				if (!previousStr.equals(currentStr)) {
					viewHolder.alpha.setVisibility(View.VISIBLE);
					viewHolder.alpha.setText(currentStr);
				} else {
					viewHolder.alpha.setVisibility(View.GONE);
					Tools.print(list.get(position).headUrl);
				}
			}

			return convertView;
		}
	}
	
	// 初始化覆盖层
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.group_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the overlay never takes input from the activity
		// underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
				PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// A view added straight to the `WindowManager` stays attached after the activity unless it
		// is removed here.
		wm.removeView(overlay);
	}
	
	// 字母索引栏触摸时定位列表并显示字母提示
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no contacts have no entry and are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				lv_peer.setSelection(position);
				// `position` came from `alphaIndexer`, so this slot of `sections` holds that
				// group's letter.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide means each new touch restarts the 1.5 s timer.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}
	
	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// `GONE` rather than `INVISIBLE`, unlike the initial state; both keep the overlay
			// hidden.
			overlay.setVisibility(View.GONE);
		}
	}

}
