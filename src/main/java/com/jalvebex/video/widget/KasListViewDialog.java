/*
 * Wraps an Android Dialog that shows a list with a title, a close icon, a select-all box, a
 * new-folder row and two buttons. The constructor inflates the layout and wires every control to a
 * listener field, so the setters only need to store callbacks or change visibility. Callers fill
 * the rows with setCategories (Category items) or with setFolderNames/setFolderNamesAndIcons
 * (plain strings). Each of these stores the mode and tells the inner adapter how many rows to
 * show. Rows read the outer fields when they are bound: mode 0 marks selectedPosition, mode 1
 * shows a checkbox per Category id, and mode 2 hides the boxes. release() dismisses the dialog and
 * drops the views, data and listeners it holds.
 */
package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.Category;

import java.util.ArrayList;

/**
 * 对话框
 */
public class KasListViewDialog 
{
	private Dialog dialog = null;										// 弹出框
	private OnCancelButtonClickListener cancelButtonListener = null;	// 取消按钮监听端口
	private OnOkButtonClickListener okButtonListener = null;			// 确认按钮监听端口
	private OnCreateFolderListener createFolderListener = null;			// 新建文件夹监听端口
	private OnCloseIconClickListener closeIconListener = null;			// 关闭按钮监听端口
	private OnKasItemClickListener itemClickListener = null;			// item项点击监听端口
	private OnKasCancelListener cancelListener = null;					// 对话框取消监听端口	
	private OnKasCheckBoxClickListener checkBoxClickListener = null;	// checkBox点击按钮监听端口
	private OnKasEditIconClickListener editIconClickListener = null;	// 编辑按钮点击监听端口
	private OnKasCheckChangeListener checkChangeListener = null;		// 全选按钮改变监听端口
	private TextView titleView = null;									// 对话框标题
	private ImageView closeIcon = null;									// 关闭按钮
	private CheckBox allCheckBox = null;								// 全选按钮	
	private Context context = null;										// 上下文
	private View contentView;											// 显示内容
	private Button rightButton = null;									// 取消按钮
	private Button leftButton = null;									// 确认按钮
	private BaseAdapter adapter = null;									// 数据适配器
	/**
	 * The mode is stored by the data setters and is read again on every item click and every row
	 * bind, so changing it only takes effect once the list is redrawn.
	 */
	private int mode = -1;												// 列表模式：0 单选，1 多选，2 不显示选择框
	private ArrayList<Category> categories = null;						// 树形目录的内容集
	/**
	 * Indexed by row position. In mode 1 setCategories fills it and item and checkbox clicks
	 * toggle it, so it must be at least as long as the list.
	 */
	private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();// checkBox的状态集
	private ArrayList<String> folderNames = null;						// 文本列表集
	private ArrayList<Integer> folderIcons = null;						// 与文本对应的ICON集
	private int selectedPosition = -1;									// 选择的item项
	private RelativeLayout newFolderLayout = null;						// 新建文件夹按钮
	/**
	 * The value -1 keeps the checkbox drawable from the row layout; any other value is applied in
	 * bindViews to every bound row.
	 */
	private int checkButtonDrawable = -1;								// 资源ID
	/**
	 * True makes rows take their text from categories; false makes them take it from folderNames.
	 */
	private boolean useCategories = true;								// 使用哪个字段	
	/**
	 * Set to true only by setEditIconClickListener. Rows bound afterwards show the edit icon and
	 * hide their checkbox.
	 */
	private boolean editable = false;									// 编辑按钮是否显示	
	private ListView folderList = null;									// 数据列表
	private boolean showDescription = false;							// 描述是否显示
	private boolean checkListenerEnabled = true;						// 程序设置全选状态时屏蔽全选回调		

	/**
	 * Runs when the right button is pressed. It dismisses the dialog and then forwards to
	 * cancelListener; it is not registered on the Dialog itself.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener()
	{
		public void onCancel(DialogInterface dialog) 
		{
			dismiss();
			if (cancelListener != null)
			{
				cancelListener.onCancel4(dialog);
			}
		}
	};

	/**
	 * 树形对话框构造函数
	 * @param context 上下文
	 */
	public KasListViewDialog(Context context)
	{
		this.context = context;
		// The dialog is built with the app's alert dialog theme. All of the content comes from
		// createContentView, not from a system layout.
		dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);						
		contentView = createContentView();
		dialog.setContentView(contentView);
		// The public onShow hook runs each time the dialog appears, not only the first time.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			public void onShow(DialogInterface d)
			{
				KasListViewDialog.this.onShow();
			}
		});
	}

	/**
	 * Called each time the dialog has been shown; subclasses hook in here.
	 */
	public void onShow()
	{
	}

	/**
	 * @return the dialog's list
	 */
	public ListView getListView()
	{
		return folderList;
	}

	/**
	 * 显示弹出框
	 */
	public void show() 
	{
		if (dialog != null) 
		{
			dialog.show();
		}
	}

	public void showDialog() 
	{
		show();
	}

	/**
	 * 创建内容视图
	 * @return 内容视图
	 */
	private View createContentView() 
	{
		// The layout is inflated with no parent. Every init step below looks up its views in this
		// tree, so they must run before setContentView uses it.
		View content = LayoutInflater.from(context).inflate(R.layout.bookmark_to, null);				
		initHeader(content);		
		initFolderList(content);		
		initNewFolderButton(content);		
		initRightButton(content);		
		initLeftButton(content);		
		return content;
	}	

	/**
	 * 初始化头部控件
	 * @param root 树形对话框视图
	 */
	private void initHeader(View root) 
	{
		titleView = (TextView) root.findViewById(R.id.tv_dlg_title);
		closeIcon = (ImageView) root.findViewById(R.id.iv_close);
		// The caller's callback runs first, and the dialog is dismissed whether or not a callback
		// is set.
		closeIcon.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (null != closeIconListener) 
					closeIconListener.onClick3(v);
				dismiss();
			}
		});

		allCheckBox = (CheckBox) root.findViewById(R.id.all_check);		
		// The callback fires only for user taps. updateAllCheckBox clears checkListenerEnabled
		// around its own setChecked, so programmatic changes stay silent. After the caller's
		// callback, the list is redrawn so that rows pick up any data the callback changed.
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (checkChangeListener != null && checkListenerEnabled) 
				{
					checkChangeListener.onCheckChanged(buttonView, isChecked);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 初始化右边按钮
	 * @param root 树形目录对话框
	 */
	private void initRightButton(View root) 
	{
		rightButton = (Button) root.findViewById(R.id.btn_right);
		// Order on tap: the cancel-button callback, then dialogCancelListener (which dismisses and
		// forwards to cancelListener), then a final dismiss. Dismissing a dialog that is already
		// gone does nothing.
		rightButton.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v) 
			{
				if (null != cancelButtonListener) 
					cancelButtonListener.onClick2(v);

				if (null != dialogCancelListener)
				{
					dialogCancelListener.onCancel(dialog);
				}
				dismiss();
			}
		});
	}

	/**
	 * 初始化左边按钮
	 * @param root 树形目录对话框
	 */
	private void initLeftButton(View root) 
	{
		leftButton = (Button) root.findViewById(R.id.btn_left);
		// Unlike the right button, this one never dismisses; the OK callback has to call dismiss()
		// if the dialog should close.
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (null != okButtonListener) 
				{
					okButtonListener.onClick4(v);				
				}
			}
		});
	}

	/**
	 * 初始化数据列表
	 * @param root 树形目录对话框
	 */
	private void initFolderList(View root) 
	{
		folderList = (ListView) root.findViewById(R.id.lv_folders);
		folderList.setVisibility(View.VISIBLE);
		adapter = new EfficientAdapter(context);
		folderList.setAdapter(adapter);

		if (0 == mode && -1 != selectedPosition)
			folderList.setSelection(selectedPosition);

		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Only mode 1 keeps per-row state here. In mode 0 the selection changes only when
				// the caller calls setSelectedPosition.
				switch (mode) 
				{
					case 1:
						// 多选模式下切换该项的选中状态
						checkedStates.set(position, !checkedStates.get(position));							
						break;
				}

				if (null != itemClickListener) 
				{
					itemClickListener.onItemClick3(dialog, view, position);
				}
				// A redraw is needed so that rows re-read checkedStates and selectedPosition after
				// the toggle and after the callback.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 初始化新建文件夹按钮
	 * @param root 树形目录对话框
	 */
	private void initNewFolderButton(View root) 
	{
		newFolderLayout = (RelativeLayout) root.findViewById(R.id.rl_new_folder);
		final Button btn = (Button) root.findViewById(R.id.btn_create_folder);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (null != createFolderListener) 
					createFolderListener.onCreateFolder(v);
			}
		});
	}

	/**
	 * 设置标题内容
	 * @param title 标题内容
	 */
	public void setTitleText(String title) 
	{
		setTitle(title);
	}

	public void setTitle(String title) 
	{
		if (null != title) 
		{
			titleView.setText(title);
		}
	}

	/**
	 * 设置取消按钮响应、使按钮可见
	 * @param listener 取消按钮监听端口
	 */
	public void setCancelButtonClickListener(OnCancelButtonClickListener listener) 
	{
		cancelButtonListener = listener;
		// Showing a button makes it take part in the layout. Once both buttons are visible, they
		// switch to the left and right background pair so they look joined.
		rightButton.setVisibility(View.VISIBLE);
		if (View.VISIBLE == leftButton.getVisibility()) 
		{
			rightButton.setBackgroundResource(R.drawable.dialog_button_right);
			leftButton.setBackgroundResource(R.drawable.dialog_button_left);
		}
	}

	/**
	 * 设置确认按钮响应、使按钮可见
	 * @param listener 确认按钮监听端口
	 */
	public void setOkButtonClickListener(OnOkButtonClickListener listener) 
	{
		okButtonListener = listener;
		leftButton.setVisibility(View.VISIBLE);
		if (View.VISIBLE == rightButton.getVisibility()) 
		{
			rightButton.setBackgroundResource(R.drawable.dialog_button_right);
			leftButton.setBackgroundResource(R.drawable.dialog_button_left);
		}
	}

	/**
	 * 设置item项监听端口
	 * @param listener item项监听端口
	 */
	public void setItemClickListener(OnKasItemClickListener listener) 
	{
		itemClickListener = listener;
	}

	public void setOnKasItemClickListener(OnKasItemClickListener listener) 
	{
		setItemClickListener(listener);
	}

	public void setOnItemClickListener(OnKasItemClickListener listener) 
	{
		setItemClickListener(listener);
	}

	public void setOnCancelButtonClickListener(OnCancelButtonClickListener listener) 
	{
		setCancelButtonClickListener(listener);
	}

	public void setOnOkButtonClickListener(OnOkButtonClickListener listener) 
	{
		setOkButtonClickListener(listener);
	}

	public void setOnCancelListener(OnKasCancelListener listener) 
	{
		setCancelListener(listener);
	}

	public void setOnCheckBoxClickListener(OnKasCheckBoxClickListener listener) 
	{
		setCheckBoxClickListener(listener);
	}

	public void setOnEditIconClickListener(OnKasEditIconClickListener listener) 
	{
		setEditIconClickListener(listener);
	}

	public void setOnCreateFolderListener(OnCreateFolderListener listener) 
	{
		setCreateFolderListener(listener);
	}

	/**
	 * 设置对话框取消监听端口
	 * @param listener 对话框取消监听端口
	 */
	public void setCancelListener(OnKasCancelListener listener) 
	{
		if (null != listener) 
		{
			cancelListener = listener;
			// This replaces the Dialog's own cancel listener. A back press or an outside tap then
			// only forwards the event, because Dialog.cancel already dismisses. A null listener is
			// ignored and keeps the previous one.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog) 
				{
					cancelListener.onCancel4(dialog);
				}
			});
		}
	}

	/**
	 * 设置ListView中checkBox的监听端口
	 * @param listener 监听端口
	 */
	public void setCheckBoxClickListener(OnKasCheckBoxClickListener listener) 
	{
		checkBoxClickListener = listener;
	}

	/**
	 * 设置ListView中编辑图标的监听端口
	 * @param listener 监听端口
	 */
	public void setEditIconClickListener(OnKasEditIconClickListener listener) 
	{	
		editIconClickListener = listener;
		// The flag is read only in bindViews, so rows already on screen change only when they are
		// bound again.
		editable = true;
	}

	/**
	 *  树形目录中关注小视频或者关注Up主 使用
	 * @param categories 目录数据集
	 * @param mode 模式，如:文件夹列表等
	 */
	public void setItems(ArrayList<Category> categories, int mode) 
	{
		setCategories(categories, mode);
	}

	public void setList(ArrayList<Category> categories, int mode) 
	{
		setCategories(categories, mode);
	}

	public void setCategories(ArrayList<Category> categories, int mode) 
	{
		// The mode and the data source are switched even when categories is null. In that case the
		// row count is left unchanged.
		this.mode = mode;
		this.categories = categories;
		useCategories = true;
		
		if (null != this.categories)
		{
			// Only the built-in adapter has a settable count. After setAdapter installs another
			// adapter, these setters no longer change how many rows appear.
			if (adapter instanceof EfficientAdapter && adapter != null) 
			{
				((EfficientAdapter) adapter).setCount(this.categories.size());
				adapter.notifyDataSetChanged();
			}

			/* 根据id判断是否有关注，有关注为TRUE,无关注为FALSE */
			if (this.mode == 1) 
			{
				// A flag is inserted at each index from the Category id. For example, ids
				// "1","0","1" give true,false,true, and an id other than "1" gives false.
				for (int i = 0; i < this.categories.size(); i++) 
				{
					if (this.categories.get(i).getId().equalsIgnoreCase("1"))
					{
						checkedStates.add(i, true);
					} 
					else
					{
						checkedStates.add(i, false);
					}
				}
			}
		}
		// This runs even when categories is null; updateAllCheckBox then does nothing.
		updateAllCheckBox();
	}

	/**
	 * 更新全选按钮状态
	 */
	public void updateAllCheckBox()
	{
		// The box is checked unless some Category id equals "0", ignoring case. For example, ids
		// "1","1" give checked, "1","0" give unchecked, and an empty list gives checked. The check
		// reads the ids, not checkedStates.
		if (null != allCheckBox && null != checkedStates && null != categories
				&& this.mode == 1)
		{						
			boolean allChecked = true;
			for (int i = 0; i < categories.size(); i++)
			{
				if(categories.get(i).getId().equalsIgnoreCase("0"))
				{
					allChecked = false;					
					break;
				}
			}
			
			checkListenerEnabled = false;
			allCheckBox.setChecked(allChecked);
			checkListenerEnabled = true;
		}
	}
	
	/**
	 *  树形目录下载到小视频或者移动小视频使用
	 * @param folderNames 目录集
	 * @param mode 模式，如:文件夹列表模式
	 */
	public void setFolderNames(ArrayList<String> folderNames, int mode) 
	{
		// folderIcons is left as it was, so icons set by an earlier setFolderNamesAndIcons still
		// appear next to the new names.
		this.mode = mode;
		this.folderNames = folderNames;
		useCategories = false;
		if (null != this.folderNames) 
		{
			if (null != adapter && adapter instanceof EfficientAdapter) 
			{
				((EfficientAdapter) adapter).setCount(this.folderNames.size());
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置树形目录以及树形目录的Icon 下载到小视频列表使用
	 * @param folderNames 目录
	 * @param folderIcons icon
	 * @param mode 模式
	 */
	public void setFolderNamesAndIcons(ArrayList<String> folderNames,
			ArrayList<Integer> folderIcons, int mode) 
	{
		this.mode = mode;
		this.folderNames = folderNames;
		useCategories = false;

		// Icons are looked up by the same position as the names, so this list must be at least as
		// long as folderNames whenever it is not null.
		this.folderIcons = folderIcons;
		if (null != this.folderNames) 
		{
			if (adapter instanceof EfficientAdapter && adapter != null) 
			{
				((EfficientAdapter) adapter).setCount(this.folderNames.size());
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置选择的position
	 * <p>请使用<code>setCategories</code>或<code>setFolderNames</code>进行数据的设置</p>
	 * @param selectedPosition position
	 */
	public void setSelection(int selectedPosition) 
	{
		setSelectedPosition(selectedPosition);
	}

	public void setSelectedPosition(int selectedPosition) 
	{
		// The redraw makes mode-0 checkboxes follow the new selection. In mode 0 the list also
		// scrolls to that row; -1 clears the selection without scrolling.
		this.selectedPosition = selectedPosition;
		adapter.notifyDataSetChanged();
		if (0 == this.mode && -1 != this.selectedPosition)
			folderList.setSelection(this.selectedPosition);
	}

	/**
	 * 设置增加目录的监听端口，使创建目录按钮可见
	 * @param listener 监听端口
	 */
	public void setCreateFolderListener(OnCreateFolderListener listener) 
	{
		if (null != listener) 
		{
			// A null listener hides the new-folder row but leaves any earlier listener in the
			// field.
			newFolderLayout.setVisibility(View.VISIBLE);
			createFolderListener = listener;
		}
		else
		{
			newFolderLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置对话框消失监听器
	 * @param listener
	 */
	public void setDismissListener(final OnKasDismissListener listener)
	{
		if (null != listener)
		{
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface arg0)
				{
					listener.onDismiss2();
				}
			});
		}
	}

	/**
	 * 通知对话框是否显示出来
	 * @return true 显示出来 /false 未显示出来
	 */
	public boolean isShowing() 
	{
		boolean state = false;
		if (null != dialog) 
			state = dialog.isShowing();

		return state;
	}

	/**
	 * 对话框消失响应
	 */
	public void dismiss() 
	{
		if (null != dialog) 
			dialog.dismiss();
	}

	/**
	 * 设置数据适配器
	 * @param adapter 数据适配器
	 */
	public void setAdapter(BaseAdapter adapter) 
	{
		// The new adapter replaces EfficientAdapter. The item-click and select-all handlers then
		// call notifyDataSetChanged on this one, and the data setters stop updating the row count.
		this.adapter = adapter;
		folderList.setAdapter(this.adapter);
	}

	/**
	 * 设置ListView分隔线的Drawable
	 * @param resId 资源ID
	 */
	public void setDivider(int resId) 
	{
		setDividerResource(resId);
	}

	public void setData(ArrayList<Category> categories, int mode) 
	{
		setCategories(categories, mode);
	}

	public void setDividerResource(int resId) 
	{
		setDividerDrawable(resId);
	}

	public void setDividerDrawable(int resId) 
	{
		if (null != folderList) 
		{
			Drawable drawable = context.getResources().getDrawable(resId);
			folderList.setDivider(drawable);
		}
	}

	/**
	 * 设置对话框的宽度
	 * @param width 对话框宽度
	 */
	public void setDialogWidth(int width)
	{				
		// The width is in pixels. The cast requires that the container's layout params be
		// LinearLayout params, that is, that its parent is a LinearLayout.
		LinearLayout ll_list_dialog = (LinearLayout) contentView.findViewById(R.id.ll_list_dialog);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ll_list_dialog.getLayoutParams();
		params.width = width;
		ll_list_dialog.setLayoutParams(params);
	}

	/**
	 * The row count is whatever setCount last stored, not the size of a list. getItem and
	 * getItemId both return the position, and each row reads the outer dialog's fields when it is
	 * bound.
	 */
	private class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int count = 0;

		/**
		 * 构造函数
		 * @param context 上下文
		 */
		public EfficientAdapter(Context context) 
		{
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() 
		{
			return count;
		}

		public void setCount(int count) 
		{
			this.count = count;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag. bindViews still runs on every bind,
			// so visibility changes from editable and checkButtonDrawable reach recycled rows too.
			if (convertView == null) 
			{
				convertView = this.inflater.inflate(R.layout.folder_list_item, null);
				holder = new ViewHolder();				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.bindViews(convertView);
			holder.bindData(convertView, position);
			return convertView;
		}

		class ViewHolder 
		{
			CheckBox checkBox;			// itemCheckBox
			TextView nameView;			// 文件夹名称
			TextView descriptionView;	// 文件夹描述
			ImageView editIconView;		// 编辑按钮
			ImageView signIconView;		// 符号Icon

			/**
			 * 绑定视图对象，设置相关属性
			 * @param convertView item View
			 */
			void bindViews(View convertView) 
			{
				checkBox = (CheckBox) convertView.findViewById(R.id.iv_choice);
				if (-1 != checkButtonDrawable) 
				{
					checkBox.setButtonDrawable(checkButtonDrawable);
				}

				nameView = (TextView) convertView.findViewById(R.id.tv_folder_name);
				descriptionView = (TextView) convertView.findViewById(R.id.tv_folder_descrip);
				editIconView = (ImageView) convertView.findViewById(R.id.iv_edit_icon);
				// INVISIBLE keeps the checkbox's space, so the row layout does not shift when the
				// edit icon appears.
				if (editable) 
				{
					editIconView.setVisibility(View.VISIBLE);
					checkBox.setVisibility(View.INVISIBLE);
				}
				signIconView = (ImageView) convertView.findViewById(R.id.iv_sign_icon);
			}

			/**
			 * 绑定视图数据
			 * @param convertView item View
			 * @param position position
			 */
			void bindData(View convertView, final int position) 
			{

				if (nameView != null) 
				{
					if (useCategories && categories != null) 
					{
						nameView.setText(categories.get(position).getTitle());
					}
					else if (!useCategories && folderNames != null) 
					{
						nameView.setText(folderNames.get(position));
					}
				}

				// The description always comes from categories, whatever useCategories says. It
				// shows the parent id, or a fixed string when that id is null or empty.
				if (descriptionView != null && showDescription) 
				{
					descriptionView.setVisibility(View.VISIBLE);
					if (categories.get(position).getParentId() == null	|| categories.get(position).getParentId().length() == 0) 
					{
						descriptionView.setText(R.string.str_folder_descrip_absent);
					} 
					else 
					{
						descriptionView.setText(categories.get(position).getParentId());
					}
				}

				if (signIconView != null && null != folderIcons) 
				{
					signIconView.setVisibility(View.VISIBLE);
					signIconView.setImageResource(folderIcons.get(position));
				}

				// On ACTION_DOWN the pressed image is shown and true is returned, so the UP event
				// reaches this listener. UP restores the image and calls the edit callback, and
				// CANCEL only restores the image.
				if (editIconView != null && editIconView.getVisibility() == View.VISIBLE) 
				{
					editIconView.setOnTouchListener(new View.OnTouchListener()
					{
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction()) 
							{
								case MotionEvent.ACTION_DOWN:
									((ImageView) v).setImageResource(R.drawable.iv_delete_p);
									return true;
								case MotionEvent.ACTION_UP:
									((ImageView) v).setImageResource(R.drawable.iv_delete_n);
									editIconClickListener.onEditIconClick(dialog, v, position);
									break;
								case MotionEvent.ACTION_CANCEL:
									((ImageView) v).setImageResource(R.drawable.iv_delete_n);
									break;
								default:								
									break;
							}
							return false;
						}
					});
				}

				// In edit mode bindViews has hidden the checkbox, so none of the mode handling
				// below runs.
				if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) 
				{
					switch (mode) 
					{
						case 0:
							// A tap toggles the box, but the redraw sets it back to position ==
							// selectedPosition. The change sticks only if the callback calls
							// setSelectedPosition. isClear is true when the tapped row was already
							// the selected one.
							checkBox.setChecked(position == selectedPosition);
							checkBox.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
									boolean isClear = position == selectedPosition;									
									if (null != checkBoxClickListener) 
										checkBoxClickListener.onCheckBoxClick(dialog, v, position, isClear);
									EfficientAdapter.this.notifyDataSetChanged();									
								}
							});
							break;
						case 1:
							if (categories == null || categories.size() == 0)
								break;
							checkBox.setVisibility(View.VISIBLE);
							// The box shows the Category id ("1" means checked), not
							// checkedStates. The next redraw therefore reflects whatever id the
							// callback leaves on that Category.
							boolean isClear = categories.get(position).getId().equalsIgnoreCase("1");
							checkBox.setChecked(isClear);
							checkBox.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
									checkedStates.set(position, !checkedStates.get(position));
									if (checkBoxClickListener != null)
									{									
										// The id is read at click time, so a row whose id is still
										// "0" reports isClear true. The select-all box is
										// re-evaluated only when a callback is set.
										boolean isClear = categories.get(position).getId().equalsIgnoreCase("0");
										checkBoxClickListener.onCheckBoxClick(dialog, v, position, isClear);
										updateAllCheckBox();
									}																		
								}
							});
							break;
						case 2:
							checkBox.setVisibility(View.INVISIBLE);
							break;
						default:							
							break;
					}
				}
			}
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release()
	{
		// Dismissing comes first, while the dialog reference is still set.
		dismiss();

		cancelButtonListener = null;	// 取消按钮监听端口
		okButtonListener = null;		// 确认按钮监听端口
		createFolderListener = null;	// 新建文件夹监听端口
		closeIconListener = null;		// 关闭按钮监听端口
		itemClickListener = null;		// item项点击监听端口
		cancelListener = null;			// 对话框取消监听端口	
		checkBoxClickListener = null;	// checkBox点击按钮监听端口
		checkChangeListener = null;		// 全选按钮改变监听端口
		titleView = null;				// 对话框标题
		closeIcon = null;				// 关闭按钮
		context = null;					// 上下文
		rightButton = null;				// 取消按钮
		leftButton = null;				// 确认按钮
		adapter = null;					// 数据适配器		
		newFolderLayout = null;			// 新建文件夹按钮
		
		if(null != categories)
		{
			// The setters store the caller's own list objects, so clear() also empties the lists
			// the caller passed in.
			categories.clear();
			categories = null;				// 树形目录的内容集
		}
		if(null != checkedStates)
		{
			checkedStates.clear();
			checkedStates = null;// checkBox的状态集
		}
		if(null != folderNames)
		{
			folderNames.clear();
			folderNames = null;			// 文本列表集
		}
		if(null != folderIcons)
		{
			folderIcons.clear();
			folderIcons = null;					// 与文本对应的ICON集
		}
		if(null != folderList)
		{
			folderList = null; // 数据列表
		}
		dialog = null;					// 弹出框		
	}

	/** Callers implement one of the two names; the dialog calls onClick2. */
	public interface OnCancelButtonClickListener 
	{
		/**
		 * The two defaults call each other, so implementing neither makes the dialog's call
		 * recurse until a StackOverflowError.
		 */
		public default void onClick2(View view)
		{
			onClick(view);
		}

		public default void onClick(View view)
		{
			onClick2(view);
		}
	}

	/** Callers implement one of these names; the dialog calls onClick4. */
	public interface OnOkButtonClickListener 
	{
		/**
		 * The three defaults form a cycle onClick4 → onOkClick → onClick → onClick4. Overriding
		 * any one of them breaks the cycle.
		 */
		public default void onClick4(View view)
		{
			onOkClick(view);
		}

		public default void onOkClick(View view)
		{
			onClick(view);
		}

		public default void onClick(View view)
		{
			onClick4(view);
		}
	}

	public interface OnCreateFolderListener 
	{
		public void onCreateFolder(View view);
	}

	public interface OnCloseIconClickListener 
	{
		public void onClick3(View view);
	}

	/** Callers implement one of the two names; the dialog calls onItemClick3. */
	public interface OnKasItemClickListener 
	{
		public default void onItemClick3(DialogInterface dialog, View view, int position)
		{
			onItemClick(dialog, view, position);
		}

		public default void onItemClick(DialogInterface dialog, View view, int position)
		{
			onItemClick3(dialog, view, position);
		}
	}

	/** Callers implement one of the two names; the dialog calls onCancel4. */
	public interface OnKasCancelListener 
	{
		public default void onCancel4(DialogInterface dialog)
		{
			onCancel(dialog);
		}

		public default void onCancel(DialogInterface dialog)
		{
			onCancel4(dialog);
		}
	}

	public interface OnKasCheckBoxClickListener 
	{
		/**
		 * isClear means different things by mode: in mode 0 it is true when the tapped row was
		 * already selected, and in mode 1 it is true when the row's Category id is "0".
		 */
		public void onCheckBoxClick(DialogInterface dialog, View view, int position, boolean isClear);
	}

	public interface OnKasEditIconClickListener 
	{
		public void onEditIconClick(DialogInterface dialog, View view, int position);
	}

	public interface OnKasCheckChangeListener
	{
		public void onCheckChanged(CompoundButton v, boolean isChecked);
	}

	public interface OnKasDismissListener
	{
		public void onDismiss2();
	}
}
