package com.letv.sdk.kaixun.video.play.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.sdk.kaixun.video.R;

/**
 * The layer over the player while it loads or when it can't play: a spinner, or a message with a
 * retry button (a request failed) or a button to the video's page (it plays only there).
 */
public class PlayLoadLayout extends FrameLayout {

	public interface PlayLoadLayoutCallBack {
		void onRetryClick();

		void onJumpClick();
	}

	private final ProgressBar loading;
	private final LinearLayout errorLayout;
	private final TextView errorText;
	private final Button actionButton;
	private PlayLoadLayoutCallBack callBack;
	private boolean jump;

	public PlayLoadLayout(Context context) {
		super(context);
		loading = new ProgressBar(context);
		addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		errorLayout = new LinearLayout(context);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorText = new TextView(context);
		errorText.setGravity(Gravity.CENTER);
		actionButton = new Button(context);
		errorLayout.addView(errorText);
		errorLayout.addView(actionButton);
		addView(errorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack == null) {
					return;
				}
				if (jump) {
					callBack.onJumpClick();
				} else {
					showLoading();
					callBack.onRetryClick();
				}
			}
		});
		hideAll();
	}

	public void setCallBack(PlayLoadLayoutCallBack callBack) {
		this.callBack = callBack;
	}

	public void showLoading() {
		setVisibility(VISIBLE);
		loading.setVisibility(VISIBLE);
		errorLayout.setVisibility(GONE);
	}

	public void hideAll() {
		loading.setVisibility(GONE);
		errorLayout.setVisibility(GONE);
		setVisibility(GONE);
	}

	private void showError(int message, boolean jump, int action) {
		this.jump = jump;
		setVisibility(VISIBLE);
		loading.setVisibility(GONE);
		errorLayout.setVisibility(VISIBLE);
		errorText.setText(message);
		actionButton.setVisibility(action == 0 ? GONE : VISIBLE);
		if (action != 0) {
			actionButton.setText(action);
		}
	}

	/** A request failed: retry. */
	public void showRequestError() {
		showError(R.string.letv_play_request_error, false, R.string.letv_play_retry);
	}

	/** The video has no stream this player can play. */
	public void showNoPlayError() {
		showError(R.string.letv_play_no_stream, false, 0);
	}

	/** The video plays only on its page (it needs a purchase or a sign-in). */
	public void showJumpError() {
		showError(R.string.letv_play_on_site, true, R.string.letv_play_go_site);
	}

	/** The video is protected and plays only on its page. */
	public void showJumpErrorView() {
		showError(R.string.letv_play_protected, true, R.string.letv_play_go_site);
	}

	/** The video may not be played in this region. */
	public void showIpError() {
		showError(R.string.letv_play_region, false, 0);
	}
}
