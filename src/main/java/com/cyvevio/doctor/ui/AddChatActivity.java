/*
 * Lets the user pick a contact to chat with, from two tabs: patients and peers. On creation it
 * loads both groups of Contact rows through ActiveAndroid's Select and fills each row's pinyi with
 * the pinyin of its realname. It then sorts each list by first letter and hands it to a
 * ListAdapter, whose constructor also builds that list's letter-to-position index in fields of the
 * activity. The side letter bars use those indexes to jump their list and flash a floating overlay
 * letter for 1.5 seconds. Tapping a row opens ChatActivity with that contact's uid and closes this
 * screen, and the tab headers switch which list container is visible.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyLetterListView;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.easemob.activity.ChatActivity;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener for the back button and both tab headers; see onClick.
 */
public class AddChatActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_peer;
	private MyLetterListView mlv_peer;
	private BaseAdapter adapter;
	private OverlayThread overlayThread;
	private TextView overlay;
	private Handler handler = null;
	private TextView tv_back;
	/**
	 * Peer letter index: maps a section letter to the position of the first peer row in that
	 * section. It is replaced whenever a peer ListAdapter is constructed.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Indexed by list position, not by section. Only positions that start a section hold a letter;
	 * the rest stay null.
	 */
	private String[] sections;
	
	/**
	 * Patient counterparts of alphaIndexer and sections, filled by a ListAdapter built with isPeer
	 * false.
	 */
	private HashMap<String, Integer> alphaIndexerPatient;
	private String[] sectionsPatient;

	private List<Map<String, Object>> viewList = null;

	private int count = 0;
	private ListAdapter.TopViewHolder topViewHolder;

	private LinearLayout ll_patient;
	private LinearLayout ll_peer;
	private TextView tv_patient;
	private TextView tv_peer;

	private LinearLayout ll_peer_list;
	private LinearLayout ll_patient_list;
	
	// 整理后的患者
	private List<Contact> allPatient_lists;

	// 整理后的好友
	private List<Contact> allPeer_lists;
	
	private BaseAdapter adapterPatient;
	private ListView lv_patient;
	private MyLetterListView mlv_patient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_chat);

	
		viewList = new ArrayList<Map<String, Object>>();

		tv_back = (TextView) this.findViewById(R.id.tv_back);
		lv_peer = (ListView) this.findViewById(R.id.lv_peer);
		mlv_peer = (MyLetterListView) this.findViewById(R.id.mlv_peer);
		
		lv_patient = (ListView) this.findViewById(R.id.lv_patient);
		mlv_patient = (MyLetterListView) this.findViewById(R.id.mlv_patient);

		tv_back.setOnClickListener(this);
		mlv_peer.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		mlv_patient.setOnTouchingLetterChangedListener(new LetterListViewPatientListener());

		// Created on the main thread, so the overlay-hiding runnable posted to it runs on the UI
		// thread.
		handler = new Handler();
		
		alphaIndexer = new HashMap<String,Integer>();
		alphaIndexerPatient = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();

		ll_patient = (LinearLayout) this.findViewById(R.id.ll_patient);
		ll_peer = (LinearLayout) this.findViewById(R.id.ll_peer);

		tv_patient = (TextView) this.findViewById(R.id.tv_patient);
		tv_peer = (TextView) this.findViewById(R.id.tv_peer);

		ll_peer_list = (LinearLayout) this.findViewById(R.id.ll_peer_list);
		ll_patient_list = (LinearLayout) this.findViewById(R.id.ll_patient_list);

		ll_patient.setOnClickListener(this);
		ll_peer.setOnClickListener(this);

		lv_peer.setAdapter(adapter);

		// 浮动显示汉字A-Z索引表的textview控件
		initOverlay();

		// Patients are rows with userType 1 for the id from getUid(). Peers below are rows with
		// userType 2 for the uid stored in preferences, which defaults to 0.
		allPatient_lists = new Select().from(Contact.class)
				.where("userType = ? and userid = ?", 1, getUid()).execute();

		Iterator it = allPatient_lists.iterator();
		while (it.hasNext()) {

			Contact tmp = (Contact) it.next();
			// Concatenating with "" turns a null realname into the text "null" before conversion.
			tmp.pinyi = PinyinUtil.toPinyin(AddChatActivity.this, "" + tmp.realname);
		}
		// Compares only the first character of pinyi. Names sharing an initial keep their query
		// order, since Collections.sort is stable. When either pinyi is empty, the shorter length
		// sorts first, so empty names come first. The comparison is a raw char difference, so 'B'
		// (66) sorts before 'a' (97).
		Collections.sort(allPatient_lists, new Comparator() {
			
			@Override
			public int compare(Object lhs, Object rhs) {
				int x = 0;
				if (((Contact) lhs).pinyi.length() > 0 && ((Contact) rhs).pinyi.length() > 0) {
					char a = ((Contact) lhs).pinyi.substring(0, 1).charAt(0);
					char b = ((Contact) rhs).pinyi.trim().substring(0, 1)
							.charAt(0);
					x = a - b;
				} else {
					// 名字为空的排在最前
					x = ((Contact) lhs).pinyi.length() - ((Contact) rhs).pinyi.length();
				}
				return x;
			}
			
		});

		// Must come after sorting, because the adapter builds its letter index from list order and
		// the click listeners index into this same list.
		setAdapterPatient(allPatient_lists);
		
		allPeer_lists = new Select().from(Contact.class).where("userType = ? and userid = ?", 2, 
				preferences.getInt("uid",0)).execute();
		
		it = allPeer_lists.iterator();
		while (it.hasNext()) {
		
			Contact tmp = (Contact) it.next();
			tmp.pinyi = PinyinUtil.toPinyin(AddChatActivity.this,
					"" + tmp.realname);
		}
		// Same ordering rule as for patients.
		Collections.sort(allPeer_lists, new Comparator() {
		
			@Override
			public int compare(Object lhs, Object rhs) {
				int x = 0;
				if (((Contact) lhs).pinyi.length() > 0 && ((Contact) rhs).pinyi.length() > 0) {
					char a = ((Contact) lhs).pinyi.substring(0, 1).charAt(0);
					char b = ((Contact) rhs).pinyi.trim().substring(0, 1).charAt(0);
					x = a - b;
				} else {
					// 名字为空的排在最前
					x = ((Contact) lhs).pinyi.length() - ((Contact) rhs).pinyi.length();
				}
				return x;
			}
		
		});
		setAdapter(allPeer_lists);
		
		lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle args = new Bundle();
				// The position maps straight into allPatient_lists because the adapter was built
				// on this same list and adds no extra rows.
				String patientId = allPatient_lists.get(position).uid;
				args.putString("userId", patientId);
				Intent intent = new Intent(AddChatActivity.this, ChatActivity.class);
				intent.putExtras(args);
				startActivity(intent);
				// Finishing removes the picker, so going back from the chat skips this screen.
				finish();
			}

		});
		
		lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle args = new Bundle();
				String chatUserId = allPeer_lists.get(position).uid;
				args.putString("userId", chatUserId);
				Intent intent = new Intent(AddChatActivity.this, ChatActivity.class);
				intent.putExtras(args);
				startActivity(intent);
				finish();
			}
			
		});

	}
	/**
	 * The overlay is attached directly to the window manager as an application window that takes
	 * neither focus nor touches. It floats above the lists without blocking the letter bar, and
	 * starts invisible.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.group_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Each addView in initOverlay needs this matching removeView when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}

	private void setAdapter(List<Contact> list) {
		
		// Passing true makes the constructor write alphaIndexer and sections, replacing any
		// earlier peer index.
		adapter = new ListAdapter(this, list,true);
		
		lv_peer.setAdapter(adapter);
	
	}
	private void setAdapterPatient(List<Contact> list) {
		adapterPatient = new ListAdapter(this, list, false);
		lv_patient.setAdapter(adapterPatient);
	}
	/**
	 * Serves one contact list for either tab. The isPeer constructor flag decides which of the
	 * activity's index fields it fills.
	 */
	public class ListAdapter extends BaseAdapter {
		final int VIEW_TYPE = 3;
		private LayoutInflater inflater;
		private List<Contact> list;

		public ListAdapter(Context context, List<Contact> list, boolean isPeer) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			if(isPeer){
				alphaIndexer = new HashMap<String, Integer>();
				sections = new String[list.size()];
			}else{
				alphaIndexerPatient = new HashMap<String, Integer>();
				sectionsPatient = new String[list.size()];
			}
			// Example: pinyi "an", "bo", "bai" give A at 0 and B at 1, so sections becomes ["A",
			// "B", null].
			for (int i = 0; i < list.size(); i++) {
				String currentStr = getAlpha(list.get(i).pinyi);
				// Position 0 compares against " ", which getAlpha never returns, so the first row
				// always starts a section.
				String previousStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).pinyi) : " ";
				if (!previousStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).pinyi);
					if(isPeer){
						// put overwrites, so if a letter reappears after a different letter, only
						// its last start position is kept.
						alphaIndexer.put(name, i);
						sections[i] = name;
					}else{
						alphaIndexerPatient.put(name, i);
						sectionsPatient[i] = name;
					}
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

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, so every per-row field is set on every
		 * call whether the view is new or reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.alpha = (TextView) convertView
						.findViewById(R.id.alpha);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
				viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder.cb_friend = (CheckBox) convertView.findViewById(R.id.cb_friend);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			viewHolder.name.setText(list.get(position).realname);
			viewHolder.name.setTextColor(Color.BLACK);
			Tools.setImageRound(list.get(position).headUrl, viewHolder.iv_logo);
			String currentStr = getAlpha(list.get(position).pinyi);
			String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi) : " ";
			//不需要这个功能
			viewHolder.cb_friend.setVisibility(View.GONE);
			
			// Uses the same previous-row comparison as the constructor, so visible letter headers
			// line up with the index entries.
			if (!previousStr.equals(currentStr)) {
				viewHolder.alpha.setVisibility(View.VISIBLE);
				if(currentStr.equals("#")){
					
				}
				viewHolder.alpha.setText(currentStr);
						} else {
				viewHolder.alpha.setVisibility(View.GONE);
				Tools.print(list.get(position).headUrl);
						}

			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			LinearLayout ll_name;
			ImageView iv_logo;
			CheckBox cb_friend;
		}

		private class ShViewHolder {
			EditText editText;
		}

		private class TopViewHolder {
			TextView name;
			TextView alpha;
		}
	}

	/**
	 * On the patient bar, letters with no patients are ignored. Otherwise the list scrolls to that
	 * section's first row and the letter flashes in the overlay.
	 */
	private class LetterListViewPatientListener implements MyLetterListView.OnTouchingLetterChangedListener{
		@Override
		public void onTouchingLetterChanged(String s) {
			if (alphaIndexerPatient.get(s) != null) {
				int position = alphaIndexerPatient.get(s);
				lv_patient.setSelection(position);
				// Indexed positions are always section starts, so this entry is filled and equals
				// s.
				overlay.setText(sectionsPatient[position]);
				overlay.setVisibility(View.VISIBLE);
				// A pending hide is cancelled first, so sliding across letters keeps the overlay
				// up until 1.5 seconds after the last change.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {


		@Override
		public void onTouchingLetterChanged(final String s) {
			// Same behaviour as the patient listener, using the peer list and its index.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				lv_peer.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * Run on the main thread by handler; hides the overlay after the delay set by the letter
	 * listeners.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a pinyin string to its section key. Null or blank gives "#", exactly "-" gives "&", a
	 * leading ASCII letter after trimming gives that letter upper-cased, and anything else gives
	 * "#". Examples: " wang" gives "W", and "3d" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr;
		if (str == null) {
			sortStr = "#";
		} else if (str.equals("-")) {
			sortStr = "&";
		} else if (str.trim().length() == 0) {
			sortStr = "#";
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortStr = (c + "").toUpperCase();
			} else {
				sortStr = "#";
			}
		}
		return sortStr;
	}

	/**
	 * The back button closes the picker, and each tab header selects its tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_patient:
			clearTabStyle();
			// After clearTabStyle resets both tabs, the selected tab's second child is shown,
			// which requires each tab layout to have at least two children. The selected tab gets
			// the themed background and text color, and only its list container stays visible.
			ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
			ll_patient.setBackgroundColor(getResources().getColor(
					R.color.theme_top_tab));
			ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
			tv_patient.setTextColor(getResources().getColor(
					R.color.theme_title_bg));
			ll_patient_list.setVisibility(View.VISIBLE);
			ll_peer_list.setVisibility(View.GONE);
			break;
		case R.id.ll_peer:
			clearTabStyle();
			ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
			ll_peer.setBackgroundColor(getResources().getColor(
					R.color.theme_top_tab));
			ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
			tv_peer.setTextColor(getResources().getColor(
					R.color.theme_title_bg));
			ll_peer_list.setVisibility(View.VISIBLE);
			ll_patient_list.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Resets both tabs' second child and text color before one tab is styled as selected.
	 * Backgrounds are set by the caller instead.
	 */
	private void clearTabStyle(){
		ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
		ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
		tv_patient.setTextColor(Color.BLACK);
		tv_peer.setTextColor(Color.BLACK);
	}
}
