/*
 * Shows a right-edge SlidingDrawer holding a list of recommended videos. The list adapter stores
 * only a count; each row's data is read by position from DBManager_Recommend, so that store must
 * be filled before setItemCount is called. Drawer open and close events, and clicks on nodes that
 * have source entries, are forwarded to an OnRecommendControlListener. Clicks on other nodes show
 * a toast instead. The view starts GONE, and updateVisibility decides when it may appear or hide.
 */
package com.jalvebex.video.player.recommend;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Recommend;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;

public class KasSlideRecommend extends RelativeLayout
{
	protected String tag = null;
	private Context context;
	private SlidingDrawer drawer;
	private RecommendListAdapter listAdapter;
	private ListView recommendList;
	private OnRecommendControlListener controlListener = null;
	
	public KasSlideRecommend(Context c) {
        super(c);
        context = c;
        initView();
    }
	public KasSlideRecommend(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        initView();
    }
    public KasSlideRecommend(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        context = c;
        initView();
    }
    
    /**
     * Both drawer listeners forward only when a control listener has been set.
     */
    private final SlidingDrawer.OnDrawerOpenListener openListener = new SlidingDrawer.OnDrawerOpenListener()
    {
		@Override
		public void onDrawerOpened() 
		{
	        if (controlListener!=null)
	        {        	
	        	controlListener.onDrawerOpened2();
	        }
		}
    };
    private final SlidingDrawer.OnDrawerCloseListener closeListener = new SlidingDrawer.OnDrawerCloseListener()
    {
		@Override
		public void onDrawerClosed() 
		{
	        if (controlListener!=null)
	        {        	
	        	controlListener.onDrawerClosed2();
	        }
		}
    };
    /**
     * With animate, an open drawer is closed before hiding, and visibility is set whatever the
     * item count. Without animate, it shows only when the adapter has items and hides only when
     * the drawer is closed. Otherwise it leaves visibility unchanged; for example, visible=false
     * with the drawer open keeps the view shown.
     */
    public  void updateVisibility(boolean visible, boolean animate)
    {
		if(animate)
		{
			if(!visible&&drawer.isOpened())
			{
				closeDrawer();
			}
			super.setVisibility(visible?VISIBLE:GONE);
		}
		else
		{
			if (visible&&hasItems())
			{
				super.setVisibility(VISIBLE);
			}
			else if(!visible&&!drawer.isOpened())
			{
				super.setVisibility(GONE);
			}
		}
    }
    public boolean isVisible()
    {
    	return (this.getVisibility()==VISIBLE);
    }
    @Override
    public void setEnabled(boolean enable)
    {
    	// Enabled shows the drawer and hides the tag; disabled does the reverse.
    	findViewById(R.id.slide_tag).setVisibility(enable?GONE:VISIBLE);
    	findViewById(R.id.sd_recommend).setVisibility(enable?VISIBLE:GONE);
    	super.setEnabled(enable);
    }
    //initiate view
 	private void initView()
 	{
 		LayoutInflater.from(context).inflate(R.layout.player_slide_recommend_layout, this, true);
      // The tag is anchored to the parent's right edge and centred vertically by adding rules to
      // its existing layout params.
      View tab = findViewById(R.id.slide_tag);
      RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams)tab.getLayoutParams();
      tp.addRule(RelativeLayout.CENTER_VERTICAL
);
      tp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT
);
 		tab.setLayoutParams(tp);
 		drawer = (SlidingDrawer)findViewById(R.id.sd_recommend);
         drawer.setOnDrawerOpenListener(openListener);
     		drawer.setOnDrawerCloseListener(closeListener);
 		recommendList = (ListView)drawer.findViewById(R.id.recommend_list);
 		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
 		{
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
 			{
 				// The drawer closes before the node check, so it closes whether the click is
 				// forwarded or answered with a toast.
 				closeDrawer();
                     //let the listener handle the action.
                     VideoNode node = DBManager_Recommend.getInstance().getNode(position);
                     // The click is forwarded only for a node with at least one comeFromList
                     // entry. A null node, a null list or an empty list show the pull-off toast
                     // instead.
                     if( node!=null && node.comeFromList!=null && node.comeFromList.size()>0)
                     {
                     	if (controlListener!=null&&node!=null)
                         {        	
                         	controlListener.onItemClick2(parent, node, position, id);
                         }
                     }
                     else
                     {
                         Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
                     }
 			}
 		}); 				
 		listAdapter = new RecommendListAdapter(context);
 		recommendList.setAdapter(listAdapter);
 		// Hidden until a caller makes it visible through updateVisibility or setVisibility.
 		this.setVisibility(GONE); 		
 	}
 	
 	public boolean hasItems()
 	{
 		// Returns false after release, because release drops the adapter.
 		return (listAdapter!=null && !listAdapter.isEmpty());
 	}
 	
 	public void setControlListener(OnRecommendControlListener listener)
 	{
 		controlListener = listener;
 	}
 	
 	/**
 	 * The count is the adapter's only data. Rows fetch nodes by position, and a position whose
 	 * node is null returns its row without filling it. When count is above zero, the list scrolls
 	 * back to the first row.
 	 */
 	public void setItemCount(int count)
	{
		if (listAdapter!=null)
		{
			listAdapter.setCount(count);
			listAdapter.notifyDataSetChanged();
			if (count>0)
			{
				recommendList.setSelection(0);
			}
		}
	}
	
	public void clearList()
	{
		if (listAdapter!=null 
				&& !listAdapter.isEmpty())
		{
			listAdapter.setCount(0);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter is dropped only if it had items; an already empty adapter is kept. Once it is
	 * dropped, setItemCount and clearList do nothing.
	 */
	public void release()
	{
		if (listAdapter!=null 
				&& !listAdapter.isEmpty())
		{
			listAdapter.setCount(0);
			listAdapter.notifyDataSetChanged();
			listAdapter = null;
		}
	}
	
	public boolean isDrawerOpened()
	{
		return drawer.isOpened();
	}
	
	public void closeDrawer()
	{
		drawer.close();
	}
 	//Recommend ListAdapter
 	private class RecommendListAdapter extends BaseAdapter
    {
    	private LayoutInflater inflater = null;
    	private int count = 0;
    	public RecommendListAdapter(Context c)
    	{
    		inflater = LayoutInflater.from(c);
    	}
		@Override
		public int getCount()
		{
			return count;
		}
		/**
		 * Does not notify the list; callers call notifyDataSetChanged afterwards.
		 */
		public void setCount(int count)
		{
			this.count = count;
		}
		@Override
		public Object getItem(int position)
		{			
			// Item and id are both just the position; row data comes from DBManager_Recommend, not
			// from here.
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
			VideoNode node = DBManager_Recommend.getInstance().getNode(position);
			ViewHolder holder = null;
			// The holder is cached in the row's tag. The thumbnail's inflated size is saved so
			// that rows recycled from type "1" can be restored to it.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.recommend_list_item, null);
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView)convertView.findViewById(R.id.thumbnail_image);						
				holder.thumbWidth = holder.thumbnail.getLayoutParams().width;
				holder.thumbHeight = holder.thumbnail.getLayoutParams().height;
				holder.name = (TextView)convertView.findViewById(R.id.name_value);
				holder.players = (TextView)convertView.findViewById(R.id.players_value);
				holder.playCount = (TextView)convertView.findViewById(R.id.play_count_value);
				holder.scoreLayout = (LinearLayout)convertView.findViewById(R.id.score_image);
				holder.scoreBig = (ImageView)convertView.findViewById(R.id.score_image_big);
				holder.scoreSmall = (ImageView)convertView.findViewById(R.id.score_image_small);
				holder.comeFrom = (TextView)convertView.findViewById(R.id.comefrom_value_layout);
				convertView.setTag(holder);				
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			if(node != null)
			{
				// Type "1" rows get the album thumbnail size, a one-line name, the players text
				// and score images. All other rows reset the saved size, allow two lines and hide
				// players and score.
				if(node.type.equals("1"))
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.thumbnail.getLayoutParams();	
					params.width = (int)getResources().getDimension(R.dimen.recommend_item_thumbnail_width_album);
					params.height = (int)getResources().getDimension(R.dimen.recommend_item_thumbnail_height_album);
					holder.thumbnail.setLayoutParams(params);
					holder.name.setMaxLines(1);
					holder.players.setVisibility(View.VISIBLE);
					holder.players.setText(node.players);						
					if (node.score!=null&&node.score.length()>0)
					{
						holder.scoreLayout.setVisibility(View.VISIBLE);
						// The score is split at the dot, so "8.5" gives "8" and "5". Each part
						// goes to KasUtil.getResourceId with the big or small prefix. A zero
						// result from either part hides the whole score layout.
						String[] scroes = node.score.split("\\.");
						if (scroes.length>1)
						{
							if (scroes[0]!=null&&scroes[0].length()>0)
							{
								int icon = KasUtil.getResourceId(context, scroes[0], "iv_score_big_");
								if (icon!=0)
								{
									holder.scoreBig.setBackgroundResource(icon);
									holder.scoreBig.setVisibility(View.VISIBLE);
								}
								else
								{
									holder.scoreLayout.setVisibility(View.GONE);
								}
							}	
							if (scroes[1]!=null&&scroes[1].length()>0)
							{
								int icon = KasUtil.getResourceId(context, scroes[1], "iv_score_small_");
								if (icon!=0)
								{
									holder.scoreSmall.setBackgroundResource(icon);
									holder.scoreSmall.setVisibility(View.VISIBLE);
								}
								else
								{
									holder.scoreLayout.setVisibility(View.GONE);
								}
							}	
						}
					}
					else
					{
						holder.scoreLayout.setVisibility(View.GONE);
					}
				}
				else
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.thumbnail.getLayoutParams();
					params.width = holder.thumbWidth;
					params.height = holder.thumbHeight;
					holder.thumbnail.setLayoutParams(params);
					holder.name.setMaxLines(2);
					holder.players.setVisibility(View.GONE);
					holder.scoreLayout.setVisibility(View.GONE);
				}
				String cutUrl = KasUtil.getCutUrl(node.thumbnailUrl);								
				// The view's Context is cast to IDispThumbnail, so that Context must implement it
				// or this throws ClassCastException.
				holder.thumbnail.loadView(node.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, cutUrl, null, null, R.drawable.recommend_default_icon);					
				holder.name.setText(node.name);
				holder.playCount.setText(String.format(getResources().getString(R.string.str_video_info_play_count), node.playCount));
				// The source text is cleared when there are no entries, so a recycled row does not
				// keep an earlier node's sources.
				if(node.comeFromList!=null)
		        {
					if(node.comeFromList.size()>0)
					{
						SpannableStringBuilder sb = KasUtil.buildComeFromText(context, node.comeFromList, !KasUtil.checkNode(node));
			            holder.comeFrom.setText(sb);
					}
					else
					{
		            	holder.comeFrom.setText("");
					}
		        }
				else
				{
	            	holder.comeFrom.setText("");
				}
			}
			return convertView;
		}
		
		private class ViewHolder
		{
			HttpThumbnailView thumbnail;
			int thumbWidth;
			int thumbHeight;
			TextView name;
			TextView players;
			TextView playCount;
			LinearLayout scoreLayout;
			ImageView scoreBig;
			ImageView scoreSmall;
			TextView comeFrom;
		}
    }
    
    /**
     * Implemented by the host to react to drawer state changes and to clicks on recommended nodes.
     */
    public interface OnRecommendControlListener
    {
    	public void onDrawerOpened2();
        public void onItemClick2(AdapterView<?> parent, VideoNode node, int position, long id) ;
    	public void onDrawerClosed2() ;
    }
    
}
