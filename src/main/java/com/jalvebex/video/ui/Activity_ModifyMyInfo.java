/*
 * Lets the signed-in user edit nickname, signature, gender, birthday and head icon, then submit
 * the changes. onCreate snapshots the current values from UserManager into myInfo and fills the
 * views from it. The save button, the title text and the Back key each validate the nickname and
 * call needSave to compare against that snapshot; saveMyInfo then builds editedInfo and sends it
 * through LoginManager.reConfig. The reply arrives later in onMsg2, which only gets messages
 * between onResume and onPause. A new head icon comes back through a chain of onActivityResult
 * calls that ends with a cropped bitmap written to disk.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HeadIconSelectionDialog;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasDatePickerFragment;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 修改我信息接口
 */
public class Activity_ModifyMyInfo extends FragmentActivity implements IMsgCallback,HttpThumbnailViewDispRunnable.IDispThumbnail{
	private TextView tvBirthDate=null,tvGenderMale=null,tvGenderFemale=null;
	private EditText editNickname=null,editSignature=null,editLocation=null,editSchool=null,editProfession=null;
	private HttpThumbnailView headIconView = null;
	private Handler handler=new Handler();
	private HeadIconSelectionDialog headIconDialog=null;
	/**
	 * Snapshot of the values at load time; needSave uses it as the baseline, so it is never
	 * updated by edits on this page.
	 */
	private UserManager.UserInfo myInfo=null;
	/**
	 * Created lazily on the first save and reused if the user saves again after a server error.
	 */
	private UserManager.UserInfo editedInfo=null;
	/**
	 * Becomes true only after a cropped bitmap is saved; it makes needSave report a change and is
	 * returned to the caller in the result extra.
	 */
	private boolean headIconChanged=false;
	private KasProgressDialog progressDialog=null;//进度条
	private boolean nicknameChanged=false;//昵称是否改变
	private Context context;
	/**
	 * Set in onResume and onPause; toasts check it so none are shown while the page is not in the
	 * foreground.
	 */
	private boolean paused=false;//是否已暂停
	/**
	 * Id returned by registerCallback in onResume, needed to unregister in onPause.
	 */
	private String msgCallbackId=null;//消息ID
	/**
	 * Birthday currently chosen; starts as myInfo.birthday, is replaced by the date picker, and is
	 * both compared in needSave and sent in saveMyInfo.
	 */
	private String birthday;//生日
	private KasEditorDialog editorDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_myinfo);
		context = this;
		// loadUserInfo must come first, because initViews skips all view setup when myInfo is
		// still null.
		loadUserInfo();
		initTitle();
		initViews();
		initSaveButton();

	}
	
	/**
	 * 获取当前用户信息
	 */
	private void loadUserInfo(){
		UserManager user=LoginManager.getInstance().getUserManager();
		if(user!=null){
			// UserInfo is an inner class, so it has to be created through a UserManager instance.
			if(myInfo==null)	myInfo=user.new UserInfo();
			//获取昵称
			myInfo.nickname=user.getNickname();
			//获取个性签名
			myInfo.signature=user.getSignature();
			//获取生日
			myInfo.birthday=user.getBirthday();
			//获取性别
			if(user.getGender()!=null)
				myInfo.gender=user.getGender();
			else
				myInfo.gender="m";
			// Freshly loaded values match the server, so any earlier icon change no longer counts.
			headIconChanged=false;
		}
	}
	
	/**
	 * 处理标题栏响应
	 */
	private void initTitle(){
		//顶部导航栏
		View page_title = findViewById(R.id.page_title);
		// Tapping the title text works like Back: it validates the nickname, and if needSave finds
		// changes it asks for confirmation, where OK saves and Cancel discards the edits and
		// closes the page.
		page_title.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				//性别
				String sex="m";
				if(tvGenderFemale!=null && tvGenderFemale.isSelected())
					sex="f";
				String strNick=null;
				if(editNickname!=null)
					strNick=editNickname.getText().toString();
				// Checks run in order: "   " trims to length 0 and gets the empty-nickname toast;
				// a 31-character name gets the too-long toast. In both cases nothing is saved and
				// the page stays open.
				if(strNick==null || strNick.trim().length()==0){
					if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_NULL, Toast.LENGTH_SHORT).show();
				} else if(strNick.trim().length()>30){
					if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_TOLONG, Toast.LENGTH_SHORT).show();
				} else if(!KasUtil.isValidNickname(strNick)){
					if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_ERROR, Toast.LENGTH_SHORT).show();
				} else {
					String strIntro=null;
					if(editSignature!=null)	strIntro=editSignature.getText().toString();
					if(needSave(sex, strNick, strIntro)){
						String strMsg=getString(R.string.STR_EDIT_CHECK);
						if(editorDialog == null){
							editorDialog = new KasEditorDialog(Activity_ModifyMyInfo.this);
						}
						// The anonymous listeners can capture only final locals, so the validated
						// values are copied here.
						final String fsex = sex;
						final String fstrNick = strNick;
						final String fstrIntro = strIntro;
						editorDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
							
							@Override
							public void onOkClick(View v) {
								editorDialog.dismiss();
								saveMyInfo(fsex, fstrNick, fstrIntro);
							}
						});
						editorDialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
							
							@Override
							public void onCancelClick(View v) {
								setResultCode(RESULT_CANCELED);
								finish();
							}
						});
						editorDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
						editorDialog.setMessage(strMsg);
						editorDialog.show();
					}else{
						setResultCode(RESULT_CANCELED);
						finish();
					}
				}
			}});
		TextView tvTitle=(TextView)page_title.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.STR_MYINFO_EDIT);
	}
	
	/**
	 * 界面初始化
	 */
	private void initViews(){
		if(myInfo!=null){
			initHeadIcon();
			initNickname();
			initSignature();
			initGender();
			initBirthday();
			initLocation();
			initSchool();
			initProfession();
		}
	}
	
	/**
	 * 显示头像
	 */
	private void initHeadIcon(){
		headIconView = (HttpThumbnailView)findViewById(R.id.thumbnailview_headicon);
		// The icon is made a square filling the width minus 34dp; for example 1080 px screen minus
		// 102 px at density 3 gives 978 x 978.
		int nScreenWidth=VideoBox.getScreenWidth();
		int widthPadding=(int)KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34.0f, this);//左右边距之和
		int nWidth=nScreenWidth-widthPadding;
		if(nWidth>0){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(0, 0);
			params.height=nWidth;
			params.width=nWidth;
			headIconView.setLayoutParams(params);
		}
		String strHeadIcon=null;
		UserManager user=LoginManager.getInstance().getUserManager();
		// Without a user manager the icon URL kept in shared preferences is shown instead.
		if(user==null)
			strHeadIcon=SharedPreference_Manager.getInstance().getHeadIconUrl();
		else
			strHeadIcon=user.getHeadIconUrl();
		String picFileName = KasUtil.getPicFileName(strHeadIcon);
		headIconView.loadView(strHeadIcon,this,picFileName,null,null,R.drawable.myinfo_headicon_bg);
		View.OnClickListener listener=new View.OnClickListener(){
			@Override
			public void onClick(View v){		
				 // Changing the icon needs the cache to be enabled; otherwise the user is told to
				 // insert an SD card.
				 if(KasConfigManager.getInstance().cacheEnabled){
					showHeadIconDialog(context);
				 }else{
					 Toast.makeText(Activity_ModifyMyInfo.this, Activity_ModifyMyInfo.this.getResources().getString(R.string.str_insert_sdcard), Toast.LENGTH_SHORT).show();
				 }				
			}};
		headIconView.setOnClickListener(listener);
		findViewById(R.id.tv_modify_headicon).setOnClickListener(listener);
	}
	
	/**
	 * 修改头像
	 */
	private void showHeadIconDialog(Context context) {
		// Created once and reused, so the capture URI it holds is still there when the camera
		// result comes back.
		if(headIconDialog==null)
			headIconDialog=new HeadIconSelectionDialog();
		//显示修改头像对话框
		headIconDialog.show(this.context);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bLogin=false;
		// Request 122 is handled before the general resultCode check: -1 is RESULT_OK, and any
		// other result leaves the page open without a toast.
		if(requestCode==122){
			if(resultCode==-1){
				bLogin=true;
			}
			if(bLogin){
				//登录成功
				setResultCode(RESULT_OK);
				finish();
			}
		} else if(resultCode==RESULT_OK){
			switch(requestCode){
			// 3002 and 3004 both start a crop, from the capture URI and from the returned data URI
			// respectively; 3003 receives the crop result and applies it.
			case 3002:
				//裁剪拍照的图片
				if(headIconDialog!=null)	headIconDialog.startCrop(context, headIconDialog.getCaptureUri());
				break;
			case 3003:
				//截图
				if(headIconDialog!=null&&data!=null){
					Uri uri=data.getParcelableExtra("crop_image_uri");
					Bitmap bitmap=headIconDialog.getCroppedBitmap(context, uri);
					if(bitmap!=null){
						// Written to HEADICON_PATH because saveMyInfo later opens that file to
						// upload it; the flag is set only when a bitmap was actually decoded.
						KasUtil.saveBitmap(bitmap, KasGlobalDef.HEADICON_PATH);
						BitmapDrawable drawable=new BitmapDrawable(bitmap);
						headIconView.setImageDrawable(drawable);
						headIconChanged=true;
					}
				}
				break;
			case 3004:
				//使用SD卡里面的照片
				if(headIconDialog!=null&&data!=null){
					Uri uri=data.getData();
					if(uri!=null)
						headIconDialog.startCrop(context, uri);
				}
				break;
			}
		}
	}
	
	/**
	 * 处理昵称
	 */
	private void initNickname(){
		editNickname=(EditText)findViewById(R.id.edit_nickname);
		if(myInfo.nickname!=null)	editNickname.setText(myInfo.nickname);
		else	editNickname.setText("");
	}
	
	/**
	 * 说两句
	 */
	private void initSignature(){
		editSignature=(EditText)findViewById(R.id.edit_signature);
		if(myInfo.signature!=null)	editSignature.setText(myInfo.signature);
		else	editSignature.setText("");
	}
	
	/**
	 * 选择性别
	 */
	private void initGender(){
		tvGenderFemale=(TextView)findViewById(R.id.gender_female);
		tvGenderMale=(TextView)findViewById(R.id.gender_male);
		// Only "f", in any case, selects female; null or any other value shows male, matching the
		// "m" default from loadUserInfo.
		if(myInfo.gender!=null && myInfo.gender.equalsIgnoreCase("f")){
			tvGenderFemale.setSelected(true);
			tvGenderMale.setSelected(false);
		}else{
			tvGenderFemale.setSelected(false);
			tvGenderMale.setSelected(true);
		}
		tvGenderMale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The pair acts as a radio group: each click leaves exactly one selected, and the
				// save paths read the female view's selected state.
				tvGenderMale.setSelected(true);
				tvGenderFemale.setSelected(false);
			}});
		tvGenderFemale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tvGenderMale.setSelected(false);
				tvGenderFemale.setSelected(true);
			}});
	}
	
	/**
	 * 生日
	 */
	private void initBirthday(){
		tvBirthDate=(TextView)findViewById(R.id.tv_birth_date);
		birthday=myInfo.birthday;
		// The default date is shown only as text; birthday stays null until the picker changes it,
		// so needSave sees no change for an untouched default.
		if(birthday==null)
			tvBirthDate.setText("1990-01-01");
		else
			tvBirthDate.setText(birthday);
		View v=findViewById(R.id.rl_birth);
		View.OnClickListener listener=new View.OnClickListener(){
			@Override
			public void onClick(View v){	
				if(birthday == null){
					showDatePicker(v, "1990-01-01");
				}else{
				showDatePicker(v,birthday);
				}
			}};
		v.setOnClickListener(listener);
	}
	
	/**
	 * 选择日期对话框 
	 */
	private void showDatePicker(View v,String date){
		KasDatePickerFragment picker= new KasDatePickerFragment();
		picker.setDate(date);
		picker.setDateChangedListener(new KasDatePickerFragment.DateChangedListener(){
			@Override
			public void onDateChanged(String months) {
				// The picked date overwrites birthday, which needSave then compares with
				// myInfo.birthday.
				birthday = months;
				tvBirthDate.setText(birthday);
			}});
		
		picker.show(getSupportFragmentManager(), "datePicker");
	}
	
	/**
	 * 所在地
	 */
	private void initLocation(){
		View v=findViewById(R.id.rl_modify_location);
		// The three rows reuse one layout with the same child ids, so each lookup is scoped to its
		// own row view.
		editLocation=(EditText)v.findViewById(R.id.edit_text);
		TextView tv=(TextView)v.findViewById(R.id.tv_text);
		tv.setText(R.string.str_location);
	}
	
	/**
	 * 所在学校
	 */
	private void initSchool(){
		View v=findViewById(R.id.rl_modify_school);
		editSchool=(EditText)v.findViewById(R.id.edit_text);
		TextView tv=(TextView)v.findViewById(R.id.tv_text);
		tv.setText(R.string.str_school);
	}
	
	/**
	 * 所学专业
	 */
	private void initProfession(){
		View v=findViewById(R.id.rl_modify_profession);
		editProfession=(EditText)v.findViewById(R.id.edit_text);
		TextView tv=(TextView)v.findViewById(R.id.tv_text);
		tv.setText(R.string.str_profession);
	}
	
	/**
	 * 保存修改的我的信息
	 */
	private void initSaveButton(){
		//保存按钮
		Button btnSave=(Button) findViewById(R.id.btn_title_right);
		btnSave.setBackgroundResource(R.drawable.btn_check);
		btnSave.setVisibility(View.VISIBLE);
		// Same validation as the title and Back paths, but when something changed it saves at
		// once, with no confirmation dialog.
		btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				//性别
				String sex="m";
				if(tvGenderFemale!=null && tvGenderFemale.isSelected())
					sex="f";
				String strNick=null;
				if(editNickname!=null)
					strNick=editNickname.getText().toString();
				if(strNick==null || strNick.trim().length()==0){
					if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_NULL, Toast.LENGTH_SHORT).show();
				} else if(strNick.trim().length()>30){
					if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_TOLONG, Toast.LENGTH_SHORT).show();
				} else if(!KasUtil.isValidNickname(strNick)){
					if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_ERROR, Toast.LENGTH_SHORT).show();
				} else {
					String strIntro=null;
					if(editSignature!=null)	strIntro=editSignature.getText().toString();
					if(needSave(sex, strNick, strIntro)){
						saveMyInfo(sex, strNick, strIntro);
					}else{
						setResultCode(RESULT_CANCELED);
						finish();
					}
				}
			}});
	}
	
	/**
	 * 保存修改的我的信息
	 */
	private void saveMyInfo(String sex,String strNick,String strIntro){
		//发起请求
		LoginManager user=LoginManager.getInstance();
		UserManager userManager=user.getUserManager();
		if(userManager!=null && editedInfo==null)
			editedInfo=userManager.new UserInfo();
		//昵称
		editedInfo.nickname=strNick;
		//头像名
		editedInfo.headIconName="headicon.jpg";
		//头像地址
		editedInfo.headIconPath=KasGlobalDef.HEADICON_PATH;
		if(headIconChanged){
			//修改过头像
			File f=new File(KasGlobalDef.HEADICON_PATH);
			if(f!=null && f.exists()){
				FileInputStream pics=null;
				try {
					pics = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the file cannot be opened the stream stays null and the request goes
					// ahead without a new image.
					pics=null;
				}
				editedInfo.headIconStream=pics;
			}
		} else
			editedInfo.headIconStream=null;
		//性别
		editedInfo.gender=sex;
		//个人简介
		if(strIntro!=null){
			// A null signature leaves editedInfo.signature as it was, while an all-blank one
			// becomes the single-space marker.
			if(strIntro.trim().length()==0)
				editedInfo.signature=" ";//" "代表需要修改个人简介为空
			else
				editedInfo.signature=strIntro;
		}
		// 生日
		if (birthday != null) {
			if (birthday.trim().length() == 0) {
				editedInfo.birthday = " ";// " "代表需要修改生日为空
			} else {
				editedInfo.birthday = birthday;
			}
		}
		// The request runs asynchronously and its result comes back as TYPE_RECONFIG in onMsg2;
		// the progress text set next is what dismissProgress later matches.
		LoginManager.getInstance().reConfig(editedInfo, SNSManager.getInstance().getToken(), 0);
		showProgress(context.getString(R.string.info_edit_myinfo));
	}
	
	/**
	 * 判断是否需要保存修改用户信息
	 * true表示需要保存
	 */
	private boolean needSave(String userGender,String userNick,String userIntro){
		// A changed icon is enough on its own; otherwise the nickname is checked first, then
		// signature, gender and birthday.
		if(headIconChanged)	return true;
		if(myInfo!=null){
			//昵称
			if(isDifferent(userNick, myInfo.nickname)){
				nicknameChanged=true;
				return true;
			}
			//个性签名，性别，生日
			if(isDifferent(userIntro, myInfo.signature)
				||isDifferent(userGender, myInfo.gender)
				||isDifferent(birthday, myInfo.birthday)
				)
				return true;
		}
		return false;
	}
	
	/**
	 * 比较两个字符串是否不同
	 */
	private boolean isDifferent(String str1,String str2){
		boolean bNotSame=false;
		// Null-safe comparison: null vs null counts as the same, null vs "a" as different, and "a"
		// vs "a" as the same.
		if((str1==null&&str2!=null)
				||(str1!=null&&str2==null))
			bNotSame=true;
		else if(str1!=null&&str2!=null)
			bNotSame=!str1.equals(str2);
		return bNotSame;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused=false;

		// Registered on every resume and removed on every pause, so replies arriving while paused
		// are not delivered to this page.
		msgCallbackId=MsgManager.getInstance().registerCallback(this);
		kasAnalyse.logSimpleEvent("VIEW_ModifyMyInfo");
	}
	
	@Override
	protected void onPause() {
		MsgManager.getInstance().unregisterCallback(msgCallbackId);
		paused=true;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		myInfo=null;
		editedInfo=null;
		// Clearing the handler stops display from posting thumbnail work after the page is
		// destroyed.
		handler=null;
		if(headIconDialog!=null){
			headIconDialog.dismiss();
			headIconDialog=null;
		}
		if(progressDialog!=null){
			progressDialog.release();
			progressDialog=null;
		}
		if(editorDialog!=null){
			editorDialog.release();
			editorDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onMsg2(IMsg msg) {
		switch(msg.getType()){
		case TYPE_RECONFIG:{
			// The same string passed to showProgress is used here, so the progress dialog is
			// dismissed only if it is still showing that message.
			String strSucceed=getString(R.string.info_edit_myinfo);
			dismissProgress(strSucceed);
			int errorCode=msg.getCode();
			// Code 0 closes the page with RESULT_OK; every other code only shows a toast and keeps
			// the page open for another try.
			if(errorCode==0){
				//成功
				setResultCode(RESULT_OK);
				finish();
			} else if(errorCode==1113){
				//重复的昵称
				if(!paused)	Toast.makeText(this, getString(R.string.STR_DUPLICATE_NICKNAME), Toast.LENGTH_SHORT).show();
			} else if(errorCode==1108){
				//不合法的昵称
				if(!paused)	Toast.makeText(this, getString(R.string.STR_UNAVAILABLE_NICKNAME), Toast.LENGTH_SHORT).show();
			} else {
				//其他错误
				if(!paused)	Toast.makeText(this, getString(R.string.STR_MYINFO_EDITFAIL), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 显示进度显示条
	 * @param msg 消息
	 */
	private void showProgress(String msg){
		// Any earlier dialog is released first, so only one progress dialog exists at a time.
		if(progressDialog!=null){
			progressDialog.release();
			progressDialog=null;
		}
		// The cancel listener does nothing, so cancelling the dialog does not stop the request
		// already sent.
		progressDialog=new KasProgressDialog(context, new KasProgressDialog.OnKasProgressCancelListener(){
	        @Override
	        public void onCancel2(DialogInterface dialog)
	        {
	        }
	    });
		progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	/**
	 * 取消进度显示条
	 * @param msg 消息
	 */
	private void dismissProgress(String msg){
		//消失Dialog
		if(progressDialog!=null && progressDialog.isShowing()){
			String strMessage=progressDialog.getMessage();
			if(msg.equals(strMessage))
				progressDialog.dismiss();
		}
	}
	
	@Override
	public void display(HttpThumbnailView http) {
		// Reads the field once so the null check and the post use the same reference even if
		// onDestroy clears it in between.
		Handler h=handler;
		if(h!=null){
			HttpThumbnailViewDispRunnable runnable=new HttpThumbnailViewDispRunnable(http);
			h.post(runnable);
		}
		
	}
	
	/**
	 * 设置返回结果，成功时附带头像是否修改
	 */
	private void setResultCode(int result){
		// Only a successful result carries the extra telling the caller whether the head icon
		// changed; a cancel carries no data.
		if(result==RESULT_OK){
			Intent intent=new Intent();
			intent.putExtra("com.jalvebex.video.headiconchanged",headIconChanged);
			setResult(RESULT_OK, intent);
		}else
			setResult(RESULT_CANCELED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, an invalid nickname consumes the key and keeps the page open, changes open the
		// confirmation dialog, and with no changes the key goes to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//性别
			String sex="m";
			if(tvGenderFemale!=null && tvGenderFemale.isSelected())
				sex="f";
			String strNick=null;
			if(editNickname!=null)
				strNick=editNickname.getText().toString();
			if(strNick==null || strNick.trim().length()==0){
				if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_NULL, Toast.LENGTH_SHORT).show();
				return true;
			} else if(strNick.trim().length()>30){
				if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_TOLONG, Toast.LENGTH_SHORT).show();
				return true;
			} else if(!KasUtil.isValidNickname(strNick)){
				if(!paused)	Toast.makeText(context, R.string.STR_NICKNAME_ERROR, Toast.LENGTH_SHORT).show();
				return true;
			}
			String strIntro=null;
			if(editSignature!=null)
				strIntro=editSignature.getText().toString();
			if(needSave(sex, strNick, strIntro)){
				String strMsg=getString(R.string.STR_EDIT_CHECK);
				if(editorDialog == null){
					editorDialog = new KasEditorDialog(Activity_ModifyMyInfo.this);
				}
				final String fsex = sex;
				final String fstrNick = strNick;
				final String fstrIntro = strIntro;
				editorDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
					
					@Override
					public void onOkClick(View v) {
						editorDialog.dismiss();
						saveMyInfo(fsex, fstrNick, fstrIntro);
					}
				});
				editorDialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
					
					@Override
					public void onCancelClick(View v) {
						setResultCode(RESULT_CANCELED);
						finish();
					}
				});
				editorDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
				editorDialog.setMessage(strMsg);
				editorDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics are attached on start and the session is restarted on stop, so each visible
		// period is tracked on its own.
		kasAnalyse.attach(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		kasAnalyse.restartSession(this);
	}
}
