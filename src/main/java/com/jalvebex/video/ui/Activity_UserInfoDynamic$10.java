/*
 * Click listener that ignores the clicked view and passes the thumbnail and anchor given at
 * construction to the activity's onThumbnailClick.
 */
package com.jalvebex.video.ui;

import android.view.View;

import com.jalvebex.video.widget.HttpThumbnailView;

class Activity_UserInfoDynamic$10 implements View.OnClickListener
	{
		Activity_UserInfoDynamic ctx;
		public Activity_UserInfoDynamic$10(Activity_UserInfoDynamic context, HttpThumbnailView thumbnail, View anchor)
		{
			ctx = context;
			this.thumbnail = thumbnail;
			this.anchor = anchor;
		}
		private HttpThumbnailView thumbnail;
		private View anchor;
		public void onClick(View v)
	    {
			ctx.onThumbnailClick(thumbnail,anchor);
		}
	}
