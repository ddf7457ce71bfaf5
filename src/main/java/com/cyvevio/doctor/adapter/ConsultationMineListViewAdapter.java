/*
 * Lists consultations this doctor has requested, one row per Invite. Each row shows the invited
 * doctor, the patient, the date with its time slot, and a coloured reply status. getView reuses
 * row views through an itemView holder kept in the view tag and refills every field on each bind.
 * Only getStatus drives the label; the read status is not consulted.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Invite;
import cn.britenor.android.library.movingdoctor.entity.WhatTime;

import com.cyvevio.doctor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ConsultationMineListViewAdapter extends ArrayAdapter<Invite> {
	private int itemLayout;
	private LayoutInflater inflater;

	/**
	 * sdf parses the invite's yyyy-MM-dd date string; sdf2 reformats it as month and day with the
	 * Chinese month and day characters.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
	private WhatTime whatTime;


	static class itemView {
		TextView tv_doctor;
		TextView tv_patient;
		TextView tv_time;
		TextView tv_status;
	}


	private Option option;
	public ConsultationMineListViewAdapter(Context context, int itemLayout,
										   List<Invite> invites, Option option) {
		super(context, itemLayout, invites);
		this.itemLayout = itemLayout;
		this.option = option;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Invite invite = getItem(position);
		itemView itemVie;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			itemVie = new itemView();
			itemVie.tv_doctor = (TextView) convertView.findViewById(R.id.tv_doctor);
			itemVie.tv_patient = (TextView) convertView.findViewById(R.id.tv_patient);
			itemVie.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			itemVie.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(itemVie);
		} else {
			itemVie = (itemView) convertView.getTag();
		}
		itemVie.tv_doctor.setText(invite.getDoctor());
		itemVie.tv_patient.setText(invite.getPatient());
		// A yyyy-MM-dd date becomes MM月dd日, then a space and the part time. On a ParseException
		// only the stack trace is printed, so tv_time keeps whatever the recycled row showed.
		try {
			String s = sdf2.format(sdf.parse(invite.getDateTime()));
			itemVie.tv_time.setText(s+" "+invite.getPartTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}



		// Status 0 shows red "awaiting confirmation", 1 grey "accepted" and 2 grey "declined". Any
		// other value leaves tv_status with the recycled row's previous text and colour.
		switch (invite.getStatus()) {
		case 0:
			itemVie.tv_status.setText("待确认");
			itemVie.tv_status.setTextColor(Color.RED);
			break;
		case 1:
			itemVie.tv_status.setText("已接受");
			itemVie.tv_status.setTextColor(Color.GRAY);
			break;
		case 2:
			itemVie.tv_status.setText("婉拒");
			itemVie.tv_status.setTextColor(Color.GRAY);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Callback for accepting or declining the invite at a position, supplied to the constructor.
	 */
	public interface Option {
		void sure(int position);
		void declined(int position);
	}

}
