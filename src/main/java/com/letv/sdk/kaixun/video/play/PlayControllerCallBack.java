package com.letv.sdk.kaixun.video.play;

/**
 * What the player's controls (PlayAlbumFullController) ask of the play controller.
 */
public interface PlayControllerCallBack {

	/** Seeks to a time, seconds. */
	void seekTo(int time);

	void onPlayClick();

	void onPauseClick();

	/** Skips forward or back within the video. */
	void onForwardClick();

	void onRewindClick();

	/** Plays the next or the previous episode. */
	void onNextClick();

	void onPreviousClick();

	/** Adds the video to or takes it from the partner's favourites. */
	void onFavorite();

	void onFavoriteCancel();

	void onDownloadClick();

	/** Leaves the player. */
	void onExit();

	/** Hands the video to a DLNA player. */
	void onDlnaPlay();
}
