/*
 * Fills a grid with emoji images, one row view per Emojicon, and sizes each image from dimension
 * resources chosen by the ICON_TYPE given at construction. An entry whose value is "backspace"
 * shows a fixed drawable, and every other entry loads its image from the entry's local path.
 */
package com.jalvebex.video.widget.barrage.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.ViewHolder;
import com.jalvebex.video.widget.HttpThumbnailView;

import java.util.List;

public class EmojiAdapter extends ArrayAdapter<Emojicon>
{
	// Model
	private ICON_TYPE iconType = ICON_TYPE.STANDARD;

	public EmojiAdapter(Context context, List<Emojicon> data, ICON_TYPE viewType)
	{
		super(context, R.layout.emoji_item_layout, data);
		iconType = viewType;
	}

	public long getItemId(int position)
	{
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.emoji_item_layout, null);
		}

		HttpThumbnailView imageView = ViewHolder.findView(convertView, android.R.id.icon);

		// The size is applied on each call because convertView may be a recycled row; only the two
		// listed types change it.
		if (iconType == ICON_TYPE.STANDARD) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.emoji_standard_width);
			layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.emoji_standard_height);
			imageView.setLayoutParams(layoutParams);
		}
		else if (iconType == ICON_TYPE.EMBARRASS) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.emoji_embarrass_width);
			layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.emoji_embarrass_height);
			imageView.setLayoutParams(layoutParams);
		}



		Emojicon emojicon = getItem(position);
		if (null != emojicon) {
			// getValue is dereferenced here, so each item needs a non-null value.
			if (emojicon.getValue().equals("backspace")) {
				imageView.setImageResource(R.drawable.emoji_back);
			} else {
				imageView.loadLocalImageNoshowImageOnLoading(emojicon.getPath(),0,imageView,0,0,false);
			}
		}
		return convertView;
	}

	public enum ICON_TYPE
	{
		/**
		 * These numbers are what travel through fragment arguments: 1 selects the standard grid.
		 */
		STANDARD(1), EMBARRASS(2);

		private int value = 0;

		ICON_TYPE(int value)
		{
			this.value = value;
		}

		public final int getValue()
		{
			return this.value;
		}
	}
}
