package com.jalvebex.video.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.UserItem;
import com.jalvebex.video.utils.KasUtil;

/**
 * Fills the rows of comment lists (layout albumpage_list_item): who wrote the comment, when, the
 * text, and the counts of likes and replies. The row also holds a "loading more" part and an
 * empty/status part that the lists show instead of the comment.
 */
public class CommentAdapterTool
{
	/**
	 * The views of one row. The lists name some views in more than one way; those fields hold the
	 * same view.
	 */
	public static class ViewHolder
	{
		/** The comment itself (rl_dynamic). */
		public View			contentLayout;
		/** The more icon (iv_more), as the view that a hot line's row (bindViews) touches for the action menu. */
		public View			contentView;
		/** The "loading more" row part (ll_loading). */
		public View			loadingLayout, loadingItem, loadMoreLayout, loadingBar;
		/** The empty / status part (rl_emptyitem), its progress, text and retry icon. */
		public View			statusLayout, emptyLayout;
		public View			statusProgress, emptyLoading, loadingIcon;
		public TextView		statusText, emptyText, messageView;
		public View			emptyIcon, errorIcon, retryButton;
		public UserHeadIcon	iconView;
		public TextView		nameText, timeText, contentText;
		/** Reply and like buttons, and the button of the action menu (a hot line's row: its reply button). */
		public TextView		replyText, commentButton, upButton, goodButton;
		public View			moreButton, moreIcon, moreTouch;
	}

	private final Context	context;

	public CommentAdapterTool(Context context)
	{
		this.context = context;
	}

	/** Finds the row's views; the holder becomes the row's tag. */
	public void initHolder(ViewHolder holder, View row)
	{
		holder.contentLayout = row.findViewById(R.id.rl_dynamic);
		holder.loadingLayout = holder.loadingItem = holder.loadMoreLayout = holder.loadingBar = row.findViewById(R.id.ll_loading);
		holder.statusLayout = holder.emptyLayout = row.findViewById(R.id.rl_emptyitem);
		holder.statusProgress = holder.emptyLoading = holder.loadingIcon = row.findViewById(R.id.pb_empty);
		holder.statusText = holder.emptyText = holder.messageView = (TextView) row.findViewById(R.id.tv_empty);
		holder.emptyIcon = holder.errorIcon = holder.retryButton = row.findViewById(R.id.iv_empty);
		holder.iconView = (UserHeadIcon) row.findViewById(R.id.iv_avatar);
		holder.nameText = (TextView) row.findViewById(R.id.tv_name);
		holder.timeText = (TextView) row.findViewById(R.id.tv_time);
		holder.contentText = (TextView) row.findViewById(R.id.tv_content);
		holder.replyText = holder.commentButton = (TextView) row.findViewById(R.id.tv_reply);
		holder.upButton = holder.goodButton = (TextView) row.findViewById(R.id.tv_good);
		holder.moreButton = holder.moreIcon = holder.moreTouch = holder.contentView = row.findViewById(R.id.iv_more);
		row.setTag(holder);
	}

	public void initHolderViews(ViewHolder holder, View row)
	{
		initHolder(holder, row);
	}

	/** A hot line's row: its more icon (contentView) opens the action menu, its reply button (moreButton) the line. */
	public void bindViews(ViewHolder holder, View row)
	{
		initHolder(holder, row);
		holder.moreButton = holder.replyText;
	}

	/** Shows the comment at position; its buttons carry the position as their tag. */
	public void bindItem(ViewHolder holder, int position, TimeLineItem item)
	{
		holder.loadingLayout.setVisibility(View.GONE);
		holder.statusLayout.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		if (item == null)
			return;
		UserItem user = item.user;
		String name = user == null ? "" : firstOf(user.nickName, user.userName, user.name);
		holder.nameText.setVisibility(View.VISIBLE);
		holder.nameText.setText(name);
		holder.timeText.setText(KasUtil.formatTime(KasUtil.parseTime(firstOf(item.time, item.lineTime))));
		holder.contentText.setText(firstOf(item.content, item.text, item.lineContent));
		holder.upButton.setText(count(item.goodCount));
		holder.replyText.setText(count(item.replyCount));
		Integer tag = Integer.valueOf(position);
		holder.upButton.setTag(tag);
		holder.replyText.setTag(tag);
		holder.moreButton.setTag(tag);
		if (user != null)
		{
			holder.iconView.setUserId(user.userId);
			String url = firstOf(user.headIcon, user.iconUrl, user.avatar);
			if (url.length() > 0)
				holder.iconView.loadView(url, context instanceof HttpThumbnailViewDispRunnable.IDispThumbnail
						? (HttpThumbnailViewDispRunnable.IDispThumbnail) context : null, KasUtil.getCachePath(url), null, null,
						R.drawable.myinfo_default_icon);
			else holder.iconView.setImageResource(R.drawable.myinfo_default_icon);
		}
		else
		{
			holder.iconView.setUserId(null);
			holder.iconView.setImageResource(R.drawable.myinfo_default_icon);
		}
	}

	public void bindComment(ViewHolder holder, int position, TimeLineItem item)
	{
		bindItem(holder, position, item);
	}

	public void bindHotLine(ViewHolder holder, int position, TimeLineItem item)
	{
		bindItem(holder, position, item);
	}

	public void bindHolder(ViewHolder holder, int position, TimeLineItem item)
	{
		bindItem(holder, position, item);
	}

	/** A hot line's row: the more icon's tag is -position-1, which the menu reads as the album's hot line. */
	public void fillItem(ViewHolder holder, int position, TimeLineItem item)
	{
		bindItem(holder, position, item);
		holder.contentView.setTag(Integer.valueOf(-position - 1));
	}

	static String firstOf(String... values)
	{
		for (String v : values)
			if (v != null && v.length() > 0)
				return v;
		return "";
	}

	/** A count as shown on a button: empty or non-numeric counts show as 0. */
	static String count(String value)
	{
		try
		{
			return String.valueOf(Math.max(0, Integer.parseInt(value == null ? "" : value.trim())));
		}
		catch (NumberFormatException e)
		{
			return "0";
		}
	}
}
