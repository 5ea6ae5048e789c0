/*
 * Shows a title-less popup listing the match notifications passed in the launching intent under
 * "matchnotifylist", and finishes at once when that list is null or empty. The list is kept in
 * matchNotifies. The inner adapter holds only a count, set once from the list size, and reads each
 * row's text straight from matchNotifies. Tapping a row opens VideoBox with that notify's id, type
 * and sdi plus a page number chosen by its type, then closes the popup. The cancel button just
 * closes it.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

/**
 * 
 * @Description 比赛推送通知弹层
 *
 */
public class Activity_MatchNotify extends Activity implements View.OnClickListener
{
	private MyAdapter	adapter			= null;
	/**
	 * Filled once from the intent, and both the click handler and getView index it by row
	 * position, so its order is the display order.
	 */
	private ArrayList<WatchingNotify> matchNotifies = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why the empty-list exit
		// below also returns before any layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		matchNotifies = getIntent().getParcelableArrayListExtra("matchnotifylist");
		// An absent or empty list ends the activity before any layout is inflated, so a blank
		// popup is never shown.
		if (matchNotifies == null || matchNotifies.size() == 0)
		{
			KasLog.d("Activity_MatchNotify", "no data!");
			finish();
			return;
		}
		
		setContentView(R.layout.invite);

		final View cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		
		final ListView list = (ListView) findViewById(R.id.lv_list);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				WatchingNotify curNotify = matchNotifies.get(position);
				if(curNotify != null)
				{
					Intent intent = new Intent("com.jalvebex.video.intent.notification");
					// An item type of "1" sends page number 8, and any other type sends 14.
					if(curNotify.itemType.equals("1"))
					{
						intent.putExtra("com.jalvebex.video.pagenumber", 8);
					}
					else
					{
						intent.putExtra("com.jalvebex.video.pagenumber", 14);
					}
					intent.putExtra("com.jalvebex.video.itemid", curNotify.itemId);
					intent.putExtra("com.jalvebex.video.itemtype", curNotify.itemType);
					intent.putExtra("com.jalvebex.video.sdi", curNotify.sdi);
					// The explicit class name makes VideoBox the target whatever the action
					// string, and finish then removes the popup from the back stack.
					intent.setClassName("com.jalvebex.video", VideoBox.class.getName());
					startActivity(intent);
					finish();
				}
			}
		});
		// The count equals the list size, so every row position getView receives indexes into
		// matchNotifies.
		setListCount(matchNotifies.size());
	}
	@Override
	protected void onResume()
	{

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_cancel:
			{
				KasLog.info("Activity_MatchNotify","click cancel button, clear invitation information");
				finish();
				break;
			}
		}
	}
	
	private void setListCount(int count)
	{
		adapter.setCount(count);
		adapter.notifyDataSetChanged();
	}

	private final class MyAdapter extends BaseAdapter
	{
		private LayoutInflater	inflater	= null;
		private int				count		= 0;

		public MyAdapter(Context c)
		{
			inflater = LayoutInflater.from(c);
		}
		public int getCount()
		{
			return count;
		}
		/**
		 * This only changes the reported size, so callers must follow it with
		 * notifyDataSetChanged, as setListCount does.
		 */
		public void setCount(int count)
		{
			this.count = count;
		}

		/**
		 * Returns the position itself rather than a notify, and the click handler reads
		 * matchNotifies directly instead of calling this.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.invite_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_name);
				holder.button = (TextView) convertView.findViewById(R.id.btn_join);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if(matchNotifies != null && matchNotifies.size() > 0 && position < matchNotifies.size())
			{
				WatchingNotify curNotify = matchNotifies.get(position);
				String summary = "";
				// A start time at or before now picks the already-started text; for example, a
				// start parsed as 1000 ms against a clock of 2000 ms. A later start picks the
				// will-start text, and either way the match name fills the format.
				if(KasUtil.parseTimeMillis(curNotify.startTime) <= System.currentTimeMillis())
				{
					summary = String.format(getString(R.string.match_already_start), curNotify.name);
				}
				else
				{
					summary = String.format(getString(R.string.match_will_start), curNotify.name);
				}
				holder.title.setText(summary);
				holder.button.setText(getString(R.string.STR_CONFIRM));
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView title;
			TextView button;
		}
	}
}
