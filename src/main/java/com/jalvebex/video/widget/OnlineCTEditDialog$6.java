package com.jalvebex.video.widget;

import android.view.View;
import android.widget.AdapterView;

class OnlineCTEditDialog$6 implements AdapterView.OnItemClickListener {
OnlineCTEditDialog owner;
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id)
{
if(owner.itemClickListener != null)
{
int count = owner.selectedAdapter.getCount();	
// Flat layout is: 0 header, then count selected items, then the second header, then the unselected
// items. Header clicks are ignored, and item positions are converted to indexes within their own
// list.
if(position == 0 || position ==  count+1)	//click on ’Main / More page'
return;
else if(position > 0 && position < count+1)	//click on main page category list
owner.itemClickListener.onKasItemClick(owner.dialog,view,position-1,owner.selectedCategories);
else	//click on more page category list
owner.itemClickListener.onKasItemClick(owner.dialog,view,position-(count+2),owner.unSelectedCategories);
}
}
}
