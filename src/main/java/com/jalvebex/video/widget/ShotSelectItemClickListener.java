/*
 * Toggles a tapped shot in the owner's selection map, keyed by the shot's index, then refreshes
 * the remaining-count label and the grid. A shot whose file path is already selected is removed. A
 * new shot is added only while fewer than six are selected.
 */
package com.jalvebex.video.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 已选图片列表条目响应
 * 条目点击
 *
 */
 class ShotSelectItemClickListener implements AdapterView.OnItemClickListener
 {
	KasCaptureView owner;
	private TextView countText;

	ShotSelectItemClickListener(KasCaptureView owner, TextView countText)
	{
		this.owner = owner;
		this.countText = countText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ArrayList<ShotInfo> captureList = ShotManager.getInstance().getShots();
		// The grid position is used directly as an index into ShotManager's current list.
		ShotInfo clickInfo = captureList.get(position);
		if (null == owner.selectedShots)
			owner.selectedShots = new TreeMap<Integer, ShotInfo>();
		boolean isAdd = true;
		Set<Map.Entry<Integer, ShotInfo>> entrys = owner.selectedShots.entrySet();
		ShotInfo sItem = null;
		for (Iterator<Map.Entry<Integer, ShotInfo>> itr = entrys.iterator(); itr.hasNext(); )
		{
			Map.Entry<Integer, ShotInfo> entry = itr.next();
			sItem = entry.getValue();
			if (clickInfo.filePath.equals(sItem.filePath))
			{
				// Removing through the map and then breaking at once avoids iterating further over
				// an entry set that has just changed.
				owner.selectedShots.remove(entry.getKey());
				isAdd = false;
				break;
			}
		}
		if (isAdd)
		{
			// With six shots already selected, the add is refused and neither the label nor the
			// grid is refreshed.
			if (owner.selectedShots.size() >= 6)
			{
				Toast.makeText(owner.context, R.string.str_capture_oversize, Toast.LENGTH_SHORT).show();
				return;
			}
			// Keying by index makes showShareDialog list the shots in index order. Two shots with
			// the same index would share one slot.
			owner.selectedShots.put(clickInfo.index, clickInfo);
		}
		//计算可选择数量
		int num = 6 - owner.selectedShots.size();
		countText.setText(String.format(owner.context.getString(R.string.str_shot_pic_select), num));
		owner.shareAllAdapter.notifyDataSetChanged();
	}

}
