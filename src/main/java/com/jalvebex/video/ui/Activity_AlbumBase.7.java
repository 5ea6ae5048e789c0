package com.jalvebex.video.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.RecommendManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base screen for an album page. It turns album data into the header, the episode rows and their
 * per-page state lists, and it handles refresh, download, comment, vote and share actions that
 * subclasses start.
 */
public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
    private static final String		logTag2				= KasLog.identity("Activity_AlbumBase");
    protected int					albumCount			= 0;
    protected boolean				loading				= false;
    protected boolean				finished			= false;
    protected String				albumTitle			= null;
    protected Button				actionButton2		= null;
    protected int					albumId				= 0;									// 专辑ID
    protected String				albumFlag2			= null;									// 是剧集还是普通专辑
    protected boolean				commentFlag			= false;
    protected int					albumType			= 0;
    protected AlbumInfo				albumInfo			= null;
    protected ProgressBar			progressBar			= null;
    protected OnScreenHint			screenHint			= null;									// 显示屏幕上的文字提示
    protected AlbumAdapter			albumAdapter		= null;
    protected EfficientAdapter		efficientAdapter	= null;
    protected ArrayList<Name>		nameList			= null;
    /**
     * One-based. It is compared with the page total in reverseIndex and used as the key of
     * mapDataByPage.
     */
    protected int					currentPage			= 1;
    protected boolean				descending			= false;								// 是否降序
    protected RelativeLayout		summaryLayout		= null;
    /**
     * Keyed by currentPage. Each list has one entry per row loaded for that page. It must be
     * non-null before loadNodes runs with bGroup false.
     */
    protected HashMap<Integer, ArrayList<MapData>> mapDataByPage = null;								// 当前页的缓存状态列表

    protected boolean				hasComments			= false;
    protected TimeLineItem			currentTimeLineItem	= null;								// 当前查看的评论
    protected TopicAdapterTool		topicAdapterTool	= null;
    protected boolean				canRefresh			= true;
    protected boolean				canShare			= false;
    protected String				pageTitle			= null;
    protected String				pageUrl				= null;
    private String[]				rewardArray			= null;
    protected MultiAdapter			multiAdapter		= null;									// 组合列表


    /**
     * One display row. count holds the node's play type, date holds the bracketed size label from
     * openPayPage, and author holds the remote page URI.
     */
    class Name
    {
        String	title;
        String	subtitle;
        String	date;
        String	iconName;
        String	author;
        int		count;
        boolean	flag;
        String	label;
    }

    /**
     * Row state for the download list. loadNodes fills it with 2, then overwrites it with 3 to 6
     * depending on the node.
     */
    class MapData
    {
        String	key;
        int		state;

        public MapData(int state)
        {
            this.state = state;
        }
    }


    /**
     * Builds the label for a zero-based page. It returns null when page is negative or albumInfo
     * is null, and pageSize must be non-zero. Example with 25 episodes and pageSize 10 (3 pages):
     * ascending page 2 gives "21-25". Descending page 0 gives "25-21" and page 1 gives "20-11", so
     * in that order the first number is the larger one.
     */
    private String getPageRange(int page)
    {
        String strRange = null;

        if (page >= 0 && albumInfo != null)
        {
            int size = pageSize;
            int count = KasUtil.parseInt(albumInfo.episodes);
            int total = count / pageSize + ((count % pageSize == 0) ? 0 : 1);
            int last = 0;
            int first = 0;

            if (descending)
            {
                if(page == 0)
                {
                    // In descending order page 0 shows the tail of the album, so it gets the
                    // remainder (5 in the example above).
                    size = count - (total - 1) * pageSize;
                }

                last = (total - 1 - page) * pageSize + 1;
                first = last + size - 1;
            }
            else
            {
                if ((page + 1) == total)
                {
                    size = count - pageSize * page;
                }

                first = pageSize * page + 1;
                last = first + size - 1;
            }

            strRange = String.valueOf(first) + "-" + String.valueOf(last);
        }

        return strRange;
    }

    /**
     * Requires albumInfo to be non-null. The header is only ever made visible here, never hidden,
     * so its state otherwise comes from the layout.
     */
    private void bindHeaderView(View layout)
    {
        boolean exisits = false;
        int len = 0;

        TextView tv = (TextView) layout.findViewById(R.id.tv_top_filmInfo1);
        if (tv != null)
        {
            String strGrade1 = getString(R.string.str_source) + ": ";
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            //来源
            if (albumInfo.sources != null)
            {
                if (albumInfo.sources.size() > 0)
                {
                    exisits = true;
                    ssb.append(strGrade1);
                }

                for (SourceInfo source : albumInfo.sources)
                {
                    String strSource = source.name;
                    String strUseDes = ssb.toString();

                    // A source is skipped if its name already appears anywhere in the text built
                    // so far, including the prefix label. The values 1017 and 1207 count as the
                    // same source, so only the first of the two is shown.
                    if (strUseDes.contains(strSource)
                        || (strUseDes.contains(String.valueOf(1017)) && strSource.equals(String.valueOf(1207)))
                        || (strUseDes.contains(String.valueOf(1207)) && strSource.equals(String.valueOf(1017))))
                    {
                        continue;
                    }
                    int drawableId = KasUtil.getSourceIcon(strSource);
                    ssb.append(strSource);
                    // The span covers exactly the name just appended, so the ImageSpan draws the
                    // source icon in place of that text.
                    len = ssb.length() - strSource.length();
                    ssb.setSpan(new ImageSpan(context, drawableId), len,
                                ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(" ");
                }
                // The line break is added once after all sources, even if every one was skipped as
                // a duplicate.
                if (albumInfo.sources.size() > 0)
                {
                    ssb.append('\n');
                }
            }

            //简介
            if (albumInfo.description != null && albumInfo.description.length() > 0)
            {
                exisits = true;
                KasLog.info("AlbumInfo","the albumInfo is " + albumInfo.description);
                ssb.append(albumInfo.description);
            }

            tv.setText(ssb);
            tv.setMaxLines(6);
        }
        View topHeader = layout.findViewById(R.id.rl_online_album_summary_top_filmInfo);
        if (exisits)
        {
            topHeader.setVisibility(View.VISIBLE);
        }
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String videoTitle=buildTitleText();
                String albumNumber=buildAlbumLabel();  
                showVideoInfo(videoTitle,albumNumber,null);
            }
        });

        TextView rewardTextView = (TextView) emptyView.findViewById(R.id.tv_prize);
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.album_prize_three);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets its
        // own minimum size first.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());

        // Rewards take precedence over the update text. Only the first reward entry is shown
        // inline.
        if (albumInfo.rewards != null && !albumInfo.rewards.equals(""))
        {
            rewardTextView.setVisibility(View.VISIBLE);
            rewardArray = albumInfo.rewards.split("&SEP&");
            if (rewardArray != null && rewardArray.length > 0)
            {
                rewardTextView.setText(rewardArray[0]);
            }
            Drawable prizeIconDrawable = getResources().getDrawable(R.drawable.album_prize_icon);
            prizeIconDrawable.setBounds(0, 0, prizeIconDrawable.getMinimumWidth(), prizeIconDrawable.getMinimumHeight());
            rewardTextView.setCompoundDrawables(prizeIconDrawable, null, arrowDrawable, null);
        }
        else if(albumInfo.updatedText != null && !albumInfo.updatedText.equals(""))
        {
            rewardTextView.setVisibility(View.VISIBLE);
            rewardTextView.setText(albumInfo.updatedText);
            Drawable updateIconDrawable = getResources().getDrawable(R.drawable.album_updateduration_icon);
            updateIconDrawable.setBounds(0, 0, updateIconDrawable.getMinimumWidth(), updateIconDrawable.getMinimumHeight());
            rewardTextView.setCompoundDrawables(updateIconDrawable, null, arrowDrawable, null);
        }
        else
        {
            rewardTextView.setVisibility(View.GONE);
        }
        rewardTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both values are checked again at click time, while rewardArray still holds the
                // split made at bind time.
                if(albumInfo.rewards != null && !albumInfo.rewards.equals(""))
                {
                    String str = "";
                    if (rewardArray != null && rewardArray.length > 0)
                    {
                        for (int i = 0; i < rewardArray.length; i++)
                        {
                            str += rewardArray[i];
                            if (i < rewardArray.length - 1)
                            {
                                // Rewards are joined one per line. The dialog title is formatted
                                // with the number of entries.
                                str += "\r\n";
                            }
                        }
                        String content = str;
                        String tiltle = String.format(getResources().getString(R.string.album_rewords_count), rewardArray.length);
                        String tag = getResources().getString(R.string.album_rewords_title);
                        showVideoInfo(tiltle,content,tag);
                    }
                }
                else if(albumInfo.updatedText != null && !albumInfo.updatedText.equals(""))
                {
                    String tiltle = albumInfo.updatedText;
                    String tag = getResources().getString(R.string.album_updateduration_title);
                    showVideoInfo(tiltle,null,tag);
                }
            }
        });
    }

    /**
     * Gives "label: title", followed by a line break and the description when there is one. A null
     * title is appended as the text "null" by StringBuilder.
     */
    protected String buildTitleText()
    {
        StringBuilder titleInfo = new StringBuilder();
        titleInfo.append(getString(R.string.str_title));
        titleInfo.append(": ");
        titleInfo.append(albumInfo.title);
        if(albumInfo.description != null)
        {
            titleInfo.append('\n');
            titleInfo.append(albumInfo.description);
        }
        return titleInfo.toString();
    }

    protected String buildAlbumLabel()
    {
        String str = getString(R.string.str_album) + " "+albumInfo.albumNumber;

        return str;
    }

    /**
     * Rebuilds nameList from the first count nodes of videoManager. When bGroup is true, only the
     * names are rebuilt: row states are left alone and no refresh is triggered.
     */
    protected void loadNodes(int count , boolean bGroup)
    {
        if (nameList == null)
        {
            nameList = new ArrayList<Name>();
        }
        nameList.clear();

        ArrayList<Integer> groups = null;

        if (!bGroup)
        {
            if (KasConfigManager.getInstance().groupMap == null)
            {
                KasConfigManager.getInstance().groupMap = new HashMap<Integer, ArrayList<Integer>>();
            }

            boolean groupExist = KasConfigManager.getInstance().groupMap.containsKey(albumId);
            if (groupExist)
            {
                groups = KasConfigManager.getInstance().groupMap.get(albumId);
            }

            // The state list for a page is created only once, with every row set to 2. Reloading
            // the same page keeps the existing list and only overwrites entries.
            if (!mapDataByPage.containsKey(currentPage))
            {
                ArrayList<MapData> maps = new ArrayList<MapData>();
                for (int i = 0; i < count; i++)
                {
                    maps.add(new MapData(2));
                }
                mapDataByPage.put(currentPage, maps);
            }
        }

        if (descending)
        {
            // Rows are listed from the last node to the first. The state index count - 1 - i keeps
            // each state aligned with its display row, so node count-1 uses slot 0.
            for (int i = count - 1; i >= 0; i--)
            {
                VideoNode node = videoManager.getNode(i);
                if (node != null)
                {
                    Name name = new Name();
                    name.title = node.mstrTitle;
                    name.count = node.mPlaytype;
                    if (node.mPlaytype == 0)
                    {
                        name.subtitle = getString(R.string.str_fullscreen);
                    }
                    else if(node.mPlaytype == 1 || node.mPlaytype == 2)
                    {
                        name.subtitle = getString(R.string.str_web);

                    }
                    else
                    {
                        name.subtitle = getString(R.string.str_web);
                    }
                    name.iconName = node.mstrSdiOnServer;
                    name.author = node.mstrRemotePageUri;
                    name.date = openPayPage(node.mstrRemotePageUri);
                    nameList.add(name);

                    if (!bGroup)
                    {
                        // Precedence: grouped video 3, URL type 2 gives 4, URL type 3 gives 5,
                        // otherwise 6. Nodes whose first source is hidden keep their previous
                        // state.
                        if (groups != null && groups.size() > 0 && groups.contains(node.mVideoID))
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(count - 1 - i, new MapData(3));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 2)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(count - 1 - i, new MapData(4));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 3)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(count - 1 - i, new MapData(5));
                            }
                        }
                        else
                        {
                            boolean enable = true;
                            if (node.sources != null && node.sources.size() > 0)
                            {
                                enable = !isSourceHidden(node.sources.get(0));
                            }
                            if (enable)
                            {
                                ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                                if (maps != null)
                                {
                                    maps.set(count - 1 - i, new MapData(6));
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                VideoNode node = videoManager.getNode(i);
                if (node != null)
                {
                    Name name = new Name();
                    name.title = node.mstrTitle;
                    name.count = node.mPlaytype;
                    if (node.mPlaytype == 0)
                    {
                        name.subtitle = getString(R.string.str_fullscreen);
                    }
                    else if(node.mPlaytype == 1 || node.mPlaytype == 2)
                    {
                        name.subtitle = getString(R.string.str_web);
                    }
                    else
                    {
                        name.subtitle = getString(R.string.str_web);
                    }
                    name.iconName = node.mstrSdiOnServer;
                    name.author = node.mstrRemotePageUri;
                    name.date = openPayPage(node.mstrRemotePageUri);
                    nameList.add(name);

                    if (!bGroup)
                    {
                        if (groups != null && groups.size() > 0 && groups.contains(node.mVideoID))
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(i, new MapData(3));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 2)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(i, new MapData(4));
                            }
                        }
                        else if (KasUtil.getUrlType(node.mstrRemotePageUri) == 3)
                        {
                            ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                            if (maps != null)
                            {
                                maps.set(i, new MapData(5));
                            }
                        }
                        else
                        {
                            boolean enable = true;
                            if (node.sources != null && node.sources.size() > 0)
                            {
                                enable = !isSourceHidden(node.sources.get(0));
                            }
                            if (enable)
                            {
                                ArrayList<MapData> maps = mapDataByPage.get(currentPage);
                                if (maps != null)
                                {
                                    maps.set(i, new MapData(6));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only the full load refreshes the view. Group-only rebuilds leave that to the caller.
        if (!bGroup)
        {
            onRefresh();
        }
    }

    /**
     * Formats the size in field 1 of the source info as "(size)" using the bracket strings.
     * Returns null when the info cannot be split.
     */
    private String openPayPage(String szUrl)
    {
        String[] sourceInfo = KasUtil.splitSourceInfo(szUrl);
        if (sourceInfo == null)
        {
            return null;
        }

        String result = "";
        String szSize = sourceInfo[1];
        long lSize = KasUtil.parseLong(szSize);
        // The comparisons are strict, so exactly 1,048,576 bytes shows as "1024KB". GB is rounded
        // to two decimals (1,610,612,736 gives 1.5GB). MB and KB are truncated (5,500,000 gives
        // 5MB).
        if (lSize > (1 << 30))
        {
            float nSize = Math.round((lSize*1.0f/(1<<30))*100.0f) / 100.0f;
            result = nSize + "GB";
        }
        else if (lSize > (1 << 20))
        {
            int nSize = (int) lSize / (1 << 20);
            result = nSize + "MB";
        }
        else if (lSize > (1 << 10))
        {
            int nSize = (int) lSize / (1 << 10);
            result = nSize + "KB";
        }
        else
        {
            // Below 1 KB the original text is shown unchanged.
            result = szSize + "B";
        }
        return getString(R.string.str_brackets_left) + result + getString(R.string.str_brackets_right);
    }

    /**
     * Maps a display position back to a node index on the current page. Unlike getPageRange, this
     * uses the one-based currentPage. Example: 25 episodes, pageSize 10, currentPage 3: size 5, so
     * position 0 maps to 4. In ascending order the position is returned unchanged.
     */
    private int reverseIndex(int position)
    {
        int index = position;
        if (descending)
        {
            int count = KasUtil.parseInt(albumInfo.episodes), total = count / pageSize + ((count % pageSize == 0) ? 0 : 1);
            int size = pageSize;
            if (currentPage == total)
            {
                size = count - (currentPage - 1) * pageSize;
            }
            index = size - position - 1;
        }
        return index;
    }

    @Override
    protected void handleMenuAction(View v, int actionID)
    {
        if(actionID == R.id.refresh)
        {
            refreshList();
        }
        else
        {
            super.handleMenuAction(v,actionID);
        }
    }

    /**
     * Checks run in order: cache disabled, no network, mobile-only connection, free space. Returns
     * 0 only when the confirm dialog opens straight away. Every path that first shows a warning
     * returns -1, even if the user goes on from it.
     */
    protected int startDownload(HashMap<Integer, ArrayList<MapData>> list, int size)
    {
        int result = -1;
        KasLog.info(logTag2, "downloadList");
        if (!KasConfigManager.getInstance().cacheEnabled)
        {
            new AlertDialog.Builder(context)
            .setTitle(R.string.str_dialog_warning_title)
            .setMessage(R.string.str_insert_sdcard)
            .setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            })
            .show();
        }
        else if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
        {
            new AlertDialog.Builder(context)
            .setTitle(context.getText(R.string.str_dialog_warning_title))
            .setMessage(context.getText(R.string.r_e_code_undefined))
            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).create().show();
        }
        else if(KasUtil.isMobileNetwork() && !KasConfigManager.getInstance().wifiConnected && KasConfigManager.getInstance().mobileConnected)
        {
            new AlertDialog.Builder(context)
            .setCancelable(false)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.str_open_3G_connection))
            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {                          
                    // Accepting the mobile-data warning clears the enabled flag before going on to
                    // the confirmation.
                    KasConfigManager.getInstance().enabled = false;
                    confirmDownload(list, size);
                }
            })
            .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {                        
                }
            }).create().show();
        }
        else
        {
            long available = KasUtil.checkSpace(SharedPreference_Manager.getInstance().getAvailableSpace(), 10000000L);
            // With too little space the user is warned but may still go ahead.
            if (available <= 0)
            {
                KasLog.error(logTag2,"Error: Memory full!");
                String strs = String.format(getString(R.string.STR_STORAGE_NOTIFY),10);
                new AlertDialog.Builder(context)
                .setCancelable(false)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(getString(R.string.app_name))
                .setMessage(strs)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {                          
                        confirmDownload(list, size);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {                        
                    }
                }).create().show();
            }
            else
            {
                confirmDownload(list, size);
                result = 0;
            }
        }
        return result;
    }

    /**
     * Always returns 0. The download task starts only after the user presses OK, and size is used
     * only in the message.
     */
    protected int confirmDownload(final HashMap<Integer, ArrayList<MapData>> list, int size)
    {
        String str = String.format(getString(R.string.str_check_downloadlist), size);
        new AlertDialog.Builder(context)
        .setTitle(getText(R.string.str_dialog_warning_title))
        .setMessage(str)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                new DownloadListTask().execute(list);
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        })
        .show();
        return 0;
    }

    /**
     * Does nothing but end the pull-to-refresh when the screen is paused, has no comments, or
     * refreshing is off.
     */
    protected void refreshList()
    {
        if (!isPaused && hasComments && canRefresh)
        {
            if (KasUtil.isNetworkAvailable())
            {
                // Index values 8 and 49 reload the current page of the series, and 48 reloads the
                // single-episode list. Comments and recommendations are reloaded in every case.
                if (lastPageIndex == 8 || lastPageIndex == 49)
                {
                    // 是剧集
                    AlbumManager.getInstance().refresh2(currentPage);
                }
                else if (lastPageIndex == 48)
                {
                    // 是单集
                    AlbumVideoManager.getInstance().refresh2(1);
                }
                albumCount = 0;
                CommentManager.getInstance().refresh2(1);
                RecommendManager.getInstance().refresh();
            }
            else if (!inBackground)
            {
                Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                // The refresh indicator is ended here only when there is no network and the screen
                // is in the foreground. Other branches leave it running.
                listView2.onRefreshComplete();
            }
            // Playback stops whether or not a request was sent.
            if (topicAdapterTool != null)
            {
                topicAdapterTool.stopPlayback();
            }
        }
        else
        {
            listView2.onRefreshComplete();
        }
    }

    protected void reloadAlbum()
    {
        if (!isPaused && hasComments)
        {
            albumAdapter.showStatus(1, null);
            if (multiAdapter != null)
            {
                multiAdapter.notifyDataSetChanged();
            }
            SNSManager.getInstance().timeLine2(String.valueOf(albumId), albumFlag2, true, false, 0);
        }
    }

    /**
     * Removing the pending message 1 first stops an earlier timer from hiding this new hint early.
     * The hint stays up for 2000 ms from the latest call.
     */
    protected void showOnScreenHint(String content)
    {
        handler2.removeMessages(1);
        if (screenHint == null)
        {
            screenHint = OnScreenHint.makeText(this, content);
        }
        else
        {
            screenHint.hide();
            screenHint.setText2(content);
        }
        screenHint.show();
        handler2.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Opens a comment only when isNetworkReady is false. isCheck picks from albumInfo.comments and
     * tags it "taghotline"; otherwise the item comes from the comment database with its tag
     * cleared. position must be a valid index in the chosen source.
     */
    private void showCommentDialog(int position, boolean isPub, boolean isCheck)
    {
        if (!isNetworkReady)
        {
            if (isCheck)
            {
                currentTimeLineItem = albumInfo.comments.get(position);
                currentTimeLineItem.tag = "taghotline";
            }
            else
            {
                currentTimeLineItem = ((DBManager_Comment) DBManager_Comment.getInstance()).getLine(position);
                currentTimeLineItem.tag = null;
            }
            KasUtil.openComment(context, isPub, currentTimeLineItem.commentId, currentTimeLineItem.commentType);
        }
        else
        {
            KasLog.error(logTag2,"waiting vote");
        }
    }

    private void replyToTimeLine(TimeLineItem line)
    {
        // Nothing happens while isDataDirty is set or when line is null. Users who are not logged
        // in are sent to login (code 128) instead of replying.
        if (!isDataDirty && line != null)
        {
            if (KasUtil.isNetworkAvailable())
            {
                LoginManager manager = LoginManager.getInstance();
                if (manager != null)
                {
                    if (!manager.isLoggedIn())
                    {
                        manager.login(false, 128, context);
                    }
                    else
                    {
                        String strHint = getString(R.string.STR_REPLY) + line.author.name + ":";
                        shareContent(line.commentId, line.commentType, null, null, strHint);
                    }
                }
            }
            else
            {
                if (!inBackground)
                {
                    Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * albumFlag2 must be non-null. For "1" every node in the album database is returned. Otherwise
     * only the first node of this album's table is returned, and the list is empty when that table
     * does not exist.
     */
    protected ArrayList<VideoNode> loadVideoNodes()
    {
        ArrayList<VideoNode> list = new ArrayList<VideoNode>();
        VideoNode sNode = null;
        if (albumFlag2.equals("1"))
        {
            // 是剧集
            DBManager_Album manager = (DBManager_Album) DBManager_Album.getInstance();
            int count = manager.getCount();
            for (int i = 0; i < count; i++)
            {
                sNode = manager.getNodeAt(i);
                if (sNode != null)
                {
                    list.add(sNode);
                }
            }
        }
        else
        {
            // 是单集
            DBManager_AlbumVideo dbmanager = (DBManager_AlbumVideo) DBManager_AlbumVideo.getInstance();
            String szAlbumTable = DBManager_AlbumVideo.albumTableName(String.valueOf(albumId));
            if (dbmanager.tableExists(szAlbumTable))
            {
                sNode = dbmanager.loadNode(szAlbumTable, 0);
                if (sNode != null)
                {
                    list.add(sNode);
                }
            }
        }
        return list;
    }

    protected void submitVote(String teamId, String optionId)
    {
        // Skipped once finished is set. Not logged in leads to login with code 0.
        if (!finished)
        {
            if (KasUtil.isNetworkAvailable())
            {
                LoginManager manager = LoginManager.getInstance();
                if (manager != null)
                {
                    if (!manager.isLoggedIn())
                    {
                        manager.login(false, 0, context);
                    }
                    else
                    {
                        if (KasConfigManager.getInstance().switchMap == null)
                        {
                            KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
                        }

                        // One vote per match: a true entry under "match_type" plus matchId blocks
                        // another vote. A missing entry counts as not voted.
                        boolean record = KasConfigManager.getInstance().switchMap.containsKey("match_type" + albumInfo.matchId) ? KasConfigManager.getInstance().switchMap.get("match_type" + albumInfo.matchId) : false;
                        if (record)
                        {
                            if (!inBackground)
                            {
                                // Duration 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(context, R.string.STR_VOTED, 0).show();
                            }
                        }
                        else
                        {
                            String userId = String.valueOf(manager.getUserManager().getUserId());
                            if (userId == null || userId.trim().length() == 0 || teamId == null || teamId.length() == 0
                                || optionId == null || optionId.length() == 0)
                            {
                                Toast.makeText(context, R.string.str_notsupport_opt, 0).show();
                            }
                            else
                            {
                                SNSManager.getInstance().voteTeam2(userId, teamId, optionId);
                            }
                        }
                    }
                }
            }
            else
            {
                Toast.makeText(context, R.string.s_no_available_network, 0).show();
            }
        }
    }
    /**
     * No request is sent unless canShare is set.
     */
    protected void shareAlbum2()
    {
        if (canShare)
        {
            SNSManager.getInstance().sendSimpleFeedback(pageTitle,
                                                        pageUrl,
                                                        String.valueOf(albumId),
                                                        albumFlag2, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK and non-null data relaunches. The item id and type
        // come from the two extras.
        if (requestCode == 101 && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                String szID = data.getStringExtra("com.jalvebex.video.itemid");
                String szUrl = data.getStringExtra("com.jalvebex.video.itemtype");
                relaunchWithRecommend(szID, szUrl);
            }
        }
    }
}
