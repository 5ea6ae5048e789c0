package com.jalvebex.video.ui;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.PayAuthInfo;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.JalvebexMenu;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared base for category screens; it also receives speech recognizer results, message callbacks
 * and thumbnail display events through the interfaces it implements.
 */
public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener, IMsgCallback, 
HttpThumbnailViewDispRunnable.IDispThumbnail 
{
    private static final String logTag = KasLog.makeTag("Activity_CategoryBase");
    /**
     * Page size for list requests, built once from the text "50" when the class loads and shared
     * by every subclass.
     */
    protected final static int pageSize = KasUtil.toInt("50");
    /**
     * Static, so one value is shared by every instance and a newly created activity starts from
     * whatever an earlier one left here.
     */
    protected static int lastPageIndex = 0;
    protected String categoryId = null;
    protected boolean isLoadingInProgress = false;
    /**
     * Static like lastPageIndex, so it outlives a single activity instance.
     */
    protected static int selectedIndex2 = 0;
    protected Context context = null;
    protected ImageView headerImage = null;
    protected TextView statusText = null;
    protected ProgressBar loadingProgress = null;
    protected boolean hasMoreData = false;
    protected int selectedIndex = 0;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    protected Handler handler = new Handler();
    protected Button leftButton = null;
    protected Button rightButton = null;
    protected Button bottomButton = null;
    protected TextView countText = null;
    protected ArrayList<SubCategory> subCategories = null;
    protected GalleryAdapter galleryAdapter = null;
    protected KasAndroidGallery gallery = null;
    /**
     * Starts at -1, which is outside any valid list index.
     */
    protected int currentSubCategoryIndex = -1;
    protected EfficientAdapter adapter = null;
    protected int counter = 0;
    protected String searchCid = null;
    protected String searchTagFlag = null; 
    protected String keyword = null;
    protected View.OnTouchListener galleryTouchListener = null;
    protected View.OnTouchListener listTouchListener = null;
    protected View.OnTouchListener pageTouchListener = null;
    protected BaseVideoManager videoManager = null;
    /**
     * Starts at -1, which is outside any valid list index.
     */
    protected int pendingPosition = -1;
    protected int currentSubIndex=0;
    protected BaseVideoManager pendingManager = null;
    protected int retryCount = 0;
    protected boolean isPlaying = false;
    protected boolean isLoadingMore = false;
    protected boolean isPaused = false;
    protected KasProgressDialog progressDialog = null;
    protected int payStatus = 0;
    protected PayAuthInfo payAuthInfo = null;
    protected String payToken = null;
    protected ArrayList<TagInfo> tagInfos = null;
    protected String currentTag = null;
    protected SparseArray<String> idToNameMap = new SparseArray<String>();
    protected HashMap<Integer, String> intToStringMap = new HashMap<Integer, String>();
    protected SparseArray<View_AbsBase> viewCache = new SparseArray<View_AbsBase>();
    protected boolean batchReached = false;
    protected boolean inBackground = false;
    protected ListView listView = null;
    protected EditText searchEditText = null;
    protected RecognizerDialog recognizerDialog = null;
    protected KasViewPager viewPager = null;
    protected PopupWindow popupWindow = null;
    protected PopupListAdapter popupAdapter = null;
    protected View_Online onlineView = null;
    protected boolean searchMode = false;
    private KasEditorDialog editorDialog = null;
    protected KasListViewDialog listDialog = null;
    private KasEditorDialog editDialog = null;
    private JalvebexMenu optionsMenu = null;
    private KasEditorDialog inputDialog = null;
    protected HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    protected boolean isSubmitting = false;
    protected KasShare shareHelper = null;
    protected boolean isNetworkReady = false;
    protected boolean isDataDirty = false;
    protected boolean isDestroyed = false;
    protected int selectedItemIndex = -1;
    protected boolean isLocked = false;
    
    /**
     * Static, so it is shared across all instances of this class and its subclasses.
     */
    private static int[] dimensionIds;
    
    protected View emptyView = null;
	protected PullToRefreshListView listView2 = null;
	/**
     * the click listener of list
     */
    public KasAdapterView.OnItemClickListener itemClickListener  =new KasAdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(KasAdapterView<?> parent, View view, int position,
                long id) {
            // Forwards every list click to onItemClick2 with the same arguments.
            onItemClick2( parent, view, position, id);   
        }
    };
    
    /**
     * the click listener of back button
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Closes only this activity and returns to the previous one in the task.
            finish();
        }
    };

    /**
     * the click listener of search button
     */
    protected View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Uses the context field, which must be set before this listener runs.
            Intent intent = new Intent(context, Activity_NewSearch.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Activity_NewSearch", 0);
            // searchCid and searchTagFlag may still be null here, and the extras are sent
            // regardless.
            bundle.putString("com.jalvebex.video.cid", searchCid);
            bundle.putString("com.jalvebex.video.tagflag", searchTagFlag);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
}
