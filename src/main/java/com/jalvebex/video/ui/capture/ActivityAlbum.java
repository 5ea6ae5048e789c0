/*
 * Shows capture images in a grid, loaded either from a folder on disk or from the shot list of
 * ShotManager, and turns taps into one of three outcomes: returning a MediaStore uri, opening the
 * viewer on the whole list, or toggling a selection. GridDataAdapter owns the list of GridItemData
 * and their selected flags. AlbumAdapter draws each cell from that list and also repaints visible
 * check marks directly through the GridView. The Handler is the shared channel for showing the
 * empty view (what 0) and for finishing (what 1). Select mode is read from the visibility of the
 * multiple-choice bar, except in GIF mode, where it is always on. Deletion runs on an AsyncTask
 * behind a progress dialog and ends by reloading the folder.
 */
package com.jalvebex.video.ui.capture;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasProgressDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Grid of capture images with three modes. With a "picture_folder_path" extra it browses that
 * folder and can delete files. Without one it is a picker that returns a MediaStore uri for the
 * tapped file. When the intent action is "com.jalvebex.video.videoplayer" it selects 2 to 20 shots
 * for a GIF.
 */
public class ActivityAlbum extends Activity {
	
	/**
	 * ACTION_GIF is set only by setupGifMode; every other start stays in ACTION_ALL.
	 */
	private enum ACTION {
		// 全部截图
		ACTION_ALL,
		// gif制作
		ACTION_GIF
	}
	
    private GridView gridView;
    private AlbumAdapter albumAdapter;
    private GridDataAdapter gridDataAdapter;
    private static LinkedHashMap<String, SoftReference<Drawable>> drawableCache = null;
    private static BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
    private static BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
    private KasProgressDialog progressDialog;
    private String folderPath;

    private static final int MAX_DRAWABLE_SIZE = 5;
    /**
     * Keeps at most MAX_DRAWABLE_SIZE entries. Once a put makes the size 6, removeEldestEntry
     * returns true and the oldest entry in insertion order is dropped.
     */
    private static class BoundedDrawableCache extends LinkedHashMap<String, SoftReference<Drawable>> {
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
			if (size() > MAX_DRAWABLE_SIZE)
				return true;
			return false;
		}
    }
    
    private final String logTag = "AlbumActivity";
    /**
     * Set only when no folder extra is given. Taps then insert a MediaStore row and finish instead
     * of opening the viewer, and this check runs before any selection logic.
     */
    private boolean pickMode = false;
    private Button backButton = null;
    private Button editButton = null;
    private View multipleBar;
    private TextView selectAllText;
    /**
     * Flips on each tap of the select-all text and decides both the label shown and whether items
     * are checked or cleared.
     */
    private boolean allSelected = false;
    
    private View emptyView = null;
	private ImageView emptyImage = null;
	private TextView emptyText = null;
	private ProgressBar loadingBar = null;
	private TextView titleText = null;
	
	private ACTION mode = ACTION.ACTION_ALL;
	/**
	 * Non-null only in GIF mode. The cell click handler uses its nullness to choose the 20-item
	 * GIF rules over plain toggling.
	 */
	private List<GridItemData> gifSelection = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_album);
		
		// The visibility of this bar doubles as the select-mode flag read by isInSelectMode.
		multipleBar = findViewById(R.id.ll_multiple);
		backButton = (Button)findViewById(R.id.btn_mul_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitSelectMode();
			}
		});
		
		editButton = (Button)findViewById(R.id.btn_title_right);
		editButton.setBackgroundResource(R.drawable.btn_edit);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering select mode just shows the bar and swaps the title for the back button;
				// a tap while already selecting does nothing.
				if(!isInSelectMode())
				{
					multipleBar.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.GONE);
					titleText.setVisibility(View.GONE);
				}
			}
		});
		editButton.setVisibility(View.VISIBLE);
		
		//如果grid view中没有图片，则显示为“没有截图”
		emptyView = findViewById (R.id.rl_empty);
		// The empty views are bound before the adapter is built, because reload can post what 0
		// and the handler then touches them.
		emptyImage = (ImageView)findViewById(R.id.iv_empty);
		emptyText = (TextView)findViewById(R.id.tv_empty);
		loadingBar = (ProgressBar)findViewById(R.id.pv_loading);
		bindSelectButtons();
		
		// Bound before setupGifMode runs, because that method may replace this text with the video
		// title.
		titleText = (TextView)findViewById(R.id.tv_title);
		titleText.setText(R.string.str_menu_allcapture);
		titleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitSelectMode();
			}
		});
		
        Bundle bundleGet = this.getIntent().getExtras();
        // A folder extra gives browse-and-delete mode. Without one the shared capture directory is
        // shown as a picker, and the edit button is hidden.
        if(bundleGet != null && bundleGet.getString("picture_folder_path") != null) {
        	folderPath = bundleGet.getString("picture_folder_path");
        } else {
        	folderPath = ShotManager.captureDir;
        	pickMode = true;
        	editButton.setVisibility(View.GONE);
        }
        
        // 从视频播放页面过来的，了解一下。
        setupGifMode();
      
        gridView = (GridView)findViewById(R.id.grid_album);
        // Created after setupGifMode because the constructor runs reload, which reads mode to
        // choose between the shot list and the folder.
        gridDataAdapter = new GridDataAdapter(folderPath);
        albumAdapter  = new AlbumAdapter(this, gridDataAdapter);
        gridView.setAdapter(albumAdapter);
        
    }
	
	private void setupGifMode() {
		Intent intent = getIntent();
		// Only an intent whose action is exactly the video-player string switches to GIF mode; a
		// null action leaves the activity in ACTION_ALL.
		if(intent.getAction() == null || !intent.getAction().equals("com.jalvebex.video.videoplayer")) return;
		
		mode = ACTION.ACTION_GIF;
		String videoTitle = getIntent().getStringExtra("com.jalvebex.video.videotitle");
        if(videoTitle != null && videoTitle.length() > 0) {
        	titleText.setText(videoTitle);
        }
        
        // The right-hand button confirms the GIF pick.
        Button right = (Button)findViewById(R.id.ab_align_right);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least 2 items are required; the format fills the message with that minimum of
				// 2.
				if(gifSelection == null || gifSelection.size() < 2) {
					// 个数小于2张
					Toast.makeText(ActivityAlbum.this, String.format(getResources().getString(R.string.pick_gif_low_error), 2) , Toast.LENGTH_SHORT).show();
				} else {
					// 启动制作GIF页面。
					gifSelection.clear();
	        		// gifSelection is rebuilt from the selected flags in grid order, so the list
	        		// passed on follows grid order, not tap order.
	        		for (GridItemData itemData: gridDataAdapter.items) {
	        			if (itemData.isSelected()) {
	        				gifSelection.add(itemData);
	        			}
	        		}
	        		
	        		Intent intent = new Intent(ActivityAlbum.this, ActivityMakeGif.class);
	        		Bundle bundleSet = new Bundle();
	        		// The cast holds because gifSelection is created as an ArrayList below.
	        		bundleSet.putParcelableArrayList("com.jalvebex.video.list", (ArrayList<? extends Parcelable>) gifSelection);
	        		intent.putExtras(bundleSet);
	        		startActivity(intent);
	        		// The album closes once the GIF screen is launched, so returning from it does
	        		// not land back here.
	        		finish();
				}
			}
		});
        
        editButton.setVisibility(View.GONE);
        multipleBar.setVisibility(View.GONE);
		
        // Capacity 20 matches the selection cap enforced by the click handler and by
        // selectGifItems.
        gifSelection = new ArrayList<ActivityAlbum.GridItemData>(20);
		multipleBar.setVisibility(View.VISIBLE);
		// In GIF mode the bar keeps only select-all; delete is hidden.
		findViewById(R.id.tv_mul_delete).setVisibility(View.GONE);
	}
	/**
     * Adapter for our image files.
     */
	  class AlbumAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final GridDataAdapter dataAdapter;
        
        public AlbumAdapter(Context context, GridDataAdapter adapter) {
            inflater = LayoutInflater.from(context);
            dataAdapter = adapter;
        }
        
        /**
         * Adapter positions are mapped to child indexes by subtracting the first visible position.
         * For example, first visible 8 and position 10 give child 2. Off-screen positions give a
         * null child and are skipped; getView repaints them from the flags later.
         */
        public void setItemChecked(int position, boolean isChecked) {
        	int visiblePosition = gridView.getFirstVisiblePosition();
            View view = gridView.getChildAt(position - visiblePosition); 
			if (view != null) {
				ImageView checkMark = (ImageView) view.findViewById(R.id.iv_selected);
				if (checkMark != null) {
					if (isChecked) {
						checkMark.setVisibility(View.VISIBLE);
					} else {
						checkMark.setVisibility(View.GONE);
					}
				}
			}
        }

		@Override
		public int getCount() {
			if(dataAdapter == null) return 0;
			return dataAdapter.size();
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; callers use dataAdapter for data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		final class ViewHolder {
			HttpThumbnailView thumb;
			ImageView checkMark;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	if(dataAdapter == null) return null;
            View view = convertView;
            ViewHolder holder = null;

            // The click listener is attached once per inflated view and survives recycling, so it
            // must not capture the position of this call.
            if (convertView == null) {
            	holder = new ViewHolder();
            	view = inflater.inflate(R.layout.gridview_item, null);
            	holder.thumb = (HttpThumbnailView)view.findViewById(R.id.iv_thumb);
            	holder.thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read from the view at click time because a recycled view
						// may now show a different item.
						int index = gridView.getPositionForView(v);
	                	
	                	if (pickMode) {
		                	GridItemData data = dataAdapter.items.get(index);
		                	
		                	ContentValues values = new ContentValues(3);
		                	values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		                	// The row points at the existing file path, and the bucket id is that
		                	// path's hashCode.
		                	values.put(MediaStore.Images.ImageColumns.BUCKET_ID, data.path.hashCode());
		                	values.put(MediaStore.Images.Media.DATA, data.path);
		                	Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		                	
		                	Intent intent = new Intent(null, uri);
		                	setResult(RESULT_OK, intent);
		                	
		                	// Finishing goes through the handler, so it happens after this click
		                	// returns, with the result already set.
		                	handler.sendEmptyMessage(1);
		                	return;
	                	}
	                	
	                	// Outside select mode a tap opens the viewer with every path plus the
	                	// tapped index. Request code 13 is matched in onActivityResult to reload
	                	// afterwards.
	                	if (!isInSelectMode()) {
		                	Intent intent = new Intent(ActivityAlbum.this, ActivityCaptureShow.class);
			            	ArrayList<CaptureItem> captureItems = new ArrayList<CaptureItem>();
			            	for(GridItemData item:dataAdapter.items) {
			            		CaptureItem captureItem = new CaptureItem();
			            		captureItem.setFilePath(item.path);
			            		captureItems.add(captureItem);
			            	}
			            	Bundle bundle = new Bundle();
			                bundle.putParcelableArrayList("capture_data", captureItems);
			                bundle.putInt("capture_data_inx", index);
			                bundle.putBoolean("capture_edit_mode", true);
			                intent.putExtras(bundle);
			                ActivityAlbum.this.startActivityForResult(intent, 13);
		                	
		                	return;
	                	}
	                	
	                	boolean isChecked = dataAdapter.isChecked(index);
	                	// 在制作Gif的情况下，我们修改了一些业务逻辑
	                	if(gifSelection != null) {
	                		// GIF rules: unchecking always works, but checking is refused once 20
	                		// are held. In that case isChecked stays false, so the check mark
	                		// below stays hidden.
	                		if(isChecked) {
	                			gifSelection.remove(dataAdapter.items.get(index));
	                			dataAdapter.setChecked(index, !isChecked);
	                			isChecked = !isChecked;
	                		} else {
	                			// 没有超过 20
	                			if(gifSelection.size() < 20) { 
	                				gifSelection.add(dataAdapter.items.get(index));
	                    			dataAdapter.setChecked(index, !isChecked);
	                    			isChecked = !isChecked;
	                			} else {
	                				// 超过20张了，提示超过20呢
	                				Toast.makeText(ActivityAlbum.this, String.format(getResources().getString(R.string.pick_gif_over_error), 20) , Toast.LENGTH_SHORT).show();
	                			}
	                		}
	                	} else {
	                		// Outside GIF mode select mode has no limit and simply flips the flag.
	                		dataAdapter.setChecked(index, !isChecked);
	                		isChecked = !isChecked;
	                	}
	                	
	                    int visiblePosition = gridView.getFirstVisiblePosition();
	                    // The tapped cell is repainted directly rather than through
	                    // notifyDataSetChanged, using the same visible-offset mapping as
	                    // setItemChecked.
	                    View view = gridView.getChildAt(index - visiblePosition);
	                    ImageView check = (ImageView) view.findViewById(R.id.iv_selected);
	                    if(isChecked){
	                    	check.setVisibility(View.VISIBLE);
	                    }else{
	                    	check.setVisibility(View.GONE);
	                    }
					}
				});
                	holder.checkMark = (ImageView) view.findViewById(R.id.iv_selected);
            	view.setTag(holder);
            } else {
            	holder = (ViewHolder)view.getTag();
            }

            // 显示图片
            String imagePath = dataAdapter.getPath(position);
            	// Thumbnails are requested at 152 by 88 with the default thumbnail as placeholder.
            	holder.thumb.loadLocalImage(imagePath, R.drawable.default_thumbnail,holder.thumb, 152, 88, true);
            // 显示是否选中
            boolean isMultiChoice = isInSelectMode();
            // Check marks show only in select mode. The selected flags persist while hidden, so
            // they reappear when select mode is entered again.
            if (isMultiChoice) {
            	if (dataAdapter.isChecked(position)) {
            		holder.checkMark.setVisibility(View.VISIBLE);
            	}
            	else {
            		holder.checkMark.setVisibility(View.GONE);
            	}
            } else {
            	holder.checkMark.setVisibility(View.GONE);
            }
            
			return view;
        }
    }
	  
  
    
    
    /**
     * Grid view data adapter
     */
     class GridDataAdapter {
         
         private String folderPath;
         /**
          * Holds every grid item in display order; both adapters and the delete task index into
          * this list directly.
          */
         private ArrayList<GridItemData> items = new ArrayList<GridItemData>();
         
         public GridDataAdapter (String path) {
             folderPath = path;
             reload();
         }
         
         public int size() {
            return items.size();
         }
         
         public String getPath(int index) {
             GridItemData data = items.get(index);
             // The null check covers null entries only; an index out of range throws from get.
             return data != null ? data.path : null;
         }
         
         public boolean isChecked(int index) {
             GridItemData data = items.get(index);
             return data != null ? data.selected : false;
         }
         
         public void setChecked(int index, boolean flag) {
        	 GridItemData itemData = items.get(index);
             if (itemData != null)   itemData.selected = flag;
         }
         
         public GridItemData getItem2(int index) {
        	 // Returns null for an index at or beyond the size instead of throwing.
        	 if (items != null && (index < items.size()))
        	 {
        		 return items.get(index);
        	 }
        	 return null;
         }
         
         /**
          * Builds items from ShotManager's shots and skips any path ending in .gif.
          */
         private void loadGifItems() {
        	 if(items == null) items = new ArrayList<ActivityAlbum.GridItemData>();
        	 items.clear();
        	 ArrayList<ShotInfo> shots = ShotManager.getInstance().getShots();
        	 if(shots != null) {
            	 // i counts only kept shots, so index equals the item's position in items. For
            	 // shots a.jpg, b.gif, c.jpg, a gets 0 and c gets 1. selectGifItems relies on this
            	 // to repaint cells.
            	 int i = -1;
            	 for(ShotInfo info:shots) {
            		 if(info.filePath.endsWith(".gif")) continue;
            		 i++;
            		 GridItemData item = new GridItemData();
            		 item.path = info.filePath;
            		 item.title = info.title;
            		 item.subtitle = info.subtitle;
            		 item.author = info.author;
            		 item.description = info.description;
                     item.selected = false;
                     item.index = i;
                     items.add(item);
            	 }
        	 }
        	 
     		 // A null or empty shot list shows the empty view.
     		 if (shots == null || (items == null) || (items.size() <= 0)) {
     			handler.sendEmptyMessage(0);
     		}
         }
         
         public void reload() {
        	if(mode == ACTION.ACTION_GIF) {
        		loadGifItems();
        		return;
        	}
        	
        	// With no folder path, nothing is loaded and the empty view is shown.
        	if(folderPath == null) {
        		handler.sendEmptyMessage(0);
        		return;
        	}
        	
            File sdCardPath = new File(folderPath);
            // A missing folder shows the empty view but leaves items as they were.
            if (!sdCardPath.exists()) {
    			handler.sendEmptyMessage(0);
            }else {
                File[] captureFiles = sdCardPath.listFiles(new CaptureFilter());
               
                if (captureFiles != null && captureFiles.length != 0) {
                	// 文件排序
                	Arrays.sort(captureFiles, new Comparator() {
                		// Sorts newest first: compare returns +1 when the second file is newer.
                		// For times 100 and 200, the file at 200 comes first.
                		public int compare(Object o1, Object o2) {
                			return compareFiles((File) o1, (File) o2);
                		}
                		
                		public int compareFiles(File file, File newFile) {
        					long creTime=file.lastModified();
        					long newCreTime=newFile.lastModified();
        					if(creTime==newCreTime) return 0;
        					return newCreTime>creTime?+1:-1;
        				}
                	});
                	
                    // The list is cleared only after a non-empty listing, and every item is
                    // rebuilt unselected, so each reload drops all selections.
                    items.clear();
                    for (File file : captureFiles) {
                        GridItemData data = new GridItemData();
                        data.path = file.getAbsolutePath();
                        data.selected = false;
                        items.add(data);
                    }
                } else {
                    items.clear();
                    handler.sendEmptyMessage(0);
                }
            }
         }
     }
     
     /**
      * Carries one image plus shot metadata, and is passed to the GIF screen as a Parcelable list.
      */
     protected static class GridItemData implements Parcelable {
    	 public String getPath() {
    		 return path;
    	 }

    	 String path;
    	 String title;
    	 String subtitle;
    	 String author;
    	 String description;
    	 boolean selected;
    	 /**
    	  * The item's position in items, set only by loadGifItems; it is not written to the
    	  * parcel.
    	  */
    	 int index;

    	 public boolean isSelected() {
    		 return selected;
    	 }

    	 public void setSelected(boolean selected) {
    		 this.selected = selected;
    	 }

    	 @Override
    	 public int describeContents() {
    		 return 0;
    	 }

    	 @Override
    	 public void writeToParcel(Parcel dest, int flags) {
    		 dest.writeString(this.path);
    		 dest.writeString(this.title);
    		 dest.writeString(this.subtitle);
    		 dest.writeString(this.author);
    		 dest.writeString(this.description);
    		 dest.writeByte((byte) (selected ? 1 : 0));
    	 }

    	 public static final Creator<GridItemData> CREATOR
    	 = new Creator<GridItemData>() {
    		 @Override
    		 public GridItemData createFromParcel(Parcel p) {
    			 GridItemData gridItemData = new GridItemData();
    			 gridItemData.path = p.readString();
    			 gridItemData.title = p.readString();
    			 gridItemData.subtitle = p.readString();
    			 gridItemData.author = p.readString();
    			 gridItemData.description = p.readString();
    			 // An unparcelled item keeps the default index of 0, because index is not
    			 // parcelled.
    			 gridItemData.selected = p.readByte() != 0;
    			 return gridItemData;
    		 }

    		 public GridItemData[] createArray(int size) {
    			 return new GridItemData[size];
    		 }

    		 @Override
    		 public GridItemData[] newArray(int size) {
    			 // newArray delegates to createArray, so both return an empty array of the
    			 // requested length.
    			 return this.createArray(size);
    		 }
    	 };
     }
 
     /**
      * Messages are queued, so what 0 and what 1 run after the current callback returns. What 0
      * swaps the grid for the "no shots" view; what 1 finishes.
      */
     private Handler handler = new Handler() {

 		@Override
 		public void handleMessage(Message msg) {
 			if (msg.what == 0) {
 				emptyView.setVisibility(View.VISIBLE);
 				emptyImage.setVisibility(View.VISIBLE);
 				loadingBar.setVisibility(View.GONE);
 				emptyText.setVisibility(View.VISIBLE);	
 				emptyText.setText(R.string.str_no_shot_pic);
 				gridView.setVisibility(View.GONE);
 			} 
 			else if (msg.what == 1) {
 				finish();
 			}
 		}
 	};

    private class DeleteVideoAsyncTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Walks items and deletes the file of each selected entry; the list itself is changed
            // only by the reload that follows.
            int size = albumAdapter.dataAdapter.size();
            for (int i = 0; i < size; i++) {
            	GridItemData data = albumAdapter.dataAdapter.items.get(i);
                if (data.selected) {
                    File file = new File(data.path);
                    file.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Dismisses only if the dialog still shows this task's text, so a newer dialog with
            // other text stays open.
            dismissProgress(getString(R.string.str_mul_delete_video));
            // handler is nulled in onDestroy, so this check skips the reload once the activity is
            // destroyed.
            if (albumAdapter != null && handler != null) {
                // Reload re-lists the folder, so deleted files vanish and every item comes back
                // unselected.
                albumAdapter.dataAdapter.reload();
                albumAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
           showProgress(getString(R.string.str_mul_delete_video));
        }
    }
    
    protected void dismissProgress(String str)
    {
    	// The text comparison ties a dismiss to the showProgress call that used the same string.
    	if (progressDialog != null && progressDialog.isShowing() && str.equals(progressDialog.getProgressText()))
    		progressDialog.dismiss();
    }
    
    protected void showProgress(String str) {
        // Any previous dialog is released before a new one is created, so only one is held at a
        // time.
        if(progressDialog != null) {
        	progressDialog.release();
        	progressDialog = null;
        }
        // The cancel callback is empty, so cancelling the dialog does not stop a running delete.
        progressDialog = new KasProgressDialog(this, new KasProgressDialog.OnKasProgressCancelListener() {
				@Override
				public void onCancel2(DialogInterface dialog) {
					
				}
			});
        progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
        progressDialog.setProgressText(str);
        progressDialog.show();
	}
    
    private void confirmDelete()
    {
    	if(gridView == null)
    	{
    		return;
    	}
         
        // Counts checked items. flag is true exactly when the count is above zero, so a zero count
        // shows a toast instead of the dialog.
        int count = albumAdapter.getCount();
        int selectedCount = 0;
        boolean flag = false;
        for (int i = 0; i < count ; i++) {
            if (albumAdapter.dataAdapter.isChecked(i)) {
            	flag = true;
            	selectedCount ++;
            }
        }
        
        if(flag)
        {
        	showDeleteDialog(this, selectedCount);
        }
        else
        {
        	Toast.makeText(ActivityAlbum.this, getString(R.string.str_multiple_select_pic_none), Toast.LENGTH_SHORT).show();
        }
    	
    }
    
    private void  showDeleteDialog(Context context ,int i)
	{
		final KasEditorDialog pg = new KasEditorDialog(context);
		
		// The confirm message is formatted with the number of selected items.
		String message = String.format(getResources().getString(R.string.str_dialog_delete_capture), i);
		pg.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
			@Override
			public void onOkClick(View v) {
				// 删除数据
				new DeleteVideoAsyncTask().execute();
				// The delete task starts before the dialog is dismissed; cancel only closes the
				// dialog.
				pg.dismiss();
			}
		});
		pg.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
			@Override
			public void onCancelClick(View v) {
				
			}
		});
		pg.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
		pg.showMessage(message);
		pg.show2();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves browse select mode instead of closing the activity. In GIF mode, or when not
		// selecting, it falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && mode == ACTION.ACTION_ALL && isInSelectMode()) {
			exitSelectMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isInSelectMode() {
		// GIF mode counts as permanently selecting; otherwise the bar being visible (not GONE) is
		// the flag.
		if(mode == ACTION.ACTION_GIF) return true;
		if(mode != ACTION.ACTION_ALL || multipleBar == null || multipleBar.getVisibility() == View.GONE) {
			return false;
		}
		return true;
	}
	
	private void bindSelectButtons() {
		selectAllText = ((TextView)findViewById(R.id.tv_mul_select_all));
		selectAllText.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// 全选处理
       		 	toggleSelectAll();
    		}
    	});
       	
       	((TextView)findViewById(R.id.tv_mul_delete)).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// 多删除处理
       		 	confirmDelete();
    		}
    	});
	}
	
	private void toggleSelectAll() {
		if(gridView == null) {
			// gridview 还没有
			return;
		}
		
		allSelected = !allSelected;
		// 这里有2种情况，如果是gif在选中的时候有个数限制， 如果不是就随便了。
		if(mode == ACTION.ACTION_GIF) {
			// GIF mode is capped at 20 selections; the other mode checks or clears every item.
			selectGifItems();
		} else {
			selectAllItems();
		}
		
		if (allSelected) {
			selectAllText.setText(getString(R.string.str_multiple_deselect_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
		} else {
			selectAllText.setText(getString(R.string.str_multiple_select_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
		}
	}
	
	private void selectAllItems() {
		int count = gridDataAdapter.size();
		for (int i = 0; i < count; i++) {
			// Both the data flag and any visible check mark are updated. Off-screen cells pick up
			// the flag when getView binds them.
			gridDataAdapter.setChecked(i, allSelected);
			albumAdapter.setItemChecked(i, allSelected);
		}
	}
	
	private void selectGifItems() {
		if(this.gifSelection == null) return;
		
		if(!allSelected) {
			// Clearing goes through gifSelection only. Each item's stored index tells which cell
			// to repaint, and the list is emptied afterwards.
			for(GridItemData item:gifSelection) {
				if(item.selected) {
					albumAdapter.setItemChecked(item.index, allSelected);
				}
				item.setSelected(allSelected);
			}
			gifSelection.clear();
			return;
		}
		
		int count = gridDataAdapter.size();
		for (int i = 0; i < count; i++) {
			// Items already held are skipped; contains compares GridItemData by reference.
			if(!gifSelection.contains(gridDataAdapter.getItem2(i))) {
				// 已经满20个了，不能在添加了
				if(gifSelection.size() >= 20) {
					// Selecting adds items in grid order until 20 are held. For example, with 25
					// items and 3 already picked, the first 17 unpicked items are added.
					break;
				} else {
					gridDataAdapter.setChecked(i, allSelected);
					gifSelection.add(gridDataAdapter.getItem2(i));
					albumAdapter.setItemChecked(i, allSelected);
				}
			}
		}
	}
	
	private void exitSelectMode() {
		// Back or the title finishes the activity in GIF mode or when not selecting; otherwise it
		// only leaves select mode.
		if(mode == ACTION.ACTION_GIF || !isInSelectMode()) {
			finish();
		} else {
			multipleBar.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resuming only redraws from the current items; re-reading the disk happens in
	 * onActivityResult or after a delete.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 更新显示
		if(albumAdapter != null) albumAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 13 && resultCode == RESULT_OK) {
			// 这个可能修改或者删除了数据，所以需要刷新一下
			 if (albumAdapter != null) {
				 // A viewer result for request 13 may reflect edits or deletions, so the folder is
				 // re-read and selections are reset.
				 gridDataAdapter.reload();
				 albumAdapter.notifyDataSetChanged();
		     }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	// Nulling the handler here is what the delete task's onPostExecute checks before
    	// reloading.
    	handler = null;
        super.onDestroy();
    }
    
}
