/*
 * Binds one timeline post into a recycled row of views and styles its text. The constructor
 * measures several drawables once to fix the width left for the name and the medal size. bindViews
 * fills a ViewHolder from the row and stores it on the row. bindDynamic and bindBigDynamic then
 * write one TimeLineItem into that holder each time the row is reused. Both map the item type to
 * an icon and an optional 【title】 suffix, then hand the text to setSpannedText, which places the
 * icon and turns the suffix into a colored link.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.utils.KasUtil;

/**
 * @function :显示帖子
 *             
 */
public final class DynamicAdapterTool
{
    /**
     * Used for every resource lookup. It is also cast to
     * HttpThumbnailViewDispRunnable.IDispThumbnail when images load, so the context must implement
     * that interface.
     */
    private Context	context						= null;
    /**
     * Pixel width left for the user name next to the avatar, gender icon and level icon. It is
     * passed to propertyLayout on every bind.
     */
    private int maxTextWidth = 0;
    /**
     * Size of the default medal bitmap, measured once and passed with maxTextWidth to
     * propertyLayout.
     */
    private int medalWidth = 0,medalHeight = 0;
    
    public DynamicAdapterTool(Context context)
    {
        this.context = context;
        // Starts from the screen width, minus five item paddings, minus the default avatar width.
        maxTextWidth = VideoBox.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_item_padding) * 5 - context.getResources().getDrawable(R.drawable.myinfo_default_icon).getIntrinsicWidth();
        // Each bitmap is decoded only to read its size and is recycled at once, so no decoded
        // image stays in memory.
        Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
        medalWidth = bit.getWidth();
        medalHeight = bit.getHeight();
        bit.recycle();
        bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_m);
        int tmpW = bit.getWidth();
        bit.recycle();
        // The "lv_1" drawable is found by name at run time. Its width stands in for the level icon
        // width.
        int id = context.getResources().getIdentifier("lv_1", "drawable", context.getPackageName());
        bit = BitmapFactory.decodeResource(context.getResources(), id);
        tmpW = tmpW + bit.getWidth();
        bit.recycle();
        // Example: a 720 px screen, 10 px padding, an 80 px avatar, a 20 px gender icon and a 30
        // px level icon give 720 - 50 - 80 - 50 = 540 px.
        maxTextWidth = maxTextWidth - tmpW;
    }

    /**
     * Looks up every view that a bind method writes to. Call it once per inflated row, before any
     * bind, because the bind methods use the holder fields without null checks.
     */
    public void bindViews(final ViewHolder holder, View view)
    {
        holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        holder.ctrlView = (TextView) view.findViewById(R.id.tv_ctrl);
        holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_view);
        //动态帖
        holder.dynamicLayout = (RelativeLayout) view.findViewById(R.id.rl_dynamic);
        holder.nameView = (TextView) view.findViewById(R.id.tv_dynamic_name);
        holder.timeView = (TextView) view.findViewById(R.id.tv_time);
        holder.avatar = (UserHeadIcon) view.findViewById(R.id.iv_avatar);
        holder.thumbnail = (HttpThumbnailView) view.findViewById(R.id.thumbnail);
        holder.goodView = (TextView) view.findViewById(R.id.tv_good);
        holder.moreView = (ImageView) view.findViewById(R.id.iv_more);
        //转发
        holder.forwardLayout = (RelativeLayout) view.findViewById(R.id.rl_forward);
        //评论
        holder.replyLayout = (LinearLayout) view.findViewById(R.id.lin_reply);
        //内容
        holder.contentView = (TextView) view.findViewById(R.id.tv_dynamic_content);
        holder.propertyLayout = (UserPropertyLayout) view.findViewById(R.id.ll_icon);
        //空项
        holder.emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_emptyitem);
        holder.emptyImage = (ImageView) view.findViewById(R.id.iv_emptyitem);
        holder.emptyText = (TextView) view.findViewById(R.id.tv_emptyitem);
        holder.emptyLoadingBar = (ProgressBar) view.findViewById(R.id.pb_emptyloading);
        // Stores the holder on the row so the same holder can be read back when the view is
        // recycled.
        view.setTag(holder);
    }
    
    /**
     * Same as bindViews.
     */
    public void findViews(ViewHolder holder, View view)
    {
        bindViews(holder, view);
    }

    /**
     * Same as bindViews.
     */
    public void initHolder(ViewHolder holder, View view)
    {
        bindViews(holder, view);
    }

    /**
     * Same as bindDynamic, the normal-size layout.
     */
    public void bindItem(ViewHolder holder, int position, TimeLineItem item)
    {
        bindDynamic(holder, position, item);
    }

    /**
     * Same as bindDynamic.
     */
    public void bindData(ViewHolder holder, int position, TimeLineItem item)
    {
        bindDynamic(holder, position, item);
    }

    /**
     * Static entry to setSpannedText with the same arguments, for callers outside this class.
     */
    public static void setDynamicText(Context context, TextView view, String titleStr, String sub, int id_Icon, TimeLineItem item)
    {
        setSpannedText(context, view, titleStr, sub, id_Icon, item);
    }

    /**
     *@function:显示帖子
     */
    public void bindDynamic(final ViewHolder holder, final int position, final TimeLineItem item)
    {
        // 设置各种状态
        holder.loadingBar.setVisibility(View.GONE);
        // The row can also serve as a loading or control row, so both of those views are hidden
        // before the post layout is shown.
        holder.ctrlView.setVisibility(View.GONE);
        holder.dynamicLayout.setVisibility(View.VISIBLE);
        
        //每个帖子的三边边距
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dynamic_margin);
        // Rows are recycled, so padding is set on every bind. Only position 0 gets a top margin,
        // which keeps a single margin between stacked posts.
        if (position == 0)
        {
            //第一条帖子设置上边边距，其它帖子不设置上边边距
            holder.itemLayout.setPadding(margin, margin, margin, margin);
        }
        else
        {
            holder.itemLayout.setPadding(margin, 0, margin, margin);
        }
        // item数据
        if (item != null)
        {
            // 昵称
            String name = item.user.name;
            
            // When the item is null nothing below runs, and the row keeps the data of whatever it
            // showed before.
            holder.nameView.setText(name);
            // 是否为转发
            boolean bHasForwardID = item.forward != null && item.forward.id != null && item.forward.id.length() > 0;
            //转发时显示[name 转发]
            String content = item.content;
            // A forward exists only when forward.id is non-empty. A non-null forward with an empty
            // id is shown as an ordinary post.
            if (bHasForwardID)
            {
                String strName = item.forward.name;
                SpannableString ss = null;
                holder.forwardLayout.setVisibility(View.VISIBLE);
                // Builds "name FORWARD". Only the first strName.length() characters, the name, get
                // the title color.
                String sName = new StringBuilder(String.valueOf(strName)).append(" ").append(context.getString(R.string.STR_FORWARD)).toString();
                ss = new SpannableString(sName);
                // 设置昵称颜色
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.homeitemtitle)), 0, strName.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                //转发者昵称
                TextView forward = (TextView) holder.forwardLayout.findViewById(R.id.tv_forward);
                forward.setTag(position);
                forward.setText(ss);
                // Everything from the forwarder's "[@name" to the next "]" is removed, and every copy of
                // that text goes with it. For example, "[@Tom]nice" becomes "nice". A "]"
                // must come after that mention.
                if (content.contains("[@" + strName))
                {
                    int pos1 = content.indexOf("[@" + strName);
                    // The + 1 keeps the closing bracket inside the cut text.
                    String sub1 = content.substring(pos1, content.indexOf("]", pos1) + 1);
                    content = content.replace(sub1, "");
                }
            }
            else
            {
                holder.forwardLayout.setVisibility(View.GONE);
            }
            // Type codes: "1"/"101" favorite, "2"/"102"/"202" reply, "3"/"103"/"203" share, "4"
            // screenshot. Any other code shows the content as plain text with no icon.
            String iv_type = item.type;
            int iconID = 0;
            String sName = "";
            String videoTitle = "";
            // Stays true for the four known families. It chooses the styled path through
            // setSpannedText.
            boolean bSubAddStr = true;
            if (iv_type.equalsIgnoreCase("1") || iv_type.equals("101"))
            {
                //喜欢
                iconID = R.drawable.dy_favortie_icon;
                // Only "1", not "101", gets the favorite prefix text.
                if (iv_type.equalsIgnoreCase("1"))
                {
                    sName = context.getString(R.string.str_dy_favor);
                }
                
                // The title is wrapped in 【】 so setSpannedText can find it at the end of the text.
                // An empty title leaves videoTitle empty, and then no link is made.
                if (item.video.title.length() > 0)
                {
                    videoTitle = new StringBuilder("【").append(item.video.title).append("】").toString();
                }
            }
            else if (iv_type.equalsIgnoreCase("2") || iv_type.equals("102") || iv_type.equals("202"))
            {
                //回复
                iconID = R.drawable.dy_reply_icon;
                if (item.video.title.length() > 0)
                {
                    videoTitle = new StringBuilder("【").append(item.video.title).append("】").toString();
                }
            }
            else if (iv_type.equalsIgnoreCase("3") || iv_type.equals("103") || iv_type.equals("203"))
            {
                //分享
                iconID = R.drawable.dy_share_icon;
                if (item.video.title.length() > 0)
                {
                    videoTitle = new StringBuilder("【").append(item.video.title).append("】").toString();
                }
            }
            else if (iv_type.equalsIgnoreCase("4"))
            {
                //截屏
                iconID = R.drawable.dy_shot_icon;
            }
            else
            {
                // Unknown types skip the icon and the link.
                bSubAddStr = false;
            }
            if (bSubAddStr)
            {
                // The leading "1" is one placeholder character. setSpannedText covers index 0 to 1
                // with the icon image, so the "1" is never shown. Type "4" passes an empty
                // videoTitle, so it gets the icon but no link.
                DynamicAdapterTool.setSpannedText(context, holder.contentView, "1" + sName + content + videoTitle, videoTitle, iconID, item);
            }
            else
            {
                // Plain content, with any forward mention already removed.
                holder.contentView.setText(content);
            }
            
            //时间
            if (item.time != null && item.time.length() > 0)
            {
                // The raw time string is parsed and reformatted. A null or empty time clears the
                // view so a recycled row shows no old time.
                String strTime = KasUtil.formatTime(KasUtil.parseTime(item.time));
                holder.timeView.setText(strTime);
            }
            else
            {
                holder.timeView.setText("");
            }
            
            // Made visible first because an earlier bind of this recycled row may have hidden it.
            // Each branch below hides it again if there is nothing to show.
            holder.thumbnail.setVisibility(View.VISIBLE);
            if (iv_type.equalsIgnoreCase("4"))
            {
                //截屏帖
                holder.thumbnail.setClickable(false);
                // A screenshot post with status "-2" shows the verify image instead of the shot.
                // It is decoded here only so the thumbnail can be sized from it.
                if (item.status != null && item.status.equals("-2"))
                {
                    //状态为-2时显示verify图
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.verify);
                    // The scaled size from KasUtil becomes the thumbnail's layout width and
                    // height.
                    Point size = KasUtil.getScaledSize(bitmap.getWidth(), bitmap.getHeight());
                    ViewGroup.LayoutParams lParams = holder.thumbnail.getLayoutParams();
                    lParams.height = size.y;
                    lParams.width = size.x;
                    holder.thumbnail.setLayoutParams(lParams);
                    holder.thumbnail.setImageResource(R.drawable.verify);
                }
                else
                {
                    //显示截屏
                    if (item.shot.url != null && item.shot.url.length() > 0)
                    {
                        String url = item.shot.url;
                        String name_cache = KasUtil.getCacheName(url);
                        // Width and height come as strings. If either converts to 0, the shot is
                        // hidden instead of being given a zero-sized view.
                        int width = KasUtil.toInt(item.shot.width);
                        int heigth = KasUtil.toInt(item.shot.height);
                        if (heigth != 0 && width != 0)
                        {
                            Point point = KasUtil.getScaledSize(width, heigth);
                            //设置缩略图View的高度和宽度，防止图片变形
                            ViewGroup.LayoutParams lParams = holder.thumbnail.getLayoutParams();
                            lParams.height = point.y;
                            lParams.width = point.x;
                            holder.thumbnail.setLayoutParams(lParams);
                            
                            // Loaded after the size is fixed. shot_default_icon is the placeholder
                            // image.
                            holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, name_cache, null, null, R.drawable.shot_default_icon);
                        }
                        else
                        {
                            holder.thumbnail.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        holder.thumbnail.setVisibility(View.GONE);
                    }
                }
            }
            else if (item.video.thumbnailUrl != null && item.video.thumbnailUrl.length() > 0)
            {
                // Screenshot thumbnails are made non-clickable and video thumbnails clickable. The
                // flag is set in both branches because rows are recycled.
                holder.thumbnail.setClickable(true);
                String pic_url = item.video.thumbnailUrl;
                String name_cache = KasUtil.getThumbnailCacheName(pic_url);
                int imageID = R.drawable.default_thumbnail;
                // Video posts whose playFlag is "1" use a different placeholder while the
                // thumbnail loads.
                if (item.video.playFlag != null && item.video.playFlag.equals("1"))
                {
                    //标志为1时采用summary默认缩略图
                    imageID = R.drawable.summary_thumb_bg;
                }
                holder.thumbnail.loadView(pic_url, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, name_cache, null, null, imageID);
            }
            else
            {
                holder.thumbnail.setVisibility(View.GONE);
            }
            //按性别选默认头像
            int imageID ;
            String sex = item.user.gender;
            // Any gender other than "f" or "F" gets the male default avatar. This includes empty
            // and unknown values.
            if (sex.equalsIgnoreCase("f"))
            {
                imageID = R.drawable.myinfo_default_icon_f;
            }
            else
            {
                imageID = R.drawable.myinfo_default_icon;
            }
            //设置用户标签
            holder.propertyLayout.setProperties(holder.nameView, sex, item.user.properties, maxTextWidth, this.medalWidth, this.medalHeight);
            // With no avatar URL, loadView gets null for the URL and the cache name, and the
            // gender default image is shown.
            if (item.user.avatarUrl != null)
            {
                String cookie_Name = KasUtil.getCacheName(item.user.avatarUrl);
                holder.avatar.loadView(item.user.avatarUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, cookie_Name, null, null, imageID);
            }
            else
            {
                holder.avatar.loadView(null, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, null, null, null, imageID);
            }
            //加V标志显示
            holder.avatar.setVipFlag(item.user.vipFlag);
            //赞
            if (KasUtil.toInt(item.goodCount) > 0)
            {
                // A goodCount that converts to 0 or less shows the STR_NICE label instead of a
                // number.
                holder.goodView.setText(item.goodCount);
            }
            else
            {
                holder.goodView.setText(R.string.STR_NICE);
            }
            
            // Cleared on every bind. Without this, a recycled row would keep the comment views of
            // the post it showed before.
            holder.replyLayout.removeAllViews();
            if (item.comments != null && item.comments.size() > 0)
            {
                holder.replyLayout.setVisibility(View.VISIBLE);
				//添加子评论
                for(CommentItemInfo info : item.comments){
                	// One SubCommentView per comment. Each gets the post id and type along with
                	// the comment.
                	SubCommentView subView = new SubCommentView(context,info,item.id,item.type);
                	holder.replyLayout.addView(subView);
				}
                //显示回复条数
                if(KasUtil.toInt(item.replyCount) > 3)
                {
                	// Extra reply-count line, added only when replyCount is above 3. When it is 3
                	// or less, only the listed comments appear.
                	TextView replyCount = new TextView(context);
                	int padding = context.getResources().getDimensionPixelSize(R.dimen.text_padding);
                	replyCount.setPadding(padding, padding, padding, padding);
                	replyCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                	replyCount.setTextColor(context.getResources().getColor(R.color.content_color));
                	// str_reply_count2 is used as a format string with the raw replyCount string
                	// as its argument.
                	replyCount.setText(String.format(context.getString(R.string.str_reply_count2), item.replyCount));
                	holder.replyLayout.addView(replyCount);
                }
            }
            else
            {
            	holder.replyLayout.setVisibility(View.GONE);
            }
            
            // Each clickable child is tagged with the row position, replacing the tag left from
            // the row's earlier use.
            holder.goodView.setTag(position);
            holder.moreView.setTag(position);
            holder.thumbnail.setTag(position);
        }
    }
    
    //比较大的帖子显示
    public void bindBigDynamic(final ViewHolder holder, final int position, final TimeLineItem item)
    {
        // 设置各种状态
        holder.loadingBar.setVisibility(View.GONE);
        // Large-card variant of bindDynamic. The differences are these: the type icon appears in
        // the avatar slot instead of inside the text, the time goes into nameView and timeView is
        // hidden, no user name or property icons are set, and the avatar image is never loaded.
        holder.ctrlView.setVisibility(View.GONE);
        holder.dynamicLayout.setVisibility(View.VISIBLE);
        
        //每个帖子的三边边距
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dynamic_margin);
        if (position == 0)
        {
            //第一条帖子设置上边边距，其它帖子不设置上边边距
            holder.itemLayout.setPadding(margin, margin, margin, margin);
        }
        else
        {
            holder.itemLayout.setPadding(margin, 0, margin, margin);
        }
        // item数据
        if (item != null)
        {
            // 是否为转发
            boolean bHasForwardID = item.forward != null && item.forward.id != null && item.forward.id.length() > 0;
            //转发时显示[name 转发]
            String content = item.content;
            if (bHasForwardID)
            {
                String strName = item.forward.name;
                SpannableString ss = null;
                holder.forwardLayout.setVisibility(View.VISIBLE);
                String sName = new StringBuilder(String.valueOf(strName)).append(" ").append(context.getString(R.string.STR_FORWARD)).toString();
                ss = new SpannableString(sName);
                // 设置昵称颜色
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.homeitemtitle)), 0, strName.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                //转发者昵称
                TextView forward = (TextView) holder.forwardLayout.findViewById(R.id.tv_forward);
                forward.setTag(position);
                forward.setText(ss);
                // Removes the forwarder's "[@name ...]" mention in the same way as bindDynamic.
                if (content.contains("[@" + strName))
                {
                    int pos1 = content.indexOf("[@" + strName);
                    String sub1 = content.substring(pos1, content.indexOf("]", pos1) + 1);
                    content = content.replace(sub1, "");
                }
            }
            else
            {
                holder.forwardLayout.setVisibility(View.GONE);
            }
            String iv_type = item.type;
            int iconID = 0;
            String sName = "";
            String videoTitle = "";
            boolean bSubAddStr = true;
            // Same type mapping as bindDynamic, but with the larger icon drawables.
            if (iv_type.equalsIgnoreCase("1") || iv_type.equals("101"))
            {
                //喜欢
                iconID = R.drawable.dy_favorite_big_icon;
                if (iv_type.equalsIgnoreCase("1"))
                {
                    sName = context.getString(R.string.str_dy_favor);
                }
                
                if (item.video.title.length() > 0)
                {
                    videoTitle = new StringBuilder("【").append(item.video.title).append("】").toString();
                }
            }
            else if (iv_type.equalsIgnoreCase("2") || iv_type.equals("102") || iv_type.equals("202"))
            {
                //回复
                iconID = R.drawable.dy_reply_big_icon;
                if (item.video.title.length() > 0)
                {
                    videoTitle = new StringBuilder("【").append(item.video.title).append("】").toString();
                }
            }
            else if (iv_type.equalsIgnoreCase("3") || iv_type.equals("103") || iv_type.equals("203"))
            {
                //分享
                iconID = R.drawable.dy_share_big_icon;
                if (item.video.title.length() > 0)
                {
                    videoTitle = new StringBuilder("【").append(item.video.title).append("】").toString();
                }
            }
            else if (iv_type.equalsIgnoreCase("4"))
            {
                //截屏
                iconID = R.drawable.dy_shot_big_icon;
            }
            else
            {
                bSubAddStr = false;
            }
            if (bSubAddStr)
            {
                // No "1" placeholder and an icon id of 0, so setSpannedText adds no image and the
                // text starts directly with sName.
                DynamicAdapterTool.setSpannedText(context, holder.contentView, sName + content + videoTitle, videoTitle, 0, item);
            }
            else
            {
                holder.contentView.setText(content);
            }
            
            //时间
            if (item.time != null && item.time.length() > 0)
            {
                String strTime = KasUtil.formatTime(KasUtil.parseTime(item.time));
                // In this layout the name view shows the formatted time.
                holder.nameView.setText(strTime);
            }
            else
            {
                holder.nameView.setText("");
            }
            // Hidden because the time is already shown in nameView.
            holder.timeView.setVisibility(View.GONE);
            
            holder.thumbnail.setVisibility(View.VISIBLE);
            if (iv_type.equalsIgnoreCase("4"))
            {
                //截屏帖
                holder.thumbnail.setClickable(false);
                if (item.status != null && item.status.equals("-2"))
                {
                    //状态为-2时显示verify图
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.verify);
                    Point size = KasUtil.getScaledSize(bitmap.getWidth(), bitmap.getHeight());
                    ViewGroup.LayoutParams lParams = holder.thumbnail.getLayoutParams();
                    lParams.height = size.y;
                    lParams.width = size.x;
                    holder.thumbnail.setLayoutParams(lParams);
                    holder.thumbnail.setImageResource(R.drawable.verify);
                }
                else
                {
                    //显示截屏
                    if (item.shot.url != null && item.shot.url.length() > 0)
                    {
                        String url = item.shot.url;
                        String name_cache = KasUtil.getCacheName(url);
                        int width = KasUtil.toInt(item.shot.width);
                        int heigth = KasUtil.toInt(item.shot.height);
                        if (width != 0 && heigth != 0)
                        {
                            Point point = KasUtil.getScaledSize(width, heigth);
                            //设置缩略图View的高度和宽度，防止图片变形
                            ViewGroup.LayoutParams lParams = holder.thumbnail.getLayoutParams();
                            lParams.height = point.y;
                            lParams.width = point.x;
                            holder.thumbnail.setLayoutParams(lParams);
                            holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, name_cache, null, null, R.drawable.shot_default_icon);
                        }
                        else
                        {
                            holder.thumbnail.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        holder.thumbnail.setVisibility(View.GONE);
                    }
                }
            }
            else if (item.video.thumbnailUrl != null && item.video.thumbnailUrl.length() > 0)
            {
                holder.thumbnail.setClickable(true);
                String pic_url = item.video.thumbnailUrl;
                String name_cache = KasUtil.getThumbnailCacheName(pic_url);
                int imageID = R.drawable.default_thumbnail;
                if (item.video.playFlag != null && item.video.playFlag.equals("1"))
                {
                    //标志为1时采用summary默认缩略图
                    imageID = R.drawable.summary_thumb_bg;
                }
                holder.thumbnail.loadView(pic_url, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, name_cache, null, null, imageID);
            }
            else
            {
                holder.thumbnail.setVisibility(View.GONE);
            }
            //头像位置显示帖子类型图标
            if (item.user.avatarUrl != null)
            {
                // The type icon id is loaded into the avatar view with no URL. This happens only
                // when avatarUrl is non-null. Otherwise the avatar view keeps its earlier content.
                holder.avatar.loadView(null, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, null, null, null, iconID);
            }
            //赞
            if (KasUtil.toInt(item.goodCount) > 0)
            {
                holder.goodView.setText(item.goodCount);
            }
            else
            {
                holder.goodView.setText(R.string.STR_NICE);
            }
            // Cleared for the same recycling reason as in bindDynamic.
            holder.replyLayout.removeAllViews();
            if (item.comments != null && item.comments.size() > 0)
            {
                holder.replyLayout.setVisibility(View.VISIBLE);
				//添加子评论
                for(CommentItemInfo info : item.comments){
                	SubCommentView subView = new SubCommentView(context,info,item.id,item.type);
                	holder.replyLayout.addView(subView);
				}
                //显示回复条数
                if(KasUtil.toInt(item.replyCount) > 3)
                {
                	TextView replyCount = new TextView(context);
                	int padding = context.getResources().getDimensionPixelSize(R.dimen.text_padding);
                	replyCount.setPadding(padding, padding, padding, padding);
                	replyCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                	replyCount.setTextColor(context.getResources().getColor(R.color.content_color));
                	replyCount.setText(String.format(context.getString(R.string.str_reply_count2), item.replyCount));
                	holder.replyLayout.addView(replyCount);
                }
            }
            else
            {
            	holder.replyLayout.setVisibility(View.GONE);
            }
            // Row position tags, the same as in bindDynamic.
            holder.goodView.setTag(position);
            holder.moreView.setTag(position);
            holder.thumbnail.setTag(position);
        }
    }


    /**
     * @ClassName: ViewHolder
     * @Description 帖子控件集合
     */
    public static class ViewHolder
    {
        /**
         * Holds the views of one post row, filled once by bindViews and written again on every
         * bind.
         */
        public TextView 			nameView;
        public TextView				timeView;
        public ProgressBar			loadingBar;
        public TextView				ctrlView;
        public RelativeLayout 		itemLayout;
        public RelativeLayout 		dynamicLayout;
        public UserHeadIcon				avatar;
        public HttpThumbnailView	thumbnail;
        public TextView				goodView;
        public ImageView			moreView;
        public TextView 	  	   contentView; 
        public UserPropertyLayout 	propertyLayout;
        public RelativeLayout 		forwardLayout;
        public LinearLayout			replyLayout;
        
        /**
         * Empty-state views. They are looked up here but not changed by either bind method.
         */
        public RelativeLayout 		emptyLayout;
        public ImageView			emptyImage;
        public TextView				emptyText;
        public ProgressBar			emptyLoadingBar;
    }
    
    //设置带图标的文字样式
    public static void setSpannedText(Context context, TextView view, String titleStr, String sub, int id_Icon, TimeLineItem item)
    {
        // 设置图标
        SpannableString ss = new SpannableString(titleStr);
        // With a non-zero icon id, the first character of titleStr is covered by the icon image.
        // Callers must reserve that character, as bindDynamic does with "1".
        if (id_Icon != 0)
        {
            Drawable d = context.getResources().getDrawable(id_Icon);
            // The icon is drawn as a square the size of the text, so it lines up with the letters.
            int width = (int) view.getTextSize();// 计算图片与文字大小一样
            d.setBounds(0, 0, width, width);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // Only index 0 to 1 is replaced, so exactly one placeholder character is hidden.
            ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        
        SpannableString comment = null;
        // 帖子内容
        view.setMovementMethod(null);
        // sub must be the exact suffix of titleStr. The link range is measured back from the end
        // of the text, not by searching for it.
        if (sub != null && sub.length() > 0)
        {
            // Example: titleStr "1ab【Cat】" has length 8 and sub "【Cat】" has length 5. currentStart
            // = 8 - 5 + 1 = 4 and end = 7, so the clickable span covers "Cat" without the
            // brackets.
            int currentStart = ss.length() - (sub.length()) + 1;
            int end = ss.length() - 1;
            //设置超链接
            comment = new SpannableString(ss);
            KasClickableSpan span = new KasClickableSpan(context.getResources().getColor(R.color.dy_video_from), context, item);
            comment.setSpan(span, currentStart, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置为另一个颜色
            ForegroundColorSpan colorspan = new ForegroundColorSpan(context.getResources().getColor(R.color.dy_video_from));
            // The color span goes one character further on each side, from 3 to 8 in the example,
            // so the brackets share the link color but are not clickable.
            comment.setSpan(colorspan, currentStart - 1, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            
            view.setMovementMethod(MyLinkMovementMethod.getInstance());
            // Setting a movement method makes a TextView focusable, clickable and long-clickable, so
            // these are turned off again to let a touch off the link reach the enclosing row.
            view.setFocusable(false);
            view.setClickable(false);
            view.setLongClickable(false);
        }
        // ss is used when there is no link. The movement method was then set to null above, so the
        // text is not clickable.
        if(comment != null)
        	view.setText(comment);
        else
        	view.setText(ss);
    }
}
