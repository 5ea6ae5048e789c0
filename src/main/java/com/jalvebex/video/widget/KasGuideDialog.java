/*
 * Builds and shows a dialog that fetches subcategories into a grid, lets the user toggle them,
 * subscribes the picked ones and then lists the returned channels. showGuide registers the
 * instance with MsgManager, sends a start message and runs the fetch on a new thread; results
 * arrive through onMsg2, which switches the content area between loading, status text, grid and
 * list. The picked urls live in selectedIds, shared by the grid cells, the subscribe button and
 * subscribeSelected. When the user isn't logged in, subscribeSelected asks for a login tagged 147,
 * and a successful login message with that tag resumes it. Any dismissal goes through
 * dismissDialog, which unregisters the callback and drops the held references.
 */
package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

/**
 * Implements IMsgCallback so that MsgManager can route the login and guide messages to onMsg2
 * while the dialog is registered.
 */
public class KasGuideDialog implements IMsgCallback
{
    /**
     * Used for inflating, string lookups and the login request; release sets it to null.
     */
    Context context;
    ListView listView;
    KasGridView gridView;
    private Dialog dialog;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ProgressBar loadingBar;
    private RelativeLayout contentLayout;
    private DlgAdapter channelAdapter;
    private GridAdapter gridAdapter;
    private Button subscribeButton;
    private TextView titleText;
    /**
     * Holds the url of each selected SubCategory; the grid click handler checks contains before
     * adding, so no url appears twice, and subscribeSelected joins them in insertion order.
     */
    ArrayList<String> selectedIds;
    /**
     * True from GETALL_START until GETALL_COMPLETE arrives, whether that result is data or an
     * error; while it is set, the subscribe button ignores clicks.
     */
    boolean loading;
    
    /**
     * Handle returned by addCallback and needed to remove the registration; null means not
     * registered, which is how dismissDialog and release avoid removing it twice.
     */
    private String pendingCallback;

    /**
     * Creates both adapters up front so that showGuide only has to attach them; owner is set so
     * getView can reach selectedIds and create the inner holder classes.
     */
    public KasGuideDialog(Context context)
    {
        this.context = context;
        selectedIds = new ArrayList<String>();
        gridAdapter = new GridAdapter();
        gridAdapter.owner = this;
        gridAdapter.inflater = LayoutInflater.from(context);
        channelAdapter = new DlgAdapter();
        channelAdapter.owner = this;
        channelAdapter.inflater = LayoutInflater.from(context);
    }

    /**
     * Shows the guide: the subcategories are fetched into the grid, the picked ones are
     * subscribed by the button, and closing the dialog releases it.
     */
    public void showGuide()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.guide_dialog, null);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        gridView = (KasGridView) view.findViewById(R.id.gv_grid);
        gridView.setAdapter(gridAdapter);
        listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setAdapter(channelAdapter);
        subscribeButton = (Button) view.findViewById(R.id.btn_subscribe);
        // A click does nothing while the fetch is loading or when nothing is selected; otherwise
        // it starts the subscription.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading && selectedIds.size() > 0)
                    subscribeSelected();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // not cancelable while picking; the subscription makes it cancelable
        dialog.setCancelable(false);
        // Routes every dismissal, including a cancel once the subscription has made the dialog
        // cancelable, to dismissDialog, so the callback is always unregistered when the dialog
        // closes.
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                dismissDialog();
            }
        });
        // Registered before the start message is sent, so this instance is already a callback when
        // TYPE_GUIDE_GETALL_START goes out and onMsg2 can switch to the loading view.
        pendingCallback = MsgManager.getInstance().addCallback(this);
        dialog.show();
        MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_GUIDE_GETALL_START, 0, 0, null));
        // The operator is built here, but processRequest runs on a separate thread, so showGuide
        // returns as soon as the dialog is shown.
        final com.jalvebex.video.sns.SNSOperator op = com.jalvebex.video.sns.SNS_Guide.createGuideGetAllOperator();
        new Thread(new Runnable() {
            public void run() {
                SNSManager.getInstance().processRequest(op);
            }
        }).start();
    }

    /**
     * Subscribes the selected urls, or defers until login: when the user isn't logged in, it
     * requests login with tag 147 and returns, and onMsg2 calls it again after a successful login
     * carrying that tag.
     */
    final void subscribeSelected() {
        LoginManager lm = LoginManager.getInstance();
        if (!lm.isLoggedIn()) {
            lm.requestLogin(false,147,context);
            return;
        } 
        // Sent before the request so onMsg2 hides the grid and button, retitles the dialog and
        // shows loading while guideSubscribe runs.
        MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_GUIDE_SUBSCRIBE_START,0,0,null));
        // Joins the urls with commas and no trailing separator: ["a","b","c"] gives "a,b,c", and a
        // single "a" gives "a".
        int count = selectedIds.size();
        String ids = "";
        for (int i=0;i<count;i++) {
            ids += selectedIds.get(i);
            if(i!=count-1)
            {
                ids += ",";
            }
        }
        SNSManager.getInstance().guideSubscribe(ids);
    
    }

    /**
     * With show true, gives the content area half the screen height (1280 gives 640), hides list
     * and grid, and shows the icon and text; with false, it hides the whole area. The loading bar
     * is hidden in both cases.
     */
    private void showStatus(boolean show, String detail)
    {
        if (show)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            lp.height = (VideoBox.getScreenHeight() / 2);
            contentLayout.setLayoutParams(lp);
            contentLayout.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            // A null detail keeps the text and icon from the previous call.
            if (detail != null)
            {
                emptyText.setText(detail);
                // The detail is matched case-insensitively against the localized resource strings,
                // so only the exact no-wifi or no-network texts (as handleError passes) get the
                // busy icon and a non-clickable icon; any other text gets the no-video icon and
                // makes it clickable.
                if (detail.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0)
                {
                    emptyIcon.setClickable(false);
                    emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
                }
                else if (detail.compareToIgnoreCase(context.getString(R.string.s_no_available_network)) == 0)
                {
                    emptyIcon.setClickable(false);
                    emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
                }
                else
                {
                    emptyIcon.setImageResource(R.drawable.no_video_icon);
                    emptyIcon.setClickable(true);
                }
            }
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            contentLayout.setVisibility(View.GONE);

            emptyIcon.setVisibility(View.GONE);

            emptyText.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Unregisters if still registered, then drops the context, status views, list adapter and
     * selection; nothing that reads context, selectedIds or these views may run after it.
     */
    public void release()
    {
        if(pendingCallback!=null)
        {
            MsgManager.getInstance().removeCallback(pendingCallback);
            pendingCallback = null;
        }
        context = null;
        emptyIcon = null;
        emptyText = null;
        loadingBar = null;

        context = null;
        channelAdapter = null;
        
        if (selectedIds != null)
        {
            selectedIds.clear();
            selectedIds = null;
        }

    }
    /**
     * Dispatches by message type. For login, code 0 means success and the extra is the request
     * tag. For the two COMPLETE types, extra 0 means success with the code as the item count, and
     * any other extra is passed to handleError.
     */
    @Override
    public void onMsg2(IMsg msg)
    {
        switch(msg.getType())
        {    
            case TYPE_USERMANAGER_LOGIN:
            {
                // Only a login tagged 147, the tag subscribeSelected uses, resumes subscribing;
                // successful logins with other tags are ignored here.
                if(msg.getCode()==0)
                {
                    switch (msg.getExtra())
                    {
                        case 147:
                            subscribeSelected();
                            break;
                        default:
                            break;
                    }
                    
                }else{
                    KasLog.error("KasGuideDialog", "login failed");
                }
            }
            break;	    
            case TYPE_GUIDE_GETALL_START:
            {
                // Hides both result views and blocks the subscribe button until the matching
                // complete message clears the flag.
                loading = true;
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                setLoading(true);
            }
            break;
            case TYPE_GUIDE_GETALL_COMPLETE: 
            {
                // Cleared before branching so that an error result also unblocks the subscribe
                // button.
                loading = false;
                switch (msg.getExtra())
                {
                    case 0:
                    {
                        setLoading(false);
                        // A count of zero or less is shown as "no data" instead of an empty grid;
                        // for example, code 0 shows STR_NO_DATA.
                        if (msg.getCode() <= 0)
                        {
                            // 无数据
                            KasLog.debug("KasGuideDialog", "=====no video");
                            showStatus(true, context.getString(R.string.STR_NO_DATA));
                        }
                        else
                        {
                            showStatus(false, null);
                            listView.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            // The payload is cast unchecked to a SubCategory list; setData takes
                            // its size as the grid count.
                            gridAdapter.setData((ArrayList<SubCategory>) msg.getData());
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    default:
                    {
                        handleError(msg);
                    }
                    break;
                }
            }
            break;
            case TYPE_GUIDE_SUBSCRIBE_START:
            {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                titleText.setText(R.string.str_guidesubscribe);
                // From here on, a back press can close the dialog, which reaches dismissDialog
                // through the dismiss listener.
                dialog.setCancelable(true);
                setLoading(true);
            }
            break;
            case TYPE_GUIDE_SUBSCRIBE_COMPLETE: 
            {
                // Unlike the fetch result, this result leaves the loading flag alone; the
                // subscribe button is already hidden at this point.
                switch (msg.getExtra())
                {
                    case 0:
                    {
                        setLoading(false);
                        if (msg.getCode() <= 0)
                        {
                            // 无数据
                            KasLog.debug("KasGuideDialog", "=====no video");
                            showStatus(true, context.getString(R.string.STR_NO_DATA));
                        }
                        else
                        {
                            showStatus(false, null);
                            // After subscribing, the grid gives way to the channel list built from
                            // the returned items.
                            listView.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                            channelAdapter.setData((ArrayList<ChannelItem>) msg.getData());
                            channelAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    default:
                    {
                        handleError(msg);
                    }
                    break;
                }
            }
            break; 
            default:
                break;
        } 
    
    }

    /**
     * Does nothing once release has cleared loadingBar. With show true, it sizes the area like
     * showStatus, hides the icon and shows the bar with loading text; with false, it hides the
     * whole content area.
     */
    private void setLoading(boolean show)
    {
        if (loadingBar != null)
        {
            if (show)
            {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout
                        .getLayoutParams();
                lp.height = (VideoBox.getScreenHeight() / 2);
                contentLayout.setLayoutParams(lp);
                contentLayout.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                emptyText.setText(context
                        .getString(R.string.str_dialog_loading_content));
                emptyText.setVisibility(View.VISIBLE);
            }
            else
            {
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Extras 501 to 504 and 1001 take the network branch, which picks the no-wifi text when
     * KasConfigManager reports neither wifi nor mobile connected and the busy text otherwise;
     * every other extra shows STR_NO_DATA.
     */
    private void handleError(IMsg msg)
    {
        switch (msg.getExtra())
        {
            case 504:
            case 503:
            case 501:
            case 502:
            case 1001:
            {
                if (!KasConfigManager.getInstance().wifiConnected
                        && !KasConfigManager.getInstance().mobileConnected)
                    showStatus(true, context.getString(R.string.s_no_wifi));
                else
                {
                    showStatus(true, context.getString(R.string.s_network_busy));
                }
            }
            break;

            default:
                showStatus(true, context.getString(R.string.STR_NO_DATA));
                break;
        }
    }
    /**
     * Dismisses, unregisters and releases. A repeated call, such as the one from the dismiss
     * listener, finds pendingCallback null and skips the second removal.
     */
    final void dismissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
        if (pendingCallback != null)
        {
            MsgManager.getInstance().removeCallback(pendingCallback);
            pendingCallback = null;
        }
        release();
    }

    /**
     * Caches the views of a channel row in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder
    {

        public HttpThumbnailView thumbnail;
        public TextView nameView;
        public ImageView divider;
        public RelativeLayout contentView;
    }

    /**
     * Caches the name view of a grid cell in the cell's tag.
     */
    private class SubViewHolder
    {
        TextView textView;
    }

    /**
     * Grid of subcategories; each cell toggles its category's url in the owner's selectedIds.
     */
    private class GridAdapter extends BaseAdapter
    {
        private int count;

        private LayoutInflater inflater;

        private ArrayList<SubCategory> categories;

        KasGuideDialog owner;

        public int getCount()
        {
            return count;
        }

        /**
         * A null list keeps the previous count, so getView checks position against the list itself
         * before reading it.
         */
        public void setData(ArrayList<SubCategory> categories)
        {
            this.categories = categories;

            if (this.categories != null)
            {
                count = this.categories.size();
            }
        }

        /**
         * Returns the position instead of the category; callers get the category from the text
         * view's tag.
         */
        @Override
        public Object getItem(int position)
        {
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
            // Text, tag and selection are bound on every call, so a recycled view shows the
            // category at its current position.
            SubViewHolder holder = null;
            if (convertView == null)
            {
                holder = owner.new SubViewHolder();
                convertView = inflater.inflate(R.layout.guide_grid_item, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.tv_name);

                // Attached once per new cell, it reads the category from the view's tag at click
                // time, so it still acts on the right category after the cell is recycled for
                // another position.
                holder.textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SubCategory sc = (SubCategory) v.getTag();
                        if (v.isSelected()) {
                            v.setSelected(false);
                            // The contains checks keep selectedIds in step with the selected
                            // state: deselecting removes the url and selecting adds it only once.
                            if (owner.selectedIds.contains(sc.url))
                                owner.selectedIds.remove(sc.url);
                        } else {
                            v.setSelected(true);
                            if (!owner.selectedIds.contains(sc.url))
                                owner.selectedIds.add(sc.url);
                        }
                    }
                });
                convertView.setTag(holder);
            }
            else
            {
                holder = (SubViewHolder) convertView.getTag();
            }
            if (categories != null && position < categories.size())
            {
                SubCategory sc = categories.get(position);
                if (sc != null)
                {
                    holder.textView.setText(sc.name);
                    holder.textView.setTag(sc);
                    // Selection is restored from selectedIds rather than kept in the view, so
                    // scrolling never loses or moves a choice.
                    holder.textView.setSelected(owner.selectedIds.contains(sc.url));
                }
            }
            return convertView;
        }
    }

    /**
     * Lists the channels returned by the subscription, each with a head image, a name and a
     * divider.
     */
    private class DlgAdapter extends BaseAdapter
    {

        private int count;

        private LayoutInflater inflater;

        private ArrayList<ChannelItem> items;

        KasGuideDialog owner;

        public int getCount()
        {
            return count;
        }

        /**
         * As in the grid adapter, a null list leaves the previous count in place.
         */
        public void setData(ArrayList<ChannelItem> items)
        {
            this.items = items;

            if (this.items != null)
            {
                count = this.items.size();
            }
        }

        @Override
        public Object getItem(int position)
        {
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
            if (convertView == null)
            {
                holder = owner.new ViewHolder();
                convertView = inflater.inflate(R.layout.guide_list_item, null);
                holder.thumbnail = (HttpThumbnailView) convertView
                        .findViewById(R.id.iv_head);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.divider = (ImageView) convertView
                        .findViewById(R.id.iv_divid);
                holder.contentView = (RelativeLayout) convertView
                        .findViewById(R.id.rl_content);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < count)
            {
                ChannelItem ci = items.get(position);
                String sURL = ci.headUrl;
                // The local path derived from the url is passed to loadView with
                // myinfo_default_icon as the fallback drawable.
                String sDefaultURL = KasUtil.getLocalPath(sURL);
                holder.thumbnail.loadView(sURL, null, sDefaultURL, null, null,
                        R.drawable.myinfo_default_icon);// 加载图片
                holder.nameView.setText(ci.name);
                // Dividers separate rows, so the last row and a lone row hide theirs; with count
                // 3, positions 0 and 1 show a divider and position 2 doesn't.
                if (count > 1)
                {
                    if (position == count - 1)
                    {
                        // 最后一个item不显示
                        holder.divider.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    holder.divider.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }
}
