package com.jalvebex.video.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arcsoft.scenenavigator.BaseIdentifier;
import com.arcsoft.scenenavigator.IDecoderHelper;
import com.jalvebex.video.OnlineListView;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.OnlineVideoManager;

/**
 * Decodes a hot video's frame from the thumbnail file already fetched for it, on the caller's
 * thread.
 */
public class SyncFrameDecoder implements IDecoderHelper
{
	private OnlineListView owner;

	public SyncFrameDecoder(OnlineListView owner)
	{
		this.owner = owner;
	}

	@Override
	public void initialize()
	{
	}

	/** Null while the video has no thumbnail file yet. */
	@Override
	public Bitmap decode(BaseIdentifier identifier)
	{
		if (owner == null || identifier == null)
			return null;
		VideoNode node = OnlineVideoManager.getInstance().getNode(identifier.getPosition());
		if (node == null || node.thumbnailPath == null)
			return null;
		return BitmapFactory.decodeFile(node.thumbnailPath);
	}

	@Override
	public void dispose()
	{
	}

	public void release()
	{
		owner = null;
	}
}
