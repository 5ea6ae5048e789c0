/*
 * Routes taps in the landscape player's popup menu: the tapped position picks an entry from the
 * landscape view's menuItems, its type picks an action on that view or on the hosting VideoPlayer,
 * and the popup is dismissed whatever the entry was.
 */
package com.jalvebex.video.player.albumplayer;

import android.view.View;
import android.widget.AdapterView;

import com.jalvebex.video.player.VideoPlayer;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private final VideoPlayer_Landscape landscape;
	MenuItemClickListener(VideoPlayer_Landscape landscape) {
		this.landscape = landscape;
	}
			
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VideoPlayer_Landscape.vpMenuItem item = this.landscape.menuItems.get(position);

		// A null entry runs no action but still falls through to the dismiss.
		if (item != null) {
			switch (item.type) {
			case TYPE_VIDEO_SOURCE2:
				((VideoPlayer) this.landscape.context).showSourceMenu();
				break;
			case TYPE_VIDEO_RATE:
				this.landscape.requestRate();
				break;
			case TYPE_SHARE_TO_WEIBO:
				this.landscape.closeFloatView();
				// The helper is fetched fresh and kept on the landscape view; when it is null
				// nothing is shared.
				this.landscape.shareHelper = ((VideoPlayer) this.landscape.context).getShareHelper();
				if (this.landscape.shareHelper != null)
					this.landscape.shareHelper.share(this.landscape.videoNode.mAlbumID,
							this.landscape.videoNode.mVideoID, "0",
							null, this.landscape.videoNode.mstrTitle, this.landscape.videoNode.mstrDescription,
							this.landscape.videoNode.mstrThumbUri);
				break;
			case TYPE_P2P_INFO:
				this.landscape.toggleFloatView();
				break;
			default:
				break;
			}
		}
		this.landscape.menuPopup.dismiss();
	
	}
}
