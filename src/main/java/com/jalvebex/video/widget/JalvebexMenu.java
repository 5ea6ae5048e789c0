/*
 * Builds a popup menu from a menu XML resource and reports item clicks to a listener. The
 * constructor reads each item's id, title and icon, inflates one view per item, and splits the
 * views between a top row and a bottom row. With more than eight items, the bottom row ends in a
 * "more" entry that swaps the main popup for a second one holding the rest. That entry uses the
 * anchor stored by the last show call.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasLog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class JalvebexMenu {
	
	private View menuView;//包含整个菜单界面
	
	private PopupWindow topPopup;//主菜单窗口
	
	private PopupWindow bottomPopup;//其余菜单项对应窗口
	
	private View moreItemView;//“更多……”按钮布局
	
	private ArrayList<MenuItemData> menuItems = null;//菜单相关信息列表
	
	private ArrayList<View> itemViews = null;//菜单布局的列表
	
	private String androidNamespace = "http://schemas.android.com/apk/res/android";
	
	private int menuResId;
	
	private OnMenuItemClickListener itemClickListener = null;
	
	private View extraView = null;
	
	private View anchorView;

	public JalvebexMenu(Context context, int menuResId) {
		this.menuResId = menuResId;
		// The parser is closed in finally, even if parsing throws.
		XmlResourceParser xml = context.getResources().getXml(menuResId);
		if(xml != null) {
			try {
				menuItems = parseMenuItems(xml);
			} finally {
				xml.close();
			}
		}
		buildMenu(context);
		topPopup = createPopup(menuView);
		// extraView exists only with more than eight items; otherwise createPopup returns null and
		// bottomPopup stays null.
		bottomPopup = createPopup(extraView);
		attachClickListeners();
	}
	
	private void buildMenu(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		menuView = (View) inflater.inflate(R.layout.jalvebex_menu, null);
		if(menuView != null) {
			if(menuItems != null && menuItems.size() != 0) {
				int itemCount = menuItems.size();
				itemViews = createItemViews(inflater);
				int offset = 0;
				// Above four items, half of them (at most four) go to the top row. With 6 items,
				// 0-2 go on top and 3-5 below. With 11, 0-3 go on top, 4-6 plus "more" go below,
				// and 7-10 go to the extra panel. With four or fewer, everything goes below and
				// the top row stays hidden.
				if(itemCount > 4) {
					offset = menuItems.size() >> 1;
				}
				offset = Math.min(4, offset);
				if(offset > 0) {
					menuView.findViewById(R.id.ll_topMenu).setVisibility(View.VISIBLE);
					ViewGroup topPart = (ViewGroup)(menuView.findViewById(R.id.menu_top_part));
					addItemViews(topPart, 0, offset, inflater);
				}
				ViewGroup bottomPart = (ViewGroup)(menuView.findViewById(R.id.menu_bottom_part));
				if(itemCount > 8) {
					createMoreItem(inflater);//先创建分页的一项，然后再分页
					addItemViews(bottomPart, offset, 7, inflater);//7为空置位子做准备,因为move布局
					bottomPart.addView(moreItemView);
					
					createExtraPanel(inflater, 7);
				}else {
					addItemViews(bottomPart, offset, itemCount, inflater);
				}
			}
		}
	}
	
	private void createMoreItem(LayoutInflater inflater) {
		moreItemView = inflater.inflate(R.layout.menu_item_view, null);
		((ImageView) moreItemView.findViewById(R.id.iv_icon)).setVisibility(View.GONE);
		((TextView) moreItemView.findViewById(R.id.tv_title)).setText(R.string.str_more);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				   ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
		moreItemView.setLayoutParams(params);
		moreItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the main popup and opens the extra panel at the bottom of the anchor's
				// window.
				menuView.invalidate();//清除当前选中的状态
				topPopup.dismiss();
				bottomPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);	
			}
		});
	}
	
	private void createExtraPanel(LayoutInflater inflater, int offset) {
		extraView = (View) inflater.inflate(R.layout.menu_extra_items, null);
		ViewGroup extraPanel = (ViewGroup) extraView.findViewById(R.id.layout);
		addItemViews(extraPanel, offset, menuItems.size(), inflater);

	}
	
	/**
	 * Returns null for null content. The back and menu keys call dismiss(), which closes only the
	 * top popup, and then return false so the key still propagates. The background is transparent.
	 */
	private PopupWindow createPopup(View contentView) {
		PopupWindow popupWindow = null;
		if(contentView != null) {
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setFocusable(true);
			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.update();
			popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						dismiss();
						break;
					case KeyEvent.KEYCODE_MENU:
						dismiss();
						break;
					}
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		}
		return popupWindow;
	}
	
	/**
	 * Creates views for every item in menu order; addItemViews relies on list indexes matching
	 * menuItems.
	 */
	private ArrayList<View> createItemViews(LayoutInflater inflater) {
		ArrayList<View> views = new ArrayList<View>(); 
		int count = menuItems.size();
		int maxShow = 7;
		if(count > 8) {//显示超过8个以上的菜单
			count = maxShow;//最多维持7个显示
		}
		for(int i = 0; i < count; i++) {
			views.add(createItemView(i, inflater, true));
		}
		for(int i = count; i < menuItems.size(); i++) {
			views.add(createItemView(i, inflater, false));
		}
		return views;
	}
	
	private View createItemView(int index, LayoutInflater inflater, boolean primary) {
		View itemView = null;
		if(index >= 0 && index < menuItems.size()) {
			itemView = inflater.inflate(R.layout.menu_item_view, null);
			((ImageView) itemView.findViewById(R.id.iv_icon)).setImageResource(menuItems.get(index).getIconRes());
			((TextView) itemView.findViewById(R.id.tv_title)).setText(menuItems.get(index).getTitleRes());
			// The tag holds the item id, which the click listener unboxes and passes on.
			itemView.setTag(menuItems.get(index).getId());
			LinearLayout.LayoutParams params = primary?
						new LinearLayout.LayoutParams(
				   ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f):
				   new LinearLayout.LayoutParams(
				   ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
			itemView.setLayoutParams(params);
		}
		return itemView;
	}
	
	/**
	 * Adds views from startIndex up to, but not including, endIndex.
	 */
	private void addItemViews(ViewGroup rootGroup, int startIndex, int endIndex, LayoutInflater inflater) {
		for(int i = startIndex; i < endIndex; i++) {
			rootGroup.addView(itemViews.get(i));
		}
	}
	
	/**
	 * Collects each item tag's android id, title and icon resources, using -1 for a missing
	 * attribute. On a parse or read error, it returns the items read so far.
	 */
	private ArrayList<MenuItemData> parseMenuItems(XmlResourceParser xml) {
		ArrayList<MenuItemData> itemDataList = new ArrayList<MenuItemData>();
		try {
			int eventType = -1;
			while ((eventType = xml.next()) != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					KasLog.info("xmlParser",xml.getName());
					if (xml.getName().equals("item")) {
						KasLog.info("xmlParser", "now we are in item");
						MenuItemData data = new MenuItemData();
						data.setId(xml.getAttributeResourceValue(
								androidNamespace, "id", -1));
						
						data.setTitleRes(xml.getAttributeResourceValue(
							androidNamespace, "title", -1));
						
						data.setIconRes(xml.getAttributeResourceValue(
								androidNamespace, "icon", -1));				
						
						itemDataList.add(data);
					}
					break;
				default:
					break;
				}
			}
			return itemDataList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return itemDataList;
	}
	
	/**
	 * A click reports the view and its id to the listener, then closes both popups.
	 */
	private void attachClickListeners() {
		if(itemViews != null) {
			for(int i = 0; i < itemViews.size(); i++) {
				if(itemViews.get(i) != null) {
					itemViews.get(i).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(itemClickListener != null) {
								itemClickListener.onItemClick(v, (Integer)v.getTag());
							}
							menuView.invalidate();//清除当前选中的状态,主要是清除选中时的背景半径
							dismiss();
							if(bottomPopup != null && bottomPopup.isShowing()) {
								bottomPopup.dismiss();
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Stores the anchor for the "more" entry, then shows the main popup at the bottom of the
	 * anchor's window unless it is already showing or the anchor is null.
	 */
	public void show(View v) {
		anchorView = v;
		if (topPopup != null && !topPopup.isShowing()) {
			if(anchorView != null) {
				topPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
			}
		}
	}
	
	public void dismiss() {
		if(topPopup != null && topPopup.isShowing()) {
			topPopup.dismiss();
		}
	}
	
	public void release() {
		dismiss();
		topPopup = null;
		menuView = null;
		if(menuItems != null) {
			menuItems.clear();
			menuItems = null;
		}
		if(itemViews != null) {
			itemViews.clear();
			itemViews = null;
		}
		itemClickListener = null;
	}
	 
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public int getMenuResId() {
		return menuResId;
	}
	
	/**
	 * Resource ids read from one menu item; -1 marks an attribute that was absent.
	 */
	class MenuItemData {
		private int id;
		
		private int titleRes;
		
		private int iconRes;
		
		public MenuItemData() {
			
		}
		
		public void setId(int res) {
			id = res;
		}
		
		public void setTitleRes(int res) {
			titleRes = res;
		}
		
		public void setIconRes(int res) {
			iconRes = res;
		}
		
		public int getId() {
			return id;
		}
		
		public int getTitleRes() {
			return titleRes;
		}
		
		public int getIconRes() {
			return iconRes;
		}
	}
	
	public interface OnMenuItemClickListener {
		void onItemClick(View view, int id);
	}
}
