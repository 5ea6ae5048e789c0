/*
 * Turns a list of site names into rows, each showing the site's localized name and a radio button
 * checked for the site stored in SettingConfig. A site the config marks unavailable is greyed and
 * gets a not-available note; in alternate mode its alternate availability is used instead. The
 * checked row's position is recorded as rows are drawn and read back through getSelectedIndex.
 */
package com.jalvebex.video;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.sns.SiteInfo;

import java.util.ArrayList;

public class ListSiteAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private int count=0;
	private ArrayList<String> siteNames=null;
	private int selectedIndex=0;
	
	public ListSiteAdapter(Context context, ArrayList<String> siteNames)
	{
		inflater = LayoutInflater.from(context);
		this.siteNames = siteNames;
		// The count is fixed here from the list size; entries later added to or removed from
		// siteNames do not change getCount.
		count = siteNames.size();
	}
	public int getSelectedIndex()
	{
		// Holds the position of the last drawn row that matched the configured site, or 0 if no
		// such row has been drawn yet.
		return selectedIndex;
	}
	public String getSiteName(int position)
	{
		return siteNames.get(position);
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// The item is the position itself; the name is read through getSiteName.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Rows are inflated only when no view is recycled; the ViewHolder stored in the tag avoids
		// repeated findViewById calls on reuse.
		if (convertView == null)
		{
			convertView = inflater.inflate(	R.layout.list_site_item, null);
			holder = new ViewHolder();
			holder.siteName=(TextView)convertView.findViewById(R.id.tv_website);
			holder.checkBox = (RadioButton) convertView.findViewById(R.id.ra_check_site);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		String siteName = siteNames.get(position);//网站名Id
		String siteNameL=null;
		boolean isChecked=false;
		if (siteName != null)
		{
			// Matching ignores case, so a stored name that differs only in letter case still
			// checks the row.
			if (SettingConfig.getInstance().getWebsite().equalsIgnoreCase(siteName))
			{
				isChecked = true;
				selectedIndex=position;
			}
			siteNameL=AndroidUtil.getLocalizedWebName(Inst.getInstance().config.context, siteName);
		}
		if (isChecked)
		{
			 holder.checkBox.setChecked(true);
		}
		else
		{
			holder.checkBox.setChecked(false);
		}
		SiteInfo  airInfo=Inst.getInstance().config.siteInfos.get(siteName);
		boolean  isUOK=false;
		if(Global.isAlternateMode())
		{
			isUOK=airInfo.alternateAvailable;
		}
		else
		{
			isUOK=airInfo.available;
		}
		// Unavailable rows are made clickable, so the row view itself takes the touch instead of
		// the list's item click; available rows leave clicks to the list.
		if(isUOK)
		{
			holder.siteName.setText(siteNameL);
			convertView.setClickable(false);
			holder.siteName.setTextColor(Color.parseColor("#000000"));
		}
		else
		{
			siteNameL+="  "+Inst.getInstance().config.context.getString(R.string.website_notavaliable);
			holder.siteName.setText(siteNameL);
			convertView.setClickable(true);
			holder.siteName.setTextColor(Color.parseColor("#858585"));
		}

		return convertView;
	}

	class ViewHolder
	{
		TextView siteName;
		RadioButton checkBox;
	}
}
