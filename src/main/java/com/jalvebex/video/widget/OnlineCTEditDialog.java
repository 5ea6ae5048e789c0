/*
 * Holds the state and event handling of a dialog in which the user sorts categories into two
 * sections, a selected list and an unselected list. Both sections appear in one drag-and-drop
 * list, each under its own header row. SectionHeaderListAdapter flattens the sections into one run
 * of positions. Drops, status-icon taps and the remove button all turn a row into flat positions
 * and call moveItem, which takes the category out of one section's adapter, inserts it into a
 * section, reports the move and redraws the list. All the position arithmetic assumes the selected
 * section comes first: flat 0 is its header, 1 to n its n items, n+1 the second header, and the
 * unselected items follow. A tap on a selected row's status icon starts a remove mode, tracked in
 * removePosition and in the list's status; the remove button or a return to normal status ends it.
 */
package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * select online category
 */
public class OnlineCTEditDialog
{
	/**
	 * Header titles are read from resources once, when the class is initialised, so
	 * KasConfigManager.application must already be set before this class is first touched.
	 */
	private static final String[] tabTitles={KasConfigManager.application.getString(R.string.STR_MAIN),
											 KasConfigManager.application.getString(R.string.str_more)};
	/**
	 * Passed to item-click listeners as the DialogInterface; dismissDialog does nothing while it
	 * is null.
	 */
	Dialog dialog;
	
	/**
	 * Reported to the ok listener on dismissal; moveItem reassigns this and unSelectedCategories
	 * from the section adapters after each move, so they track the adapters' backing lists.
	 */
	ArrayList<Category> selectedCategories;
	SelectedAdapter selectedAdapter;
	ArrayList<Category> unSelectedCategories;
	private UnSelectedAdapter unSelectedAdapter;
	SectionHeaderListAdapter sectionAdapter;
	/**
	 * Index within the selected section whose remove button is shown, or -1 for none; a
	 * status-icon tap sets it, and the remove button and a return to normal list status clear it.
	 */
	int removePosition;
	
	DragAndDropListView dragListView;
	
	OnCancelButtonClickListener cancelClickListener;
	OnCloseIconClickListener closeIconListener;
	OnOkButtonClickListener okClickListener;
	OnKasDismissListener dismissListener;
	OnKasBackKeyListener backKeyListener;
	OnKasItemClickListener itemClickListener;
	private OnOrderChangeListener orderChangeListener;
	
	/**
	 * listener of ok button
	 */
	public interface OnOkButtonClickListener
	{
		/**
		 * callback when ok button is clicked 
		 * @param v - view of ok button 
		 * @param selected - selected categories
		 * @param unselected - unselected categories
		 */
		void onOkButtonClick(View v, final ArrayList<Category> selected, final ArrayList<Category> unselected);
	}
	/**
	 * listener of cancel button
	 */
	public interface OnCancelButtonClickListener
	{
		/**
		 * callback when cancel button is clicked
		 * @param v - view of cancel button
		 */
		void onCancelButtonClick(View v);
	}
	/**
	 * listener of close icon
	 */
	public interface OnCloseIconClickListener
	{
		/**
		 * callback when close icon is clicked
		 * @param v - view of cloes icon
		 */
		void onCloseIconClick(View v);
	}
	/**
	 * listener of dialog dismiss
	 */
	public interface OnKasDismissListener
	{
		/**
		 * callback when dialog is dismiss
		 */
		void onKasDismiss();
	}
	/**
	 * Called from the dialog's cancel listener with the cancelled dialog.
	 */
	public interface OnKasBackKeyListener
	{
		void onKasBackKey(DialogInterface d);
	}
	
	/**
	 * pos is the index inside one section and categories is that section's list, not a position in
	 * the flattened list.
	 */
	public interface OnKasItemClickListener
	{
		void onKasItemClick(DialogInterface d, View v, int pos, final ArrayList<Category> categories);
	}

	
	/**
	 * Supplies a section's header row; SectionHeaderListAdapter passes the section's ordinal as
	 * position, which indexes titles.
	 */
	private class HeaderAdapter extends ArrayAdapter<String>
	{
		private String[] titles;
		private LayoutInflater inflater;
		
		private class ViewHolder 
	    {
	    	TextView titleView;
	    }
		private ViewHolder holder;
		
		protected HeaderAdapter()
		{
			super(null,0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A row is inflated only when no recycled view is given; a recycled row carries its
			// ViewHolder as tag, so the findViewById lookups run once per row.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_header, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.list_header_title);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			String title = titles[position];
			holder.titleView.setText(title);
			return convertView;
		}	
	}
	
	/**
	 * Rows of the selected section: the status icon opens remove mode for its row and the remove
	 * button sends that category to the end of the unselected section.
	 */
	class SelectedAdapter extends ArrayAdapter<Category>
	{
		private ArrayList<Category> categories;
		private LayoutInflater inflater;
		OnlineCTEditDialog dialog;
		
		private class ViewHolder 
	    {
	        TextView  nameView;
	        ImageView statusView;
	        Button removeButton;
	        ImageView dividerView;
	    }
		private ViewHolder holder;
		
		public ArrayList<Category> getCategories()
		{
			return categories;
		}
		
		protected SelectedAdapter()
		{
			super(null,0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cteditdlg_list_item, parent, false);
				
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.statusView = (ImageView) convertView.findViewById(R.id.iv_status);
				holder.statusView.setOnClickListener(dialog.selectedStatusClickListener);
				
				holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove);
				holder.removeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// Only the row at removePosition shows this button, so that index is the
						// one to move. curPos+1 skips the first header and the target is the last
						// flat position; with 3 selected and 2 unselected, curPos 1 gives
						// moveItem(2, 6), which removes selected index 1 and inserts at unselected
						// index 6-4=2, the end.
						int curPos = dialog.removePosition;
						KasLog.info("OnlineCTEditDialog", "remove button onclick pos = " + curPos);
						// Cleared before the move so the redraw moveItem triggers shows no row in
						// remove mode.
						dialog.removePosition = -1;
						dialog.dragListView.setStatus(DragAndDropListView.STATUS.NORMAL);
						dialog.moveItem(curPos + 1, dialog.sectionAdapter.getCount() - 1);
					}
				});
				holder.dividerView = (ImageView) convertView.findViewById(R.id.iv_divider);

				convertView.setTag(holder);
			} 
			else
				holder = (ViewHolder) convertView.getTag();
			
			Category category =  categories.get(position);
			holder.nameView.setText(category.getTitle());		

			// Every other row is reset explicitly, since a recycled view may still show the
			// pressed icon and visible button.
			if (dialog.removePosition == position)
			{
				holder.statusView.setImageResource(R.drawable.remove_p);
				holder.removeButton.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.statusView.setImageResource(R.drawable.remove_n);
				holder.removeButton.setVisibility(View.GONE);
			}
			
			// The row's index within this section, read back by selectedStatusClickListener.
			holder.statusView.setTag(position);
			holder.removeButton.setTag(124);
			holder.dividerView.setVisibility(View.VISIBLE);
			return convertView;
		}	
	}
	
	/**
	 * Rows of the unselected section; tapping a row's add icon moves that category to the end of
	 * the selected section.
	 */
	private class UnSelectedAdapter extends ArrayAdapter<Category>
	{
		private ArrayList<Category> categories;
		private LayoutInflater inflater;
		OnlineCTEditDialog dialog;
		
		private class ViewHolder 
	    {
	        TextView  nameView;
	        ImageView statusView;
	        ImageView dividerView;
	    }	
		private ViewHolder holder;
		
		public ArrayList<Category> getCategories()
		{
			return categories;
		}
		
		protected UnSelectedAdapter()
		{
			super(null,0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cteditdlg_list_item, parent, false);
				
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.statusView = (ImageView) convertView.findViewById(R.id.iv_status);
				holder.statusView.setOnClickListener(dialog.unSelectedStatusClickListener);
				holder.dividerView = (ImageView) convertView.findViewById(R.id.iv_divider);

				convertView.setTag(holder);
			} 
			else
				holder = (ViewHolder) convertView.getTag();
			
			Category category =  categories.get(position);
			holder.nameView.setText(category.getTitle());		

			holder.statusView.setImageResource(R.drawable.add);
			// Index within this section only; unSelectedStatusClickListener adds the selected
			// count and 2 for the two headers.
			holder.statusView.setTag(position);
			
			// The last row hides its divider.
			if(position == categories.size()-1)
			{
				holder.dividerView.setVisibility(View.GONE);
			}
			else
			{
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}	
	}
	
	/**
	 * Flattens sections by putting a header row before each section's items, so a section with n
	 * items takes n+1 positions. Order follows the map's iteration order, which the rest of the
	 * class expects to put the selected section first.
	 */
	public class SectionHeaderListAdapter extends BaseAdapter
	{
	    public Map<String,Adapter> sections; 
	    public ArrayAdapter<String> headerAdapter;

	    @Override
	    public Object getItem(int position)
	    {
	    	// Subtracts each section's size until position falls inside one. With sections of 3
	    	// and 2 items, position 4 is the second header and returns its key, 5 returns that
	    	// section's item 0, and 7 or more returns null.
	    	for(Object section : this.sections.keySet()) 
	    	{
	    		Adapter adapter = sections.get(section);
	            int size = adapter.getCount() + 1;
	            if(position == 0) 
	            	return section;
	            if(position < size)
	            	return adapter.getItem(position - 1);
	            position -= size;
	        }
	        return null;
	    }

	    @Override  
	    public int getCount() 
	    {
	        // Each section adds its items plus one header: 3 and 2 items give 7.
	        int total = 0;
	        for(Adapter adapter : this.sections.values())
	        {
	            total += adapter.getCount() + 1;
	        }
	        return total;
	    }

	    @Override  
	    public int getViewTypeCount()
	    {
	        // One type for all headers, then each section's own types.
	        int total = 1;
	        for(Adapter adapter : this.sections.values())
	            total += adapter.getViewTypeCount();
	        return total;
	    }

	    @Override  
	    public int getItemViewType(int position)
	    {
	        // Headers get type 0 and each section's types are shifted past the previous section's,
	        // so with two one-type sections the first section's rows get 1 and the second's 2;
	        // ListView hands a row only a recycled view of the same type. Positions past the end
	        // give -1.
	        int type = 1;
	        for(Object section : this.sections.keySet()) 
	        {
	            Adapter adapter = sections.get(section);
	            int size = adapter.getCount() + 1;
	            if (position == 0)
	            {
	            	return 0;
	            }
	            if (position < size)
	            {
	            	return type + adapter.getItemViewType(position - 1);
	            }
	            position -= size;
	            type += adapter.getViewTypeCount();
	        }
	        return -1;
	    }

	    @Override
	    public boolean isEnabled(int position)
	    { 
	    	// Header rows report disabled, so ListView does not treat them as clickable items.
	    	return (getItemViewType(position) != 0);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	// sectionnum counts headers passed and picks the header title; header and item rows
	    	// are given two different fixed ids.
	    	int sectionnum = 0;
	         for(Object section : this.sections.keySet())
	         {
	        	 Adapter adapter = sections.get(section);
	             int size = adapter.getCount() + 1;
	             if (position == 0) 
	             {
	            	convertView = headerAdapter.getView(sectionnum, convertView, parent);
	            	convertView.setId(123);
	            	return convertView;
	             }
	             if (position < size)
	             {
	            	 convertView = adapter.getView(position-1, convertView, parent);
	            	 convertView.setId(456);
	            	 return convertView;
	             }

	             position -= size;
	             sectionnum++;
	         }
	         return null;
	    }  
	    @Override  
	    public long getItemId(int position)
	    {
	    	// The flat position is the id, so an item's id changes when it moves.
	    	return position;
	    }

	}

	// applies a finished drag to the sectioned list
	final DragAndDropListView.DropListener dropListener = new DragAndDropListView.DropListener()
	{
		@Override
		public void onDrop(int from, int to)
		{
			// moveItem reads both values as flat positions in the sectioned list, headers
			// included.
			moveItem(from, to);
		}
	};

	final DragAndDropListView.StatusListener statusListener = new DragAndDropListView.StatusListener()
	{
		@Override
		public void onStatusChange(DragAndDropListView.STATUS status)
		{
			KasLog.info("OnlineCTEditDialog", "status = " + status);
			// Ends remove mode: clearing removePosition and redrawing hides the remove button on
			// every row.
			if (status == DragAndDropListView.STATUS.NORMAL)
			{
				removePosition = -1;
				sectionAdapter.notifyDataSetChanged();
			}
		}
	};

	// click on the status icon of an unselected item
	private View.OnClickListener unSelectedStatusClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// pos + selectCount + 2 is the category's flat position and selectCount + 1 is the
			// second header, which moveItem treats, for a drop from below, as an append to the
			// selected section. With 3 selected, pos 0 gives moveItem(5, 4): unselected index 0 is
			// removed and inserted at selected index 3.
			int pos = (Integer) v.getTag();
			KasLog.debug("OnlineCTEditDialog", "unselected clicked, pos=" + pos);
			int selectCount = selectedAdapter.getCount();
			moveItem(pos + selectCount + 2, selectCount + 1);
		}
	};
	
	// click on the status icon of a selected item
	private View.OnClickListener selectedStatusClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag is the row's index in the selected section; the redraw shows that row's
			// remove button as the list enters remove status.
			removePosition = (Integer) v.getTag();
			sectionAdapter.notifyDataSetChanged();
			dragListView.setStatus(DragAndDropListView.STATUS.REMOVE);
		}
	};

	// the close icon notifies its listener, then dismisses
	final View.OnClickListener closeIconClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (closeIconListener != null)
			{
				closeIconListener.onCloseIconClick(v);
			}
			dismissDialog();
		}
	};

	final AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (itemClickListener != null)
			{
				// With count selected items, flat position p maps to selected index p-1 or
				// unselected index p-(count+2); for count 3, position 2 is selected index 1 and
				// position 6 is unselected index 2.
				int count = selectedAdapter.getCount();
				if (position == 0 || position == count + 1) // click on 'Main / More page'
					return;
				else if (position > 0 && position < count + 1) // click on main page category list
					itemClickListener.onKasItemClick(dialog, view, position - 1, selectedCategories);
				else // click on more page category list
					itemClickListener.onKasItemClick(dialog, view, position - (count + 2), unSelectedCategories);
			}
		}
	};

	// the cancel button notifies its listener, then dismisses
	final View.OnClickListener cancelButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (cancelClickListener != null)
			{
				cancelClickListener.onCancelButtonClick(v);
			}
			dismissDialog();
		}
	};

	// the ok button only dismisses: the dismiss listener below reports the lists
	final View.OnClickListener okButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dismissDialog();
		}
	};

	final DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface d)
		{
			// No check is made of what closed the dialog: each time this runs, the ok listener
			// gets a null view and the current lists, and the dismiss listener is called after it.
			if (okClickListener != null)
			{
				okClickListener.onOkButtonClick(null, selectedCategories, unSelectedCategories);
			}

			if (null != dismissListener)
				dismissListener.onKasDismiss();
		}
	};

	// Notifies the back-key listener, if one is set, when the dialog is cancelled.
	final DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface d)
		{
			if (backKeyListener != null)
				backKeyListener.onKasBackKey(d);
		}
	};
	
	/**
	 * dismiss the dialog
	 */
	public void dismissDialog()
	{
		// Does nothing while no dialog has been set.
		if (null != dialog)
			dialog.dismiss();
	}
	
	public void moveItem(int from, int to)
	{
		// Positions are flat: 0 is the selected header, 1 to size the selected items, size+1 the
		// unselected header, and size+2 onward the unselected items. Equal positions change
		// nothing and notify no one.
		if(from != to)
		{
			KasLog.debug("OnlineCTEditDialog","Drag: from="+from+"  to="+to);
			// size is the selected count before the removal below, so every offset is measured on
			// the layout as it was before the move.
			int size = selectedAdapter.getCount();
			Category slideCategory = null;
			int fromType = 0;	// 0：selected list;1：unselected list
			int toType = 0;
			if(from>0 && from<size+1)	
			{
				// ArrayAdapter.remove takes out the first element equal to the picked category.
				slideCategory = selectedAdapter.getItem(from-1);
				selectedAdapter.remove(slideCategory);
				fromType = 0;
			}
			else if(from>size+1)
			{
				slideCategory = unSelectedAdapter.getItem(from-(size+2));
				unSelectedAdapter.remove(slideCategory);
				fromType = 1;
			}
			if(to>=0 && to<size+1)
			{
				// A drop on the first header (to 0) clamps to index 0, the top of the selected
				// section. E.g. size 3, moveItem(1, 3): index 0 is removed and reinserted at index
				// 2, the end.
				int insertPos = Math.max(to-1, 0);
				selectedAdapter.insert(slideCategory, insertPos );
				toType = 0;
			}
			else if(to>size+1)
			{
				// A category taken from the selected section leaves that section one row shorter,
				// so the unselected items start at size+1 instead of size+2. E.g. size 3 with 2
				// unselected, moveItem(2, 6) inserts at 6-4=2, after both.
				if(from<size+1)
				{
					unSelectedAdapter.insert(slideCategory, to-(size+1));
				}
				else
				{
					unSelectedAdapter.insert(slideCategory, to-(size+2));
				}
				toType = 1;
			}
			else if(to == size+1)
			{
				// A drop onto the second header: coming from below appends to the selected section
				// at index size, coming from above puts the category first in the unselected
				// section.
				if(from>to)
				{
					selectedAdapter.insert(slideCategory, to-1);
					toType = 0;
				}
				else if(from<to)
				{
					unSelectedAdapter.insert(slideCategory, 0);
					toType = 1;
				}
			}
			// Reported before the redraw; from and to are the flat positions passed in, not
			// section indices.
			if(orderChangeListener != null)
				orderChangeListener.onOrderChange(from,to,fromType,toType);
			// The sectioned adapter registers no observer on the section adapters, so it must be
			// refreshed here for the list to show the move.
			sectionAdapter.notifyDataSetChanged();
			selectedCategories = selectedAdapter.getCategories();
			unSelectedCategories = unSelectedAdapter.getCategories();
		}
	}

	/**
	 * Receives each applied move as flat positions plus the source and target sections, 0 for
	 * selected and 1 for unselected.
	 */
	public interface OnOrderChangeListener 
	{
		void onOrderChange(int from, int to, int fromType, int toType);
	}
}
