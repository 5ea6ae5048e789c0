package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.widget.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * select online category
 */
public class OnlineCTEditDialogEx
{
	
	/**
	 * A single list with no section headers, so list positions are category indexes.
	 */
	private myAdapter adapter = null;
	Dialog dialog;
	
	ArrayList<Category> categories;
	
	OnCancelButtonClickListener cancelClickListener;
	OnCloseIconClickListener closeIconListener;
	OnOkButtonClickListener okClickListener;
	OnKasDismissListener dismissListener;
	OnKasBackKeyListener backKeyListener;
	OnKasItemClickListener itemClickListener;

	public OnlineCTEditDialogEx(Context context, ArrayList<Category> categories)
	{
		this.categories = categories;
		adapter = new myAdapter();
		adapter.inflater = LayoutInflater.from(context);
		adapter.dialog = this;
		adapter.count = categories.size();
	}
	
	/**
	 * listener of ok button
	 */
	public interface OnOkButtonClickListener
	{
		/**
		 * callback when ok button is clicked 
		 * @param v - view of ok button 
		 * @param categories - categories
		 */
		void onOkButtonClick(View v, final ArrayList<Category> categories);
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
	public interface OnKasBackKeyListener
	{
		void onKasBackKey(DialogInterface d);
	}
	
	public interface OnKasItemClickListener
	{
		void onKasItemClick(DialogInterface d, View v, int pos, final ArrayList<Category> categories);
	}

	
	
	private class myAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		OnlineCTEditDialogEx dialog;
		
		private class ViewHolder 
	    {
	        TextView  nameView;
	        ImageView dividerView;
	    }
		private ViewHolder holder;
		/**
		 * Kept separately from categories.size(), so it must match the list length.
		 */
		private int count;
		
		@Override
		public int getCount()
		{
			return count;
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the category.
			return position;
		}
		
		@Override
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cteditdlg_list_item, parent, false);
				
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.dividerView = (ImageView) convertView.findViewById(R.id.iv_divider);

				convertView.setTag(holder);
			} 
			else
				holder = (ViewHolder) convertView.getTag();
			
			// Reads the owner's list directly, so a moveItem change shows after
			// notifyDataSetChanged.
			Category category =  dialog.categories.get(position);
			holder.nameView.setText(category.getTitle());		
			holder.dividerView.setVisibility(View.VISIBLE);

			return convertView;
		}	
	}

	// applies a finished drag to the category list
	final DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			moveItem(from, to);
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
				// There are no header rows, so the list position is the category index.
				itemClickListener.onKasItemClick(dialog, view, position, categories);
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

	// the ok button only dismisses: the dismiss listener below reports the list
	final View.OnClickListener okButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dismissDialog();
		}
	};

	// Every dismissal reports the current list with a null view, before the dismiss listener runs.
	final DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface d)
		{
			if (okClickListener != null)
			{
				okClickListener.onOkButtonClick(null, categories);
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
		if (null != dialog)
			dialog.dismiss();
	}
	
	/**
	 * Moves a category so it ends up at index to.
	 */
	public void moveItem(int from, int to)
	{
		if(from != to)
		{
			KasLog.debug("OnlineCTEditDialogEx","Drag: from="+from+"  to="+to);
			// Moving up: remove first, then insert. [A,B,C,D] from 3 to 1 gives [A,D,B,C].
			if(from > to)
			{				
				Category category = categories.get(from);
				categories.remove(from);
				categories.add(to, category);
			}
			else
			{
				Category category = categories.get(from);
				// Moving down: insert after the target first, then remove the lower index, which
				// the insert did not shift. [A,B,C,D] from 1 to 3 gives [A,C,D,B].
				categories.add(to+1, category);	
				categories.remove(from);	
			}
			adapter.notifyDataSetChanged();
		}
	}
}
