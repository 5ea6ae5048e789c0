/*
 * Shows a popup for comment text settings, with a grid of colours and a radio group of three
 * sizes. Both are restored from shared preferences when the popup is built. Each pick sends the
 * matching value from Barrage's arrays to the listener and saves its index. show toggles the popup
 * from the top right of the screen.
 */
package com.jalvebex.video.widget.barrage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasUtil;

public class BarrageSettingPop extends PopupWindow implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	private Context context=null;
	private GridAdapter adapter=null;
	private IBarrageSettingChangedListener listener=null;
	
	public interface IBarrageSettingChangedListener
	{
		void onModeChanged(int mode);
		void onDelayChanged(long newDelay);
		void onTextSizeChanged(String textSize);
		void onColorChanged(String color);
	}
	
	public BarrageSettingPop(Context context, IBarrageSettingChangedListener listener)
	{
		super(context);
		this.listener=listener;
		this.initView(context);
	}
	
	private void initView(Context context)
	{
		this.context=context;
		View view=LayoutInflater.from(context).inflate(R.layout.barrage_setting_layout, null);
		
		// Half the screen width and the full screen height. The grid cell size in getView uses the
		// same half width.
		int width=VideoBox.getScreenWidth()/2;
		int height=VideoBox.getScreenHeight();
		//没用办法,通过属性强制宽高窗口
		this.setWidth(width);
		this.setHeight(height);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		this.setBackgroundDrawable(new ColorDrawable(0x0));
		this.setAnimationStyle(R.style.barrage_setting_pop_style);
		
		GridView gridColor=(GridView)view.findViewById(R.id.grid_barrage_text_color);
		RadioGroup rgTextSize=(RadioGroup)view.findViewById(R.id.rg_barrage_text_size);

		// The listener is attached before restoreSelection. Checking the saved button therefore
		// fires onCheckedChanged, which tells the listener and saves the same index again.
		rgTextSize.setOnCheckedChangeListener(this);
		
		adapter=new GridAdapter(context);
		gridColor.setAdapter(adapter);
		gridColor.setOnItemClickListener(this);
		restoreSelection(rgTextSize);
		
		this.setContentView(view);
	}
	
	/**
	 * Size index 0, 1 or 2 selects small, mid or big. Any other value leaves no button checked.
	 * The colour index goes to the adapter, which ignores indexes that are too large.
	 */
	private void restoreSelection(RadioGroup rgTextSize)
	{
		SharedPreference_Manager pre=SharedPreference_Manager.getInstance();
		int currentSize=pre.getBarrageTextSize();
		int currentColorIndex=pre.getBarrageTextColor();
		adapter.setSelected(currentColorIndex);
		switch(currentSize)
		{
			case 0:
				rgTextSize.check(R.id.rb_barrage_text_small);
			break;
			case 1:
				rgTextSize.check(R.id.rb_barrage_text_mid);
			break;
			case 2:
				rgTextSize.check(R.id.rb_barrage_text_big);
			break;
			default:
					
			break;
		
		}
	}
	
	/**
	 * Shows the popup when hidden and dismisses it when shown. Unless isLittleScreen is true, it
	 * is moved down by the status bar height.
	 */
	public void show(View v, boolean isLittleScreen)
	{
		if(!isShowing())
		{
			int offsetX=0;
			int offsetY=isLittleScreen?0:KasUtil.getStatusBarHeight(context);
			showAtLocation(v, Gravity.TOP|Gravity.RIGHT, offsetX, offsetY);
		}
		else
		{//已经显示则关闭
			this.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SharedPreference_Manager pre=SharedPreference_Manager.getInstance();
		switch(checkedId)
		{
			case R.id.rb_barrage_text_small:
			{
				if(listener!=null)
				{
					listener.onTextSizeChanged(Barrage.textSizes[0]);
				}
				pre.setBarrageTextSize(0);
				break;
			}
			case R.id.rb_barrage_text_mid:
			{
				if(listener!=null)
				{
					listener.onTextSizeChanged(Barrage.textSizes[1]);
				}
				pre.setBarrageTextSize(1);
				break;
			}
			case R.id.rb_barrage_text_big:
			{
				if(listener!=null)
				{
					listener.onTextSizeChanged(Barrage.textSizes[2]);
				}
				pre.setBarrageTextSize(2);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.setSelected(position);
		if(listener!=null)
		{
			listener.onColorChanged(Barrage.colors[position]);
		}
		SharedPreference_Manager pre=SharedPreference_Manager.getInstance();
		pre.setBarrageTextColor(position);
	}
	
	/**
	 * Parses the colours once from Barrage.colors and tracks one selected index, which starts at
	 * 0. The selected cell shows a check icon.
	 */
	private final class GridAdapter extends BaseAdapter {
		private Integer[] colorValues=null;
		private int selected=0;
		private Context context=null;
		private LayoutInflater inflater=null;
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context=context;
			initColors();
		}

		private void initColors()
		{

			int length=Barrage.colors.length;
			colorValues=new Integer[length];
			String temp=null;
			for(int i = 0;i < length; i++)
			{
				temp=Barrage.colors[i].replace("0x", "#");
				colorValues[i]=Color.parseColor(temp);
			}
		}
		
		@Override
		public int getCount() {
			return null==colorValues?0:colorValues.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Ignores the current index and any index at or past the end. Otherwise it redraws the
		 * grid.
		 */
		public void setSelected(int selected)
		{
			if(this.selected == selected || null==colorValues || selected >= colorValues.length)
			{
				return;
			}
			this.selected=selected;
			notifyDataSetChanged();
		}
		
		/**
		 * Each new cell is sized so that five squares fit per row: (half width - 2 * margin - 4 *
		 * spacing) / 5. For example, with a 540 px half width, a 10 px margin and 8 px spacing,
		 * (540 - 20 - 32) / 5 gives 97 px.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView ivColor=null;
			if(convertView == null)
			{
				convertView=inflater.inflate(R.layout.barrage_setting_grid_layout, null);
				ivColor=(ImageView)convertView.findViewById(R.id.icon);
				
				float screenWidth=(VideoBox.getScreenWidth()/2);
				float margin=context.getResources().getDimension(R.dimen.barrage_setting_margin);
				margin*=2;
				float spacingHori=context.getResources().getDimension(R.dimen.barrage_setting_spacing);
				spacingHori*=4;
				int pieceWidth=(int)((screenWidth - margin - spacingHori)/ 5);
				
				ViewGroup.LayoutParams params = ivColor.getLayoutParams();
				params.width=pieceWidth;
				params.height=pieceWidth;
				ivColor.setLayoutParams(params);
				// The tag keeps the ImageView so recycled cells skip findViewById.
				convertView.setTag(ivColor);
			}
			else
			{
				ivColor=(ImageView)convertView.getTag();
			}
			
			ivColor.setBackgroundColor(colorValues[position]);
		
			if(selected == position)
			{
				ivColor.setImageResource(R.drawable.barrage_setting_color_select_icon);
			}
			else
			{
				// Clears the check icon, which a recycled cell may still show from an earlier
				// position.
				ivColor.setImageResource(0);
			}
			
			return convertView;
		}
	}
}
