/*
 * Ad overlay that inflates its own layout and starts hidden. It offers a mute toggle for the music
 * stream and a VIP view whose clicks go to the callback set by setVipCallBack. The mute icon shows
 * the stream level when the view is created and after each click, and savedVolume keeps the level
 * to restore on unmute.
 */
package com.letv.sdk.kaixun.video.play;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.ads.ADPlayFragment;
import com.letv.sdk.kaixun.video.R;

public class PlayAdLayout extends FrameLayout{
	public ImageView muteButton;
	public TextView adTime;
	private View vipView;
	
	private AudioManager audioManager;
	/**
	 * Level saved just before muting; 0 means nothing has been saved yet.
	 */
	private int savedVolume = 0;
	private ADPlayFragment.VipViewCallBack vipCallBack;
	public PlayAdLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		setup(context);
	}
	
	private void setup(Context context){
		inflate(context, R.layout.play_adjoin_layout, this);
		// Starts GONE; showing it is left to callers.
		setVisibility(View.GONE);
		initViews();
	}

	private void initViews(){
		adTime = (TextView) findViewById(R.id.ad_time);
		muteButton = (ImageView) findViewById(R.id.ad_mute);
		vipView = (TextView) findViewById(R.id.ad_vip);
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null){
            // An invalid audio mode is reset to normal before the volume is read for the icon.
            if (audioManager.getMode() == AudioManager.MODE_INVALID) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                muteButton.setImageResource(R.drawable.mute);
            } else {
                muteButton.setImageResource(R.drawable.not_muted);
            }
        }
		muteButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
			    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			    // At level 0 the click restores savedVolume, or 5 when nothing was saved. At any
			    // other level it saves that level and sets the stream to 0. Example: a click at
			    // level 8 saves 8 and mutes, and a second click restores 8. Flags 0 change the
			    // level without showing the system volume UI.
			    if(volume == 0){
			        if(savedVolume == 0){
			            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,5,0);
                        muteButton.setImageResource(R.drawable.not_muted);
			        }else{
		            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,0);
                        muteButton.setImageResource(R.drawable.not_muted);
			        }
			    }else{
                    savedVolume = volume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
                    muteButton.setImageResource(R.drawable.mute);
			    }
			}
		});
		vipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing until a callback is set.
				if(vipCallBack != null){
					vipCallBack.onVipClick();
				}
			}
		});
	}

	public void setVipCallBack(ADPlayFragment.VipViewCallBack vipCallBack) {
		this.vipCallBack = vipCallBack;
	}
}
