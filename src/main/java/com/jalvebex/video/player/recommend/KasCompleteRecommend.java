/*
 * Builds a vertical panel that shows a gallery of recommended videos along with a title, reply and
 * share buttons, and up/down vote buttons for one source item. setSource binds the item: it sets
 * the adapter mode and cell count, chooses how gallery taps are handled, and loads album data to
 * fill the title and vote labels. The recommended videos themselves are read by index from
 * DBManager_Recommend; in mode "1" each gallery cell shows one video, and in other modes each cell
 * shows a pair. A vote is sent through CommentManager, and its result comes back later through
 * onMessage, which MsgManager delivers after initView registers this object. That result updates
 * the voting flag, the album, the shared votedItems map and the labels, and release undoes the
 * registration.
 */
package com.jalvebex.video.player.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.database.DBManager_Recommend;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.HashMap;

public class KasCompleteRecommend extends LinearLayout implements IMsgCallback
{
    // IMsgCallback callback registration
    protected String msgRegistration = null;
    
    /**
     * Receives title, reply, share and item clicks; it may be null, and every call site checks it
     * first.
     */
    private RecommendControlListener listener = null;
    
    // Content source data
    private KasRecommendSource source = null;
    
    // Cached album info for voting
    private AlbumInfo album = null;
    
    // Whether a vote request is in progress
    private boolean voting = false;
    
    // Title/vote views
    private TextView titleView = null;
    private TextView dingView = null;
    private TextView caiView = null;

    // Internal recommendation view
    private KasAndroidGallery gallery;
    /**
     * Set to null by release(), which is why setPosition, refreshAdapter, hasItems and setSource
     * all test it before use.
     */
    private RecommendAdapter adapter;
    
    // Whether the module is shown
    private boolean shown = false;
    
    // Click listener
    private final android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
            case R.id.tv_title:
            {
                if(listener != null)
                {
                    listener.onTitleClick();
                }
            }
            break;
            case R.id.tv_reply:
            {
                if(listener != null)
                {
                    // The reply and share branches read source without a null check, so these
                    // buttons expect setSource to have been given a non-null source first.
                    listener.onReply(source.getVideoNode());
                }
            }
            break;
            case R.id.tv_share:
            {
                if(listener != null)
                {
                    // If no album was found in setSource, the title, focus and image arguments are
                    // null; the video argument is always passed as null here.
                    listener.onShare(source.getVideoNode().shareClass, source.getId(), source.getType(), null,
                            album != null ? album.title : null, album != null ? album.focus : null,
                            album != null ? album.image : null);
                }
            }
            break;
            case R.id.tv_ding:
            {
                // voting is set by the TYPE_VOTEITEM_START message and cleared when the vote
                // completes, so taps while a request is in flight are ignored.
                if(!voting)
                {
                    vote(true);
                }
            }
            break;
            case R.id.tv_cai:
            {
                if(!voting)
                {
                    vote(false);
                }
            }
            break;
            default:
                break;
            }
        }
        
    };
    
    // Set to true to suppress toasts
    private boolean toastsDisabled = false;
    
    private Context context;

    public KasCompleteRecommend(Context context)
    {
        super(context);
        this.context = context;
        initView();
    }
    
    public KasCompleteRecommend(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    /**
     * defStyle is accepted but not used; this constructor initializes exactly like the
     * two-argument one.
     */
    public KasCompleteRecommend(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Sets the listener
     * @param listener
     */
    public void setListener(RecommendControlListener listener)
    {
        this.listener = listener;
    }

    /**
     * Initializes the view
     */
    private void initView()
    {
        setOrientation(VERTICAL);
        setBackgroundColor(0xff000000);
        // Padding comes from dimension resources, and the same horizontal value is used on the
        // left and right.
        int pw = (int) getResources().getDimension(R.dimen.recommend_page_margin_left_right);
        int ph_t = (int) getResources().getDimension(R.dimen.recommend_page_margin_top);
        int ph_b = (int) getResources().getDimension(R.dimen.recommend_page_margin_bottom);
        this.setPadding(pw, ph_t, pw, ph_b);
        
        final LayoutInflater inflater = LayoutInflater.from(context); 
        // Inflates with attachToRoot true, so the layout's children become children of this view
        // and the findViewById calls below can find them.
        inflater.inflate(R.layout.player_complete_recommend_layout, this, true);
        
        gallery = (KasAndroidGallery) findViewById(R.id.gallery_recommend);
        adapter = new RecommendAdapter(context);
        gallery.setAdapter(adapter);

        // Comment and share buttons
        findViewById(R.id.tv_reply).setOnClickListener(clickListener);
        findViewById(R.id.tv_share).setOnClickListener(clickListener);

        // Vote buttons
        dingView = (TextView) findViewById(R.id.tv_ding);
        caiView = (TextView) findViewById(R.id.tv_cai);
        dingView.setOnClickListener(clickListener);
        caiView.setOnClickListener(clickListener);
        
        // Title
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setOnClickListener(clickListener);
        
        // Callback message setup
        msgRegistration = MsgManager.getInstance().register(this);
        
        // Hidden by default
        this.setVisibility(View.GONE);
        shown = false;
    }

    /**
     * Voting
     * @param dir true to vote up, false to vote down
     */
    private void vote(boolean dir)
    {
        // Checks the network first, so no login prompt or request happens while offline.
        if(!KasUtil.isNetworkAvailable())
        {
            if(!toastsDisabled)
            {
                Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        LoginManager mgrLogin = LoginManager.getInstance();
        if(mgrLogin != null)
        {
            //判断是否登陆，已经登陆，判断是否已经有此视频的点顶操作
            if(!mgrLogin.isLoggedIn())
            {
                // When the user is not logged in, this only starts the login and sends no vote;
                // the user must tap again after logging in.
                mgrLogin.login(false, 119, context);
            }
            else
            {
                // votedItems belongs to the KasConfigManager singleton, so every instance shares
                // it; it is created here before first use, and onMessage relies on it already
                // existing.
                if(KasConfigManager.getInstance().votedItems == null)
                {
                    KasConfigManager.getInstance().votedItems = new HashMap<String, Boolean>();
                }
                //判断是否点过该视频
                boolean voted = false;
                // Only an entry that maps to true blocks a vote; a missing key leaves voted false.
                if(KasConfigManager.getInstance().votedItems.containsKey(source.getId()))
                {
                    voted = KasConfigManager.getInstance().votedItems.get(source.getId());
                }
                if(voted)
                {
                    if(!toastsDisabled)
                    {
                        Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The direction goes as "1" for up and "0" for down; the outcome arrives
                // asynchronously in onMessage, not as a return value.
                CommentManager.getInstance().voteItem(source.getId(), source.getType(), dir ? "1" : "0");
            }
        }
    }
    
    /**
     * Applies source data and binds the corresponding views
     * @param source
     */
    public void setSource(KasRecommendSource source)
    {
        // A null argument is ignored, and the previous source, views and counts stay as they were.
        if(source != null)
        {
            this.source = source;
            // The mode decides whether getView builds single cells ("1") or paired cells (any
            // other value); setPosition below then notifies the gallery to rebuild.
            if(adapter != null)
                adapter.setMode(this.source.getType());
            // In mode "1" a tap on a gallery cell reports the cell position as both page and item
            // id, because cell and video index match. Other modes rely on the per-video
            // play-button touch listeners built in getView.
            if(this.source.getType().equals("1"))
            {
                gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(KasAdapterView<?> parent, View view, int position, long id)
                    {
                        if(listener != null)
                        {
                            listener.onItemClick(adapter.getNode(position), position, position);
                        }
                    }
                    
                });
            }
            else
            {
                gallery.setOnItemClickListener(null);
            }
            // Turns the source's video count into cells; for example, 5 videos make 5 cells for
            // type "1" and 3 cells otherwise.
            this.setPosition(this.source.getItemCount());
            // Get vote data from local DB using album ID
            if(this.source.getType().equals("0"))
            {
                // Type "0" looks up the album through AlbumVideoManager and every other type
                // through AlbumManager; onMessage saves the album back through the same manager
                // using the same rule.
                album = AlbumVideoManager.getInstance().getAlbum(KasUtil.parseInt(this.source.getId()));
            }
            else
            {
                album = AlbumManager.getInstance().getAlbum(KasUtil.parseInt(this.source.getId()));
            }
            if(album != null)
            {
                titleView.setText(album.title);
                setVoteCounts(KasUtil.parseInt(album.dingCount), KasUtil.parseInt(album.caiCount));
            }
            else
            {
                // Without an album the title comes from the source's video node, and the vote
                // labels keep whatever text they had before.
                titleView.setText(this.source.getVideoNode().name);
            }
        }
    }
    
    /**
     * Updates vote counts
     */
    private void setVoteCounts(int ding, int cai)
    {
        // Each label is the resource string followed by a count in parentheses, with the count
        // passed through KasUtil.formatCount.
        String tips = getResources().getString(R.string.STR_GOOD);
        // A count of zero or below is shown as "(0)" and is not formatted; for example, ding = 0
        // and cai = 12 give up "(0)" and down "(" + formatCount("12") + ")".
        if(ding > 0)
        {
            tips += "(" + KasUtil.formatCount(String.valueOf(ding)) + ")";
        }
        else
        {
        	tips += "(0)";
        }
        dingView.setText(tips);
        tips = getResources().getString(R.string.STR_BAD);
        if(cai > 0)
        {
            tips += "(" + KasUtil.formatCount(String.valueOf(cai)) + ")";
        }
        else
        {
        	tips += "(0)";
        }
        caiView.setText(tips);
    }
    
    /**
     * Shows recommendations
     */
    public void show()
    {
        this.setVisibility(View.VISIBLE);
        shown = true;
    }
    
    /**
     * Hides recommendations
     */
    public void hide()
    {
        this.setVisibility(View.GONE);
        shown = false;
    }
    
    /**
     * Clears the recommendation items
     */
    public void refreshAdapter()
    {
        // Only sets the cell count to zero and redraws; the videos stored in DBManager_Recommend
        // are left untouched.
        if(adapter != null && !adapter.isEmpty())
        {
            adapter.setItemCount(0);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * @return whether the recommendations are shown
     */
    public boolean isVisible()
    {
        // Returns the flag set by show() and hide(), not the view's actual visibility, so other
        // visibility changes are not reflected here.
        return shown;
    }
    
    /**
     * @return true if there are recommendation items
     */
    public boolean hasItems()
    {
        return adapter != null && !adapter.isEmpty();
    }

    @Override
    public void onMessage(IMsg msg)
    {
    	// Any exception thrown while handling a message is caught and dropped, so a failed step
    	// ends the handling quietly.
    	try
    	{
	        switch(msg.getType())
	        {
	        case TYPE_VOTEITEM_START:
	        {
	            // Blocks further vote taps until a completion message arrives.
	            voting = true;
	        }
	        break;
	        case TYPE_VOTEITEM_COMPLETE:
	        {
	            // Every completion message received is treated as the result for the current
	            // source; nothing here compares item ids.
	            switch(msg.getResult())
	            {
	            case 0:
	            {
	                // Vote succeeded; refresh counts
	                String[] data = null;
	                // On success the data is expected to be a String[] holding the new up count at
	                // [0] and the new down count at [1]; without data both counts become 0.
	                Object temp = msg.getData();
	                if(temp != null)
	                {
	                        data = (String[]) temp;
	                }
	                int ding = 0 , cai = 0;
	                if(data != null)
	                {
	                    ding = KasUtil.parseInt(data[0]);//dingRet
	                    cai = KasUtil.parseInt(data[1]);//caiRet
	                }
	                // The album is updated and saved only when one was found in setSource; the
	                // labels below are updated either way.
	                if(source.getVideoNode() != null && album != null)
	                {
	                    album.dingCount = String.valueOf(ding);
	                    album.caiCount = String.valueOf(cai);
	                    // Update local DB
	                    if(source.getType().equals("0"))
	                    {
	                        AlbumVideoManager.getInstance().updateAlbum(album);
	                    }
	                    else
	                    {
	                        AlbumManager.getInstance().updateAlbum(album);
	                    }
	                }
	                // Marking the item as voted makes later vote() calls stop at the "already
	                // voted" toast before any request is sent.
	                KasConfigManager.getInstance().votedItems.put(source.getId(), true);
	                if(!toastsDisabled)
	                {
	                    Toast.makeText(context, R.string.STR_VOTE_SUCCESS, Toast.LENGTH_SHORT).show();
	                }
	                
	                // Changes to UI
	                setVoteCounts(ding, cai);
	            }
	                break;
                // Result code 4120 is handled as "already voted": the item is marked so that no
                // further request is sent, and the counts stay unchanged.
                case 4120:
                {
                	 // Already voted for this item
                	 KasConfigManager.getInstance().votedItems.put(source.getId(), true);
                	 if(!toastsDisabled)
		             {
		                  Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
		             }
                }
                break;
	            // Any other result code shows the network-busy toast and does not mark the item.
	            default:
	            {
	                if(!toastsDisabled)
	                {
	                    Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
	                }
	            }
	                break;
	            }
	            // Cleared after every result code, so a failed vote can be retried.
	            voting = false;
	        }
	        break;
	        default:
	            break;
	        }
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    /**
     * Setting the item count
     * @param p
     */
    private void setPosition(int p)
    {
        // Passes the video count to setItemCount, which turns it into a cell count, and then asks
        // the gallery to redraw.
        if(adapter != null)
        {
            adapter.setItemCount(p);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Adapts the videos in DBManager_Recommend to gallery cells. In mode "1" cell p shows video p;
     * otherwise cell p shows videos 2p and 2p+1.
     */
    private class RecommendAdapter extends BaseAdapter
    {
        /**
         * itemCount is the number of gallery cells returned by getCount; rawCount holds the video
         * count n as given.
         */
        private int itemCount = 0; // Number of items
        private int rawCount = 0; // Number of videos
        private String mode = "1";

        public RecommendAdapter(Context context)
        {
            // Cache LayoutInflater for getView
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return itemCount;
        }
        
        /**
         * Only stores the mode and does not notify the gallery; setSource calls setPosition right
         * after, and that call refreshes the gallery.
         */
        public void setMode(String mode)
        {
            if(!this.mode.equals(mode))
            {
                this.mode = mode;
            }
        }
        
        public void setItemCount(int n)
        {
            // The type is read from the outer source rather than from mode, but setSource sets
            // both from the same source. For a non-"1" type the count is rounded up to whole
            // pairs: n = 4 gives (0+4)/2 = 2, n = 5 gives (1+5)/2 = 3, and n <= 0 gives 0.
            itemCount = (source.getType() != null && source.getType().equals("1")) ? n : (n > 0 ? (n % 2 + n) / 2 : 0);
            rawCount = n;
        }

        @Override
        public Object getItem(int position)
        {
            // Builds a fresh cell each time by calling getView with no convertView, which also
            // binds data and starts the thumbnail load, and returns its holder.
            return getHolder(position);
        }
        
        public ViewHolder getHolder(int position)
        {
            return (ViewHolder) getView(position, null, null).getTag();
        }
        
        public VideoNode getNode(int position)
        {
            // position is a video index in DBManager_Recommend, not a cell index; the two match
            // only in mode "1".
            return DBManager_Recommend.getInstance().getNode(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public int getViewTypeCount()
        {
            // Two view types, one per item layout; getItemViewType must return a value in the
            // range 0 to 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            // In paired mode the type comes from the first video of the pair (index 2p), and
            // node.type is expected to parse to 0 or 1 to stay within getViewTypeCount.
            position = mode.equals("1") ? position : position * 2;
            VideoNode node = DBManager_Recommend.getInstance().getNode(position);
            return KasUtil.parseInt(node.type);
        }
        
        private void resizeThumb(boolean selected, View v)
        {
            android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
            float f_iconWidth = 174;
            float f_iconHeight = selected ? 245 : 107;
            int m_displayWidth = VideoBox.getScreenWidth();
            int m_displayHeight = VideoBox.getScreenHeight();
            // Height is the shorter screen side scaled by iconHeight/480, and width keeps the
            // 174:iconHeight ratio. For a shorter side of 720, selected gives height 367 and width
            // 260; unselected gives height 160 and width 260.
            lp.height = (int) ((m_displayWidth >= m_displayHeight ? m_displayHeight : m_displayWidth) * f_iconHeight / 480f);
            lp.width = (int) (f_iconWidth / f_iconHeight * lp.height);
            v.setLayoutParams(lp);
        }

        private final LayoutInflater inflater;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Inflation, holder setup and touch listeners happen only when no recycled view is
            // given; a recycled view keeps its holder and listeners, and only the binding below
            // runs again.
            if (convertView == null)
            {
                if(mode.equals("1"))
                {
                    convertView = inflater.inflate(R.layout.recommend_gallery_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
                    resizeThumb(true, viewHolder.thumbnail);
                    viewHolder.container = convertView.findViewById(R.id.rl_item);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                    convertView.setTag(viewHolder);
                }
                else
                {
                    convertView = inflater.inflate(R.layout.recommend_gallery_item_video, null);
                    viewHolder = new ViewHolderE();
                    
                    viewHolder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.th_icon_1);
                    resizeThumb(false, viewHolder.thumbnail);
                    // The first video of cell p is at index 2p (cell 3 holds videos 6 and 7); it
                    // is stored in each play button's tag, and the touch listeners read it from
                    // there.
                    final int index = position * 2;
                    viewHolder.container = convertView.findViewById(R.id.iv_btn_play_1);
                    viewHolder.container.setTag(index); // use item index
                    viewHolder.container.setOnTouchListener(new View.OnTouchListener()
                    {
                        
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            final int index = (int) v.getTag();
                            switch(event.getAction())
                            {
                            // Returning true on DOWN shows the pressed image and makes sure this
                            // view receives the UP or CANCEL that follows.
                            case MotionEvent.ACTION_DOWN:
                            {
                                ((ImageView) v).setImageResource(R.drawable.recommend_play_p);
                                return true;
                            }
                            // On UP the normal image is restored and the click is reported, with
                            // the cell position as page and the video index as itemId; the case
                            // then ends at the return false below.
                            case MotionEvent.ACTION_UP:
                            {
                                ((ImageView) v).setImageResource(R.drawable.recommend_play_n);
                                if(listener != null)
                                {
                                    listener.onItemClick(getNode(index), position, index);
                                }
                            }
                            break;
                            // A cancelled gesture only restores the normal image and reports no
                            // click.
                            case MotionEvent.ACTION_CANCEL:
                            {
                                ((ImageView) v).setImageResource(R.drawable.recommend_play_n);
                            }
                            break;
                            default:
                            {
                                // Do nothing
                            }
                            break;
                            }
                            return false;
                        }
                    });
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name_1);
                    viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count_1);
                    
                    ((ViewHolderE) viewHolder).thumbnail2 = (HttpThumbnailView) convertView.findViewById(R.id.th_icon_2);
                    resizeThumb(false, ((ViewHolderE) viewHolder).thumbnail2);
                    ((ViewHolderE) viewHolder).nameView2 = (TextView) convertView.findViewById(R.id.tv_name_2);
                    ((ViewHolderE) viewHolder).countView2 = (TextView) convertView.findViewById(R.id.tv_count_2);
                    ((ViewHolderE) viewHolder).playView2 = (View) convertView.findViewById(R.id.iv_btn_play_2);
                    ((ViewHolderE) viewHolder).playView2.setTag(index + 1); // use item index
                    ((ViewHolderE) viewHolder).playView2.setOnTouchListener(new View.OnTouchListener()
                    {
                        
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            // Same handling as the first play button, but the tag holds index
                            // 2p+1, so the click reports the second video of the pair.
                            final int index = (int) v.getTag();
                            switch(event.getAction())
                            {
                            case MotionEvent.ACTION_DOWN:
                            {
                                ((ImageView) v).setImageResource(R.drawable.recommend_play_p);
                                return true;
                            }
                            case MotionEvent.ACTION_UP:
                            {
                                ((ImageView) v).setImageResource(R.drawable.recommend_play_n);
                                if(listener != null)
                                {
                                    listener.onItemClick(getNode(index), position, index);
                                }
                            }
                            break;
                            case MotionEvent.ACTION_CANCEL:
                            {
                                ((ImageView) v).setImageResource(R.drawable.recommend_play_n);
                            }
                            break;
                            default:
                            {
                                // Do nothing
                            }
                            break;
                            }
                            return false;
                        }
                    });
                    convertView.setTag(viewHolder);
                }
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Runs for new and recycled cells alike, so every call rebinds the cell to its current
            // position.
            if(mode.equals("1"))
            {
                final VideoNode node = DBManager_Recommend.getInstance().getNode(position);
                if(node != null)
                {
                    bindViews(viewHolder, node, null);
                }
            }
            else
            {
                int index = position * 2;
                final VideoNode node = DBManager_Recommend.getInstance().getNode(index);
                if(node != null)
                {
                    ((ImageView) viewHolder.container).setImageResource(R.drawable.recommend_play_n);
                    VideoNode node2 = null;
                    // The second video is read only if it exists; for example, with 5 videos, cell
                    // 2 uses index 4, and since 5 is not below 5 its second slot is hidden.
                    if(index + 1 < DBManager_Recommend.getInstance().getCount())
                    {
                        node2 = DBManager_Recommend.getInstance().getNode(index + 1);
                    }
                    if(node2 != null)
                    {
                        ((ImageView) ((ViewHolderE) viewHolder).playView2).setImageResource(R.drawable.recommend_play_n);
                        convertView.findViewById(R.id.rl_item_2).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // INVISIBLE rather than GONE, so the empty second slot still takes up its
                        // space and the cell keeps its width.
                        convertView.findViewById(R.id.rl_item_2).setVisibility(View.INVISIBLE);
                    }
                    bindViews(viewHolder, node, node2);
                }
            }

            return convertView;
        }
        
        private void bindViews(ViewHolder viewHolder, VideoNode node1, VideoNode node2)
        {
            if(node1 != null)
            {
                viewHolder.nameView.setText(node1.name);
                viewHolder.countView.setText(
                        String.format(getResources().getString(R.string.str_video_info_play_count_time), node1.playCount));
                String thumbUrl = node1.thumbnailUrl;
                String thumbID = KasUtil.getThumbnailId(thumbUrl);
                // The Context given to the constructor is cast to
                // HttpThumbnailViewDispRunnable.IDispThumbnail, so it must implement that
                // interface; the thumbnail id comes from the URL through KasUtil, and
                // recommend_default_icon is passed along as the drawable resource.
                viewHolder.thumbnail.loadView(thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, thumbID,
                        null, null, R.drawable.recommend_default_icon);
            }
            // The second slot is bound only for a paired holder that has a second video; otherwise
            // it keeps its earlier content, and getView has already hidden it.
            if(viewHolder instanceof ViewHolderE && node2 != null)
            {
                ((ViewHolderE) viewHolder).nameView2.setText(node2.name);
                ((ViewHolderE) viewHolder).countView2.setText(
                        String.format(getResources().getString(R.string.str_video_info_play_count_time), node2.playCount));
                
                String thumbUrl = node2.thumbnailUrl;
                String thumbID = KasUtil.getThumbnailId(thumbUrl);
                ((ViewHolderE) viewHolder).thumbnail2.loadView(thumbUrl,
                        (HttpThumbnailViewDispRunnable.IDispThumbnail) context, thumbID, null, null,
                        R.drawable.recommend_default_icon);
            }
        }

        /**
         * container is the cell root (rl_item) in mode "1", but the first play button in paired
         * mode, which getView casts to ImageView.
         */
        private class ViewHolder
        {
            View container = null;
            HttpThumbnailView thumbnail = null;
            TextView nameView = null;
            TextView countView = null;
        }
        /**
         * Adds the views for the second video of a paired cell; playView2 carries the index 2p+1
         * in its tag.
         */
        private class ViewHolderE extends ViewHolder
        {
            HttpThumbnailView thumbnail2 = null;
            TextView nameView2 = null;
            TextView countView2 = null;
            View playView2 = null;
        }
    }
    
    /**
     * Recommendation module management callback
     */
    public interface RecommendControlListener
    {
        /**
         * On title
         */
        void onTitleClick();
        /**
         * On share
         */
        void onShare(int share_class, String id, String type, String video, String title, String focus, String image);
        /**
         * On reply
         */
        void onReply(VideoNode item);
        /**
         * On item click
         */
        void onItemClick(VideoNode item, int page, long itemId);
    }
    
    /**
     * After release the adapter field is null, so the guarded methods treat the panel as having no
     * items, and MsgManager stops delivering messages. Clearing the token also makes a second call
     * skip unregister.
     */
    public void release()
    {
        if(adapter != null)
        {
            adapter = null;
        }
        if(msgRegistration != null)
        {
            MsgManager.getInstance().unregister(msgRegistration);
            msgRegistration = null;
        }
    }
    
    /**
     * Turns off every toast in this class: no network, already voted, vote success and network
     * busy.
     */
    public void disableToasts()
    {
        toastsDisabled = true;
    }
    
    public void enableToasts()
    {
        toastsDisabled = false;
    }
}
