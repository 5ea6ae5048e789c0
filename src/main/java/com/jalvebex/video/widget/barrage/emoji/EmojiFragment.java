/*
 * Shows one emoji category as a grid and reports taps. newInstance stores the icon type number and
 * the category key in the arguments. onViewCreated reads them back, asks EmojiManager for the list
 * under that key, picks the column count and adapter type, and makes itself the grid's click
 * handler. A tapped item is handed to the listener set through setOnEmojiconClickedListener.
 */
package com.jalvebex.video.widget.barrage.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.jalvebex.video.R;

import java.util.List;

public class EmojiFragment extends Fragment implements OnItemClickListener
{
	private int categoryKey = 0;
	// Model
	private OnEmojiconClickedListener listener;


	public static EmojiFragment newInstance(int iconType, int key)
	{
		EmojiFragment e = new EmojiFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("bundle_icon_type", iconType);
		bundle.putInt("bundle_key", key);

		e.setArguments(bundle);

		return e;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.emoji_view_layout, container, false);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		GridView gridViewEmoji = (GridView) view.findViewById(R.id.emoji_gridView);

		EmojiAdapter.ICON_TYPE iconType = EmojiAdapter.ICON_TYPE.STANDARD;

		Bundle bundle = this.getArguments();
		// Without arguments the type stays STANDARD, the key stays 0 and the layout's own column
		// count is kept.
		if (null != bundle) {
			// Type 1 gives a 7-column standard grid; any other number, including an absent one
			// that reads as 0, gives 6 columns of the larger icons.
			if (bundle.getInt("bundle_icon_type") == EmojiAdapter.ICON_TYPE.STANDARD.getValue()) {
				gridViewEmoji.setNumColumns(7);
			}
			else  {
				iconType = EmojiAdapter.ICON_TYPE.EMBARRASS;
				gridViewEmoji.setNumColumns(6);
			}

			categoryKey = bundle.getInt("bundle_key");
		}

		List<Emojicon> emojis = EmojiManager.getInstance().getEmojiList(categoryKey);
		// A null or empty list leaves the grid without an adapter, but the click listener is still
		// attached below.
		if (null != emojis && emojis.size() > 0) {
			EmojiAdapter adapter = new EmojiAdapter(getActivity(), emojis, iconType);
			gridViewEmoji.setAdapter(adapter);
		}

		gridViewEmoji.setOnItemClickListener(this);
	}

	/**
	 * The listener is held only by this instance and is not stored in the arguments.
	 */
	public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener)
	{
		this.listener = listener;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (this.listener != null) {
			// The cast holds because the only adapter this fragment sets is an EmojiAdapter.
			this.listener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
		}
	}

	public interface OnEmojiconClickedListener
	{
		void onEmojiconClicked(Emojicon emojicon);
	}

}
