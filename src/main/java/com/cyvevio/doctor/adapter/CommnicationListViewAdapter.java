/*
 * Renders chat messages in a list, one row per Commnication, and plays a voice clip when its
 * bubble is tapped. getView reuses row views through an itemView holder kept as the view tag. It
 * shows either the ll_me half (isMine) or the ll_you half. Within that half, types 1, 2 and 3 each
 * show just one of text, picture or voice. All voice rows share one MediaPlayer and the isPlaying
 * flag, so starting a clip first stops any clip still playing. When a clip finishes, the
 * completion listener releases the player.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Commnication;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.utils.Emo;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommnicationListViewAdapter extends ArrayAdapter<Commnication>{
	
	
	private int itemLayout;
	private LayoutInflater inflater;
	/**
	 * Caches one row's views so recycled rows skip findViewById; unsuffixed fields belong to the
	 * other party's half (ll_you) and fields ending in 2 to the user's own half (ll_me).
	 */
	static class  itemView{
		TextView tv_message;
		TextView tv_message2;
		LinearLayout ll_you;
		LinearLayout ll_me;
		ImageView iv_pic;
		ImageView iv_pic2;
		ImageView iv_head;
		ImageView iv_head2;
		TextView tv_voice;
		TextView tv_voice2;
	}
	
	
	public CommnicationListViewAdapter(Context context, int itemLayout,List<Commnication> listItem){
		super(context, itemLayout, listItem);
		this.itemLayout=itemLayout;
		inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Commnication commnication = getItem(position);
		itemView itemVie;
		if(convertView==null){
			convertView=inflater.inflate(itemLayout, null);
			itemVie = new itemView();
			itemVie.tv_message=(TextView)convertView.findViewById(R.id.tv_message);
			itemVie.tv_message2 = (TextView)convertView.findViewById(R.id.tv_message2);
			itemVie.ll_you=(LinearLayout)convertView.findViewById(R.id.ll_you);	
			itemVie.ll_me=(LinearLayout)convertView.findViewById(R.id.ll_me);
			itemVie.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
			itemVie.iv_pic2 = (ImageView)convertView.findViewById(R.id.iv_pic2);
			itemVie.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
			itemVie.iv_head2 = (ImageView)convertView.findViewById(R.id.iv_head2);
			itemVie.tv_voice = (TextView)convertView.findViewById(R.id.tv_voice);
			itemVie.tv_voice2 = (TextView)convertView.findViewById(R.id.tv_voice2);
			// The holder rides on the view as its tag; the else branch assumes every recycled view
			// was inflated here and carries an itemView tag.
			convertView.setTag(itemVie);
		}else{
			itemVie=(itemView)convertView.getTag();
		}
		// Both halves exist in every row, so the unused one must be set GONE: a recycled row may
		// have shown the other side for its previous item.
		if(commnication.isMine==true){
			itemVie.ll_me.setVisibility(View.VISIBLE);
			itemVie.ll_you.setVisibility(View.GONE);
			Tools.setImageRound(commnication.headUrl, itemVie.iv_head2);
			// Emoticon codes are swapped for image markup by StringUtils.replaceEach, which pairs
			// emoText[i] with getExpressionIMG()[i] and throws IllegalArgumentException if the two
			// arrays differ in length; Html.fromHtml then resolves the images through Emo's
			// ImageGetter.
			if(commnication.type==1){
				String  temp = StringUtils.replaceEach(commnication.messsage, Emo.emoText, Emo.getExpressionIMG());		
				CharSequence cs = Html.fromHtml(temp,Emo.getImagegetter(getContext()),null);
				itemVie.tv_message2.setText(cs);
				itemVie.tv_message2.setVisibility(View.VISIBLE);	
				itemVie.iv_pic2.setVisibility(View.GONE);
				itemVie.tv_voice2.setVisibility(View.GONE);
			}else if(commnication.type==2){
				// Flag 1 shows a compressed local bitmap and flag 2 loads from bitmapUrl; any
				// other flag leaves whatever bitmap the recycled view already held.
				switch(commnication.imageFlag){
				case 1:
					itemVie.iv_pic2.setImageBitmap(Tools.compressImage(commnication.bitmapLocal));
					break;
				case 2:
					Tools.setImage(commnication.bitmapUrl, itemVie.iv_pic2);
					break;
				default:
					break;
				}
				itemVie.tv_message2.setVisibility(View.GONE);
				itemVie.iv_pic2.setVisibility(View.VISIBLE);
				itemVie.tv_voice2.setVisibility(View.GONE);
			}else if(commnication.type==3){
				itemVie.tv_message2.setVisibility(View.GONE);
				itemVie.iv_pic2.setVisibility(View.GONE);
				itemVie.tv_voice2.setVisibility(View.VISIBLE);
				// A new listener is attached on each bind and replaces the previous item's, so a
				// tap always plays this item's voiceLocal file.
				itemVie.tv_voice2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(commnication.voiceLocal);
						Tools.print(commnication.voiceLocal);
					}
				});
			}
		}else{
			// The raw message is set first for every other-party row; for type 1 the branch below
			// overwrites it with the emoticon-rendered text.
			itemVie.tv_message.setText(commnication.messsage);
			itemVie.ll_you.setVisibility(View.VISIBLE);
			itemVie.ll_me.setVisibility(View.GONE);
			Tools.setImageRound(commnication.headUrl, itemVie.iv_head);
			if(commnication.type==1){
				String  temp = StringUtils.replaceEach(commnication.messsage, Emo.emoText, Emo.getExpressionIMG());		
				CharSequence cs = Html.fromHtml(temp,Emo.getImagegetter(getContext()),null);
				itemVie.tv_message.setText(cs);
				itemVie.tv_message.setVisibility(View.VISIBLE);
				itemVie.iv_pic.setVisibility(View.GONE);
				itemVie.tv_voice.setVisibility(View.GONE);
			}else if(commnication.type==2){
				switch(commnication.imageFlag){
				case 1:
					itemVie.iv_pic.setImageBitmap(Tools.compressImage(commnication.bitmapLocal));
					break;
				case 2:
					Tools.setImage(commnication.bitmapUrl, itemVie.iv_pic);
					break;
				default:
					break;
				}
				itemVie.tv_message.setVisibility(View.GONE);
				itemVie.iv_pic.setVisibility(View.VISIBLE);
				itemVie.tv_voice.setVisibility(View.GONE);
			}else if(commnication.type==3){
				itemVie.tv_message.setVisibility(View.GONE);
				itemVie.iv_pic.setVisibility(View.GONE);
				itemVie.tv_voice.setVisibility(View.VISIBLE);
				itemVie.tv_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.print(commnication.voiceLocal);
						playVoice(commnication.voiceLocal);
					}
				});
			}
		}
		return convertView;
	}
	/**
	 * Shared by all rows, so at most one clip plays at a time; isPlaying tells playVoice whether
	 * it must stop the current clip first.
	 */
	private MediaPlayer mediaPlayer = null;
	private boolean isPlaying = false;
	public void playVoice(String filePath) {
		
		// A missing file makes playVoice return without touching the current clip; a null path
		// throws NullPointerException here, since File rejects null.
		if (!(new File(filePath).exists())) {
			return;
		}
		AudioManager audioManager = (AudioManager) getContext().getSystemService(
		Context.AUDIO_SERVICE);
		if (isPlaying) {
			stopPlayVoice();	// 先停掉正在播放的语音
		}
		mediaPlayer = new MediaPlayer();
		// With the chat SDK's speaker option on, audio goes to the speakerphone on the ring stream
		// in normal mode; otherwise the speaker is switched off and the in-call mode with the
		// voice-call stream is used.
		if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		}else
		{
			audioManager.setSpeakerphoneOn(false);	// 关闭扬声器
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		// prepare() runs synchronously, so the file is decoded before start(); any exception from
		// setDataSource, prepare or start is caught and ignored, so such a clip simply does not
		// play.
		try {
			mediaPlayer .setDataSource(filePath);
			mediaPlayer.prepare();
			// 播放结束后释放MediaPlayer
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The field is cleared before stopPlayVoice runs, so stopPlayVoice skips stop
					// and release on the already released player and only resets isPlaying.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice();
				}
			});
			isPlaying = true;
			mediaPlayer.start();
		} catch (Exception e) {
			
		}
	}
	// stop playing voice
	public void stopPlayVoice() {
		// Stops and releases the current player if there is one; the field keeps the released
		// player until playVoice assigns a new one, and isPlaying is cleared either way.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
	}
}
