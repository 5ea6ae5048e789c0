package com.jalvebex.video.widget;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.scenenavigator.ArcAdapterView;
import com.arcsoft.scenenavigator.ArcGallery;
import com.arcsoft.scenenavigator.BaseIdentifier;
import com.arcsoft.scenenavigator.SceneAdapter;
import com.jalvebex.video.OnlineListView;
import com.jalvebex.video.R;

/**
 * The hot-video strip of the online list. Each frame is bound by the list screen from the video
 * at its position; the thumbnails load themselves, so no decoding thread runs here.
 */
public class SyncFramebarAdapter extends SceneAdapter
{
	/** What the list screen hears from the strip. */
	public interface OnHotVideoNavigatorListener extends SceneAdapter.OnNavigatorListener
	{
		void setFocusPosition(int position);

		int getFocusPosition();

		void onFrameClick(BaseIdentifier frame);

		void onFrameLongClick(BaseIdentifier frame);

		void onScrollStarted();

		void onScrollFinished();

		void onDrag(float offsetX, float width);

		void onFling(float offsetX, float width);

		void onTouchReleased();

		void onFrameSelected(int index);

		@Override
		default void onItemPositionChanged(int firstVisiblePosition)
		{
			setFocusPosition(firstVisiblePosition);
		}

		@Override
		default void onMoveStart()
		{
			onScrollStarted();
		}

		@Override
		default void onMoveEnd()
		{
			onScrollFinished();
		}

		@Override
		default void onItemClicked(BaseIdentifier identifier)
		{
			onFrameClick(identifier);
		}

		@Override
		default void onItemLongClicked(BaseIdentifier identifier)
		{
			onFrameLongClick(identifier);
		}

		@Override
		default void onPinchZoom(float scaleFactorX, float scaleFactorY)
		{
		}

		@Override
		default void onPinchZoomEnd(float scaleFactorX, float scaleFactorY)
		{
		}

		@Override
		default void onPinchGestureEnd()
		{
		}
	}

	private final OnlineListView owner;

	public SyncFramebarAdapter(OnlineListView owner, ArcGallery gallery, int itemWidth, int itemHeight)
	{
		super(owner, gallery, itemWidth, itemHeight);
		this.owner = owner;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.hotvideo_frame_item, parent, false);
		}
		owner.bindVideoItem(convertView, position);
		return convertView;
	}

	@Override
	public int getImageViewId()
	{
		return R.id.ImageView_Content_Thumbnail;
	}

	@Override
	public BaseIdentifier getIdentifier(int position)
	{
		return new BaseIdentifier(position, null);
	}

	@Override
	public boolean isSameScene(BaseIdentifier a, BaseIdentifier b)
	{
		return a != null && b != null && a.getPosition() == b.getPosition();
	}

	@Override
	public boolean isValid(BaseIdentifier identifier)
	{
		return identifier != null && identifier.getPosition() >= 0;
	}

	@Override
	protected void onItemSelected(ArcAdapterView<?> parent, View view, int position, long id)
	{
		super.onItemSelected(parent, view, position, id);
		if (navigatorListener instanceof OnHotVideoNavigatorListener)
			((OnHotVideoNavigatorListener) navigatorListener).onFrameSelected(position);
	}

	@Override
	protected boolean onTouchUp(View v, MotionEvent event)
	{
		if (navigatorListener instanceof OnHotVideoNavigatorListener)
			((OnHotVideoNavigatorListener) navigatorListener).onTouchReleased();
		return false;
	}
}
