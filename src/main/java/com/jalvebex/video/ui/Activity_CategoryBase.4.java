package com.jalvebex.video.ui;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.PayAuthInfo;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.KasShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Activity_CategoryBase extends FragmentActivity implements RecognizerDialogListener,IMsgCallback, HttpThumbnailViewDispRunnable.IDispThumbnail
{
	private static int[] valueTable;
	private static final String logTag=KasLog.makeTag("Activity_CategoryBase");
	protected static final int pageSize=KasUtil.toInt("50");
	/** 收藏夹对话框中选中的分类位置 */
	protected static int selectedIndex2=0;
	protected Context context=null;
	protected Button leftButton=null;
	protected TextView title=null;
	protected EfficientAdapter adapter=null;
	protected int counter=0;
	protected BaseVideoManager videoManager=null;
	/** 所选中要显示详细信息的节点 */
	protected int pendingPosition=-1;
	protected boolean isPlaying=false;
	/** 用来表示正在处理 */
	protected KasProgressDialog progressDialog=null;
	protected int payStatus=0;
	protected PayAuthInfo payAuthInfo=null;
	protected String payToken=null;
	/** 搜索关键字 */
	protected HashMap<Integer,String> intToStringMap=new HashMap<Integer, String>();
	/** 是否一个reach一个批次. */
	protected boolean batchReached=false;
	/** 是否在后台 */
	protected boolean inBackground=false;
	/** 搜索字符串 */
	protected EditText searchEditText=null;
	protected RecognizerDialog recognizerDialog=null;
    /** 好友列表弹出窗口 */
    protected PopupWindow popupWindow=null;
    /** 弹出菜单 */
    protected PopupListAdapter popupAdapter=null;
    private KasEditorDialog editorDialog=null;
	/** 选择要保存到收藏夹一个分类的对话框 */
	protected KasListViewDialog listDialog=null;
	/** 创建新文件夹输入框 */
	private KasEditorDialog editDialog=null;
    /** 分享 */
    protected KasShare shareHelper=null;
    protected View.OnClickListener backClickListener = new View.OnClickListener() 
	{
	    public void onClick(View v) 
	    {
	    	finish();
	    }
	}; 
	/** 尝试下载, 通过各种条件检查. 
	 * 如果检查通过, 则下载, 返回0. 
	 * 如果检查不通过, 则不下载, 返回-1. */
	protected int tryDownload(final VideoNode childNode)
    {
		int ret = -1;
		boolean sdcardReady = KasConfigManager.getInstance().cacheEnabled;
        // Checks run in this order: cache storage, any network, mobile-network warning, then free
        // space. Only the final branch returns 0. Dialog paths return -1 even if the user later
        // confirms and playback starts.
        if (!sdcardReady){//没有ＳＤ卡
    		new AlertDialog.Builder(context)
    		.setTitle(R.string.str_dialog_warning_title)
    		.setMessage(R.string.str_insert_sdcard)
    		.setPositiveButton(R.string.alert_dialog_ok,
    		new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    		        if (adapter != null)
    		        {
    		    		// After dismissing the alert, the list is redrawn with its item count
    		    		// reset to counter.
    		    		adapter.setItemCount(counter);
    		    		adapter.notifyDataSetChanged();
    		        }
    			}
    		}).show();
        }else if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected)
        {//没有网络
        	new AlertDialog.Builder(context)
    		.setTitle(context.getText(R.string.str_dialog_warning_title))
    		.setMessage(context.getText(R.string.r_e_code_undefined))
    		.setPositiveButton(R.string.str_ok,
    		new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    				if (adapter != null)
    		        {
    		    		adapter.setItemCount(counter);
    		    		adapter.notifyDataSetChanged();
    		        }
    			}
    		}).create().show();
        }
        else if (KasUtil.isMobileWarningEnabled() && !KasConfigManager.getInstance().wifiConnected 
        		&& KasConfigManager.getInstance().mobileConnected)
        {//当前网络状态为3G/2G
        	new AlertDialog.Builder(context).setCancelable(false)
        	.setIcon(R.drawable.alert_dialog_icon)
    		.setTitle(getString(R.string.app_name))
    		.setMessage(getString(R.string.str_open_3G_connection))
    		.setPositiveButton(R.string.str_ok, 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					KasConfigManager.getInstance().enabled=false;
    					playVideo(childNode);
    				}
    			})
    		.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
    			{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						if (adapter!=null)
						{
							adapter.setItemCount(counter);
							adapter.notifyDataSetChanged();
						}
					}
    			})
    		.create().show();
        }
        else if (KasUtil.getFreeSpace(SharedPreference_Manager.getInstance().getCachePath(),(long)(10000000)) <= 0)
        {
        	KasLog.error(logTag,"Error: Memory full!");
			String strAlert = String.format(getString(R.string.STR_STORAGE_NOTIFY),10);
        	new AlertDialog.Builder(context).setCancelable(false)
        	.setIcon(R.drawable.alert_dialog_icon)
    		.setTitle(getString(R.string.app_name))
    		.setMessage(strAlert)
    		.setPositiveButton(R.string.str_ok, 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					playVideo(childNode);
    				}
    			})
    		.setNegativeButton(R.string.str_cancel, 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which) 
    				{
    				}
    			})
    		.create().show();
        }
        else
        {
        	playVideo(childNode);
        	ret = 0;
        }
        return ret;
    }
	private void confirmDownload(final VideoNode childNode)
	{
   		// An index above zero means the video is already in the download list. Any other value
   		// shows the confirmation.
   		int idx=InBoxVideoManager.getInstance().getDownloadIndex(Integer.valueOf(childNode.mVideoID).toString());
   		if (idx>0)
   		{//该视频已经下载缓存
   			Toast.makeText(context, childNode.mstrTitle+" "+getString(R.string.str_double_download_check), Toast.LENGTH_SHORT).show();
   		}
   		else 
   		{
			String strNotify=String.format(getString(R.string.str_download_check),childNode.mstrTitle);
           	if ((childNode.mstrWebUri != null) && (!childNode.mstrWebUri.equals("")))
           	{
           		strNotify+="\n"+getText(R.string.str_url_from)+childNode.mstrWebUri;
           	}
       		new AlertDialog.Builder(context).setTitle(getText(R.string.str_dialog_warning_title))
               	  .setMessage(strNotify)
               	  .setPositiveButton((int)R.string.alert_dialog_ok,
               		new DialogInterface.OnClickListener()
               		{
                   		public void onClick(DialogInterface dialog, int whichButton)
                   		{
                   			videoManager.download(childNode);
                   		}
               		}).setNegativeButton((int)R.string.alert_dialog_cancel,
               			new DialogInterface.OnClickListener()
               			{
			                    public void onClick(DialogInterface dialog, int whichButton)
			                    {
			                    }
               			}).show();
          }
	}
	protected void setScrollState(AbsListView view, int scrollState)
	{
		switch(scrollState)
		{
			// Only a fling sets isPlaying. Idle, touch scrolling and unknown states clear it
			// before the flag is passed to HttpThumbnailView.
			case OnScrollListener.SCROLL_STATE_FLING://惯性滚动
				isPlaying = true;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE://静止状态
				isPlaying = false;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触屏滚动
				isPlaying = false;
				break;
			default:
				isPlaying = false;
				break;
		}
		HttpThumbnailView.SetHttpThumbnailStatus(isPlaying);
	}
	/** 开始支付鉴权, 未登录时先登录 */
	protected void startPayment(int status,int pendingPosition)
	{
		// Position and status are recorded before login or the pay request, so the later
		// onPayAuthResult can use them. Nothing happens if LoginManager returns null.
		this.pendingPosition = pendingPosition;//记下当前选择的节点
		this.payStatus=status;
		LoginManager lglobalm = LoginManager.getInstance();
		if (lglobalm != null)
		{
			if(!lglobalm.isLoggedIn())
			{//用户没有登录
				lglobalm.login(false, 121, context);
			}
			else
			{		
				// for for a Pay-auth call
				showProgress(getResources().getString(R.string.STR_PAY_ENTERING));
				SNSManager.getInstance().getPayUrl(String.valueOf(payStatus));
        	}
		}
	}
	protected void showProgress(String text)
	{
		// The previous dialog is released first, so at most one progress dialog exists.
		if (progressDialog != null)
		{//先把消息框去掉
			progressDialog.release();
			progressDialog = null;
		}
		progressDialog = new KasProgressDialog(context, new KasProgressDialog.OnKasProgressCancelListener()
		{
			@Override
			public void onCancel2(DialogInterface dialog)
			{
			}
		});
		progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
		progressDialog.setProgressText(text);
		progressDialog.show();
	}
	protected void dismissProgressFor(String s)
	{
    	// Closes only when the dialog still shows this exact text, so a newer progress message is
    	// not dismissed by an older result. s must not be null.
    	if ((progressDialog != null) && (progressDialog.isShowing()) && (s.equals(progressDialog.getProgressText())))
    	{
    		progressDialog.dismiss();
    	}
	}
	/** 返回鉴权结果 @param payStatus:0-播放 4328-支付 @param payAuthInfo 链接信息*/
	protected void onPayAuthResult(int payStatus,PayAuthInfo payAuthInfo)
	{
		// 0 means play and 4328 means pay. Any other status, or a null payAuthInfo, only shows the
		// network-busy toast.
		if (payStatus==0 || payStatus==KasUtil.toInt("4328"))
		{
			if (payAuthInfo!=null)
			{
				// Kept in a field because the OK listeners read it at click time. A newer result
				// arriving before the click replaces what they use.
				this.payAuthInfo=payAuthInfo;
				if (this.payAuthInfo.needConfirm)
				{
					// The dialog is created once and reused. Each call replaces its OK action.
					if (editorDialog == null)
					{
						editorDialog = new KasEditorDialog(context);
					}
					if (payStatus==0)
					{
						editorDialog.setOkButton(new KasEditorDialog.OnKasEditorOkClickListener()
						{
							@Override
							public void onOkClick(View V)
							{
								// pendingPosition is the value recorded by the last startPayment
								// call.
								KasUtil.playUri(context,(BaseVideoManager)videoManager,pendingPosition,
										Activity_CategoryBase.this.payAuthInfo.playUri);
								editorDialog.dismiss();
							}
						}, getResources().getText(R.string.popmenu_play).toString());
					}
					else if (payStatus==KasUtil.toInt("4328"))
					{
						editorDialog.setOkButton(new KasEditorDialog.OnKasEditorOkClickListener()
						{
							@Override
							public void onOkClick(View V)
							{
								openPayPage(Activity_CategoryBase.this.payAuthInfo.payUrl);
								editorDialog.dismiss();
							}
						}, getResources().getText(R.string.str_buy).toString());
					}
					else
					{
						Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
						return;
					}
					editorDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
					{
						@Override
						public void onCancelClick(View V)
						{
						}
					});
					editorDialog.setTitle(this.payAuthInfo.title);
					editorDialog.showMessage(this.payAuthInfo.message);
					editorDialog.show2();
				}
				else
				{
					if (payStatus==0)
					{
						KasLog.debug(logTag,"play uri="+payAuthInfo.playUri);
						KasUtil.playUri(context,(BaseVideoManager)videoManager,pendingPosition,payAuthInfo.playUri);
					}
					else if (payStatus==KasUtil.toInt("4328"))
					{
						KasLog.debug(logTag,"pay uri="+payAuthInfo.payUrl);
						openPayPage(payAuthInfo.payUrl);
					}
					else
					{
						Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(context, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
		}
	}
	/** 打开支付页面 */
	private void openPayPage(String payUrl)
	{
		if (payUrl==null)
		{
			KasLog.error(logTag,"pay URL is null!");
		}
		else
		{
			Intent intentPay = new Intent(context, Activity_Pay.class);
			intentPay.putExtra("com.jalvebex.video.payurl", payUrl);
			startActivity(intentPay);
		}
	}
	/** 显示选择对话框 */
	protected void showFolderPicker(Context context,final int favType,final String videoId,
			final ArrayList<Category> categoryList,String title)
	{
		if (listDialog == null)
		{
			listDialog = new KasListViewDialog(context);
			/** 添加复选框点击支持 */
			listDialog.setOnCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener()
			{
				@Override
				public void onCheckBoxClick(DialogInterface dialog,View V, int currentPos, boolean isChecked)
				{
					// Tapping the already selected row clears the selection to -1. Checkbox and
					// row clicks share this toggle.
					if (selectedIndex2==currentPos)
					{//反向操作
						selectedIndex2 = -1;
					}
					else
					{
						selectedIndex2 = currentPos;
					}
					listDialog.setSelection(selectedIndex2);
				}
			});
			/** 添加点击任一项支持 */
			listDialog.setOnItemClickListener(new KasListViewDialog.OnKasItemClickListener()
			{
				@Override
				public void onItemClick3(DialogInterface dialog, View V, int currentPos)
				{
					if (selectedIndex2==currentPos)
					{//反向操作
						selectedIndex2 = -1;
					}
					else
					{
						selectedIndex2 = currentPos;
					}
					listDialog.setSelection(selectedIndex2);
				}
			});
			/** 添加创建新文件夹支持 */
			listDialog.setOnCreateFolderListener(new KasListViewDialog.OnCreateFolderListener()
			{
				@Override
				public void onCreateFolder(View V)
				{
					showCreateFolderDialog(context,categoryList);
				}
			});
			/** 添加取消按钮支持 */
			listDialog.setOnCancelButtonClickListener(new KasListViewDialog.OnCancelButtonClickListener()
			{
				@Override
				public void onClick2(View v)
				{
					listDialog.dismiss();
				}
			});
		}
		/** 添加确定按钮支持 */
		listDialog.setOnOkButtonClickListener(new KasListViewDialog.OnOkButtonClickListener()
		{
			@Override
			public void onClick4(View v)
			{
				if ((videoId!=null) && (categoryList!=null) && (categoryList.size()>0))
				{
					// A stale index past the end of the list falls back to the first folder. A
					// negative index means nothing is chosen, so a warning is shown and the dialog
					// stays open.
					if (selectedIndex2>=categoryList.size())
					{
						selectedIndex2=0;
					}
					if (selectedIndex2>=0)
					{
						// The chosen category's image field is stored in payToken and sent as the
						// folder argument of addFavorite.
						payToken=categoryList.get(selectedIndex2).image;
                        SNSManager.getInstance().addFavorite(favType,videoId,payToken);
					}
					else
					{
						Toast.makeText(Activity_CategoryBase.this.context, getString(R.string.STR_FAVTAG_WARNING), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// With no video or no folders, OK only closes the dialog.
					listDialog.dismiss();
				}
			}
		});
		listDialog.setTitle(title);
		listDialog.setList(categoryList,0);
		//确保选中前一次保存的位置
		if ((categoryList!=null)&&(categoryList.size()>0)&&(selectedIndex2>=categoryList.size()))
		{
			selectedIndex2=0;
		}
		listDialog.setSelection(selectedIndex2);
		listDialog.show();
	}
	protected void dismissFolderPicker()
	{
		if ((listDialog!=null) && (listDialog.isShowing()))
		{
			listDialog.dismiss();
		}
	}
	protected void showCreateFolderDialog(final Context context,final ArrayList<Category> categoryList)
	{
		if(editDialog == null)
		{
			editDialog = new KasEditorDialog(context);
			editDialog.setTitle(getString(R.string.create_collection_folder));
			editDialog.setNewFolderNameLabel(getString(R.string.new_collection_folder_name));
			editDialog.showNewFolderName();
			editDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
			{
				@Override
				public void onOkClick(View V)
				{
					String textString = editDialog.getNewFolderName();
					// Null, empty and whitespace-only names are rejected and the dialog stays
					// open.
					if ((textString==null)||(textString.length()==0)||(textString.trim().length()==0))
					{
						Toast.makeText(context,R.string.empty_new_collection_folder_error, Toast.LENGTH_SHORT).show();
						return;
					}
                    SNSManager.getInstance().createCategory(textString,null);
				}
			});
		}
		// Clears the previous entry each time the dialog is shown.
		editDialog.setNewFolderName(null);
		editDialog.show2();
	}
	protected void dismissCreateFolderDialog()
	{
		if((editDialog!=null)&&(editDialog.isShowing()))
		{
			editDialog.dismiss();
		}
	}
	/** 响应创建收藏夹文件夹的结果 */
	protected void onAddCategoryResult(IMsg msg,int favType,final String videoId)
	{
		// Closes the progress dialog only if it still shows the adding text.
		dismissProgressFor(getString(R.string.STR_ADDING));
	    // Handle Error Code
		int resultcode =msg.getResultCode();
	    if(resultcode == 0) 
	    {
			// On success the create-folder dialog is closed here; its OK handler leaves it open.
			dismissCreateFolderDialog();
			// Launch Fav Tag Chooser	
			if (!inBackground)
			{
				Toast.makeText(context, R.string.STR_ADD_USERCATEGORY_SUCCESS, Toast.LENGTH_SHORT).show();
			}
			Object obj=msg.getData();
			// Message data must be a Category or null. Null skips the database insert.
			Category obCategory=(Category)obj;
			DBManager_UserProfile dBManager_UserProfile =(DBManager_UserProfile)DBManager_UserProfile.getInstance();
			//插入数据库
			if (obCategory!=null)
			{
				dBManager_UserProfile.saveTag(SharedPreference_Manager.getInstance().getUserId(),
						"1",obCategory);
			}
			// Reloaded after the insert so the new folder appears in the picker.
			ArrayList<Category> categoryList=loadUserCategories(null);
			//把刚创建的文件夹设为选中状态
			selectedIndex2 = categoryList.size()-2;
			showFolderPicker(context,favType,videoId, categoryList, getString(R.string.str_add_favorite));
	    }
	    else if (resultcode==4332)
	    {
			if (!inBackground)
			{
				//收藏夹下已有重复分类
				Toast.makeText(context,R.string.STR_DUPLICATE_CATEGORY, Toast.LENGTH_SHORT).show();
			}
	    }
	    else if (resultcode==4330)
	    {
			if (!inBackground)
			{
				Toast.makeText(context,R.string.STR_INVALID_CATEGORY, Toast.LENGTH_SHORT).show();
			}
	    }
	    else
	    {
			if (!inBackground)
			{
				Toast.makeText(context,R.string.STR_ADD_USERCATEGORY_ERROR, Toast.LENGTH_SHORT).show();
			}
	    }
	}
	/** 加载收藏夹分类 */
	protected ArrayList<Category> loadUserCategories(String token)
	{
		DBManager_UserProfile dBManager_UserProfile =(DBManager_UserProfile)DBManager_UserProfile.getInstance();
		return dBManager_UserProfile.getTags((token!=null)?token:SharedPreference_Manager.getInstance().getUserId(),
				"0");
	}
	// Intercept KeyEvent.KEYCODE_MENU
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Repeated MENU events from a held key are swallowed. The first press is still dispatched.
		if (event.getRepeatCount() > 0 
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return true;
		return super.dispatchKeyEvent(event);
	}
	protected void onSearchText(String content)
	{
	}
	/** 获取显示在搜索框的字符串 */
	protected String getSearchKeywords()
	{
		String searchString ="";//用来显示在搜索框中的默认字串
		Set<Map.Entry<Integer,String>> tset = intToStringMap.entrySet();
		Iterator<Map.Entry<Integer,String>>  iterator = tset.iterator();
		// HashMap iteration order is unspecified, so keyword order in the result is not fixed.
		// Null and empty values are skipped. An empty result falls back to the search_expand text.
		while((iterator!=null) && (iterator.hasNext()))
		{
			Map.Entry<Integer,String> i = iterator.next();
			String s = i.getValue();
			if((s!=null) && (s.length()>0))
			{
				if(searchString.length()>0)
				{
					searchString += (" "+s);
				}
				else
				{
					searchString = s;
				}
			}
		}
		if(searchString.equalsIgnoreCase(""))
		{
			searchString = getString(R.string.search_expand);
		}
		return searchString;
	}
	/** 转交分享模块处理消息 */
	protected void forwardShareResult(IMsg msg,int arg1,int arg2,String text1,String text2)
	{
		if (shareHelper != null)
		{
			shareHelper.onShareResult(msg, arg1, arg2, text1, text2);
		}
	}
	protected void forwardShareTarget(IMsg msg,Class<?> target)
	{
		if (shareHelper != null)
		{
			shareHelper.onShareTarget(msg, target);
		}
	}
	protected void forwardShareRequest(IMsg msg,int arg1,int arg2,String text1,String text2)
	{
		if (shareHelper != null)
		{
			shareHelper.onShareRequest(msg, arg1, arg2, text1, text2);
		}
	}
	
	/** 检查计数是否到达一个批次 */
	protected void incrementCounter() 
	{
		// Stops the batch check at Integer.MAX_VALUE so the bump below cannot overflow.
		if (this.counter<Integer.MAX_VALUE)
		{
			// Only a positive multiple of pageSize triggers a batch: the counter is bumped by one
			// and batchReached is set. For example, with pageSize 50, a counter of 50 becomes 51
			// with batchReached true, while 0, 49 or 51 stay unchanged with batchReached false.
			// This method never increments the counter otherwise.
			if ((this.counter%pageSize)==0 && this.counter>0) 
			{  
				this.counter+=1;
				KasLog.debug(logTag,"+++++count:"+this.counter);	
				this.batchReached = true;
			}
			else
			{
				this.batchReached = false;
			}
		}
		else
		{
			this.batchReached = false;
		}
	}
	@Override
	protected void onNewIntent(Intent i) 
	{
		super.onNewIntent(i);
		KasLog.info(logTag,"onNewIntent() <-----");
		//分享
		if (shareHelper != null)
		{
			shareHelper.handleNewIntent();
		}
		KasLog.info(logTag,"onNewIntent() ----->");
	}
    protected void shareContent(String userThumbnail,String userName,String socialMessage,String socialPlace,String socialCommentNumber)
    {
    	KasUtil.share(context, userThumbnail, userName, socialMessage,socialPlace,socialCommentNumber);
    }
    /** 启动语音搜索 */
	protected void startVoiceSearch()
	{
		// The recognizer is built once and reused by later searches.
		if(recognizerDialog==null)
		{
			recognizerDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
			recognizerDialog.setListener(this);
			recognizerDialog.setEngine("sms", null, null);
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		}
		recognizerDialog.show();
	}
	@Override
	public void onEnd(SpeechError error)
	{
	}
	/** 语音识别结果填入搜索框 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
	{
		StringBuilder builder = new StringBuilder();
		for(RecognizerResult recognizerResult : results)
		{
			builder.append(recognizerResult.text);
		}
		// Appends to existing text instead of replacing it, then moves the cursor to the end.
		// searchEditText must already be set.
		searchEditText.append(builder);
		searchEditText.setSelection(searchEditText.length());
	}
	/** 增加点击查看详细信息，包括片名、主演、导演、播音、地区、集数和分类等信息的对话框 */
	protected void showVideoInfo(String intro,String description,String title)
	{
		Dialog videoInfoDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.album_video_info_dialog,null);
		fillVideoInfo(view, intro, description, videoInfoDialog, title);
		videoInfoDialog.show();
	}
	/** 填充视频详细信息 */
	private void fillVideoInfo(View view, String intro, String description, final Dialog videoInfoDialog, String title)
	{
		videoInfoDialog.setContentView(view);
		/*片名、主演、导演、集数、地区、分类*/
		TextView tvIntro=(TextView)view.findViewById(R.id.tv_video_info);
		/*简介*/
		TextView tvDescription=(android.widget.TextView)view.findViewById(R.id.tv_plot_introudction);
		/*标题*/
		TextView tvTitle=(TextView)view.findViewById(R.id.tv_dlg_title);
		/*显示*/
		if (title!=null)
		{
			tvTitle.setText(title);
		}
		if (intro!=null)
		{
			tvIntro.setLineSpacing(5f, 1f);
			tvIntro.setText(formatInfoText(intro,false),TextView.BufferType.SPANNABLE);
		}
		if (description!=null)
		{
			// A description equal to the placeholder introduction string is hidden, the same as a
			// null one.
			if (description.trim().equalsIgnoreCase(getResources().getString(R.string.str_about_introduction)))
			{
				tvDescription.setVisibility(View.GONE);//EMPTY简介
			}
			else 
			{
				tvDescription.setLineSpacing(5f, 1f);
				tvDescription.setText(formatInfoText(description,true),TextView.BufferType.SPANNABLE);
			}
		}
		else 
		{
			tvDescription.setVisibility(View.GONE);//EMPTY简介
		}
		/*关闭*/
		Button btnClose=(Button)view.findViewById(R.id.btn_right);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				videoInfoDialog.dismiss();
			}
		});
	}
	/** 格式化Textview展示片名、主演、导演、集数、地区、分类*/
	private SpannableString formatInfoText(String info,boolean description)
	{
		// Each ':' ends a title-style span and switches to content style. Each newline ends a
		// content span and switches back, except in description mode. For example,
		// "Director:Zhang\nArea:CN" gives title [0,8), content [8,14), title [14,19) and content
		// [19,22). Each delimiter starts the following span.
		if (info!=null)
		{
			char[] chars=info.toCharArray();
			SpannableString span= new SpannableString(info);
			int nStyleId=R.style.style_album_info_title;
			int nStart=0;
			int nEnd=0;
			for (int i=0;i<chars.length;i++)
			{
				if (chars[i]==':')
				{
					nEnd=i;
				    span.setSpan(new TextAppearanceSpan(context, nStyleId), nStart, nEnd,
				    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					nStart=nEnd;
					nStyleId = R.style.style_album_info_content;
				}
				else if (chars[i]=='\n' && !description)
				{
					nEnd=i;
				    span.setSpan(new TextAppearanceSpan(context, nStyleId), nStart, nEnd,
				    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					nStart=nEnd;
					nStyleId = R.style.style_album_info_title;
				}
			}
			// 最后一段到文本末尾
			nEnd=chars.length;
			// The trailing span is added only when text remains after the last delimiter.
			if (nStart<nEnd)
			{
			    span.setSpan(new TextAppearanceSpan(context, nStyleId), nStart, nEnd,
			    		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			return span;
		}
		return null;
	}
	/** 设置标题栏搜索按钮和图标 */
	protected void initTitleBar(String strTitle)
	{
		//设置标题
		title = (TextView)findViewById(R.id.tv_title);
		// Tapping the title closes the activity.
		title.setOnClickListener(backClickListener);
		if (strTitle != null)
		{
			title.setText(strTitle);
		}
		else
		{
			title.setText(R.string.back);
		}
		//显示搜索按钮
		leftButton = (Button)findViewById(R.id.btn_title_right);
		leftButton.setBackgroundResource(R.drawable.btn_search);
		leftButton.setOnClickListener(searchClickListener);
		leftButton.setVisibility(View.VISIBLE);
	}
	/** 初始化好友列表弹出菜单; @param categorys 弹出菜单显示列表项 @param itemlis点击某项后的消息响应者 */
	protected void showPopupList(ArrayList<String> categorys,AdapterView.OnItemClickListener itemlis)
	{
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.friend_popup, null);
		ListView popuplist=(ListView)v.findViewById(R.id.popup_list);
		popupAdapter=new PopupListAdapter(this, categorys);
		popuplist.setAdapter(popupAdapter);
		if (itemlis != null)
		{
			popuplist.setOnItemClickListener(itemlis);
		}
		// Passes an index one past the last item.
		popupAdapter.setCurrentItem(categorys.size());
		
		// 设置弹出窗口大小
		int popup_window_w=context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
		popupWindow=new PopupWindow(v,popup_window_w,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 可以获得焦点
		popupWindow.setFocusable(true);
		// 点击非弹出窗口其他地方，弹出窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
		popupWindow.update();
	}
	/** 初始化好友列表弹出菜单; @param itemlis点击某项后的消息响应者 */
	protected void showPopupMenu(AdapterView.OnItemClickListener itemlis)
	{
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.friend_popup, null);
		ListView popuplist=(ListView)v.findViewById(R.id.popup_list);
		popupAdapter=new PopupListAdapter(this);
		popuplist.setAdapter(popupAdapter);
		if (itemlis != null)
		{
			popuplist.setOnItemClickListener(itemlis);
		}
		
		// 设置弹出窗口大小
		int popup_window_w=context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
		popupWindow=new PopupWindow(v,popup_window_w,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 可以获得焦点
		popupWindow.setFocusable(true);
		// 点击非弹出窗口其他地方，弹出窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
		popupWindow.update();
	}
	/** 切换弹出窗口状态 @param view 弹出时依赖的对象 @param xoff x偏移，正数向右，负数向左 @param yoff y偏移, 负数向上*/
	protected void togglePopup(View view,int xoff,int yoff,ArrayList<String> categoryStrings)
	{
		if(popupWindow!=null)
		{
			// Does nothing until showPopupList or showPopupMenu has created the window.
			// categoryStrings must not be null.
			if(!popupWindow.isShowing())
			{//不显示的时候点
				popupAdapter.setData(categoryStrings);
				popupAdapter.setCurrentItem(categoryStrings.size());
				popupAdapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(view,xoff,yoff); 
			}
			else
			{
				popupWindow.dismiss(); 
			}
		}
	}

}
