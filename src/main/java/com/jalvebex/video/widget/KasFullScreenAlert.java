/*
 * Wraps a themed Android Dialog around an inflated layout with an exit button and a full-screen
 * play button, and relays clicks and dialog cancellation to optional listeners. The constructor
 * builds the dialog and looks up both buttons, so the setters can be called right after it;
 * setting a click listener also makes its button visible. The exit button calls its click listener
 * and then the cancel listener, and dismisses the dialog. The full-screen button only calls its
 * listener and leaves the dialog open.
 */
package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalvebex.video.R;

public class KasFullScreenAlert {
	/*** 全屏播放按钮的点击回调*/
	private OnKasEditorOkClickListener okClickListener = null;
	public static interface OnKasEditorOkClickListener{
		public void onOkClick(View arg0);
	}
	/*** 退出按钮的点击回调*/
	private OnKasEditorCancelClickListener cancelClickListener = null;
	public static interface OnKasEditorCancelClickListener{
		public void onCancelClick(View arg0);
	}
	/*** 取消回调*/
	OnKasEditorCancelListener cancelListener= null;
	public static interface OnKasEditorCancelListener{
		public void onCancel(DialogInterface arg0);
	}
	/*** context*/
	private Context context = null;
	/*** Dialog*/
	private Dialog dialog = null;
	
	/*** 弹出确认框的退出按钮*/
	private Button exitButton = null;
	/*** 弹出确认框的全屏播放按钮*/
	private Button fullScreenButton = null;
	/*** contentView*/
	private View contentView = null;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public KasFullScreenAlert(Context context){
		this.context = context;
		dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);
		// Covers system cancellation such as the back key; cancelListener is read when the event
		// fires, so a listener assigned after construction still applies.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				if(cancelListener != null){
					cancelListener.onCancel(arg0);
				}
			}
		});
		contentView = createView();
		dialog.setContentView(contentView);
	}
	/**
	 * 显示
	 */
	public void show(){
		if(dialog != null){
			dialog.show();
		}
	}
	private View createView(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dlg_full_screen, null);
		initExitButton(view);
		initFullScreenButton(view);
		return view;
	}
	private void initExitButton(View view){
		// findViewById returns null if the layout lacks this id, and the next line would then
		// throw during construction.
		exitButton = (Button) view.findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//回调
				if(cancelClickListener != null){
					cancelClickListener.onCancelClick(v);
				}
				// Dialog.dismiss does not fire OnCancelListener, so the exit button calls the
				// cancel listener itself to report the exit as a cancel.
				if(cancelListener != null){
					cancelListener.onCancel(dialog);
				}
				dismiss();
	
			}
		});
	}
	private void initFullScreenButton(View view){
		fullScreenButton = (Button) view.findViewById(R.id.full_screen);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//回调
				if(okClickListener != null){
					okClickListener.onOkClick(v);
				}
			}
		});
	}
	/***
	 * 设置退出按钮事件
	 * @param listener 退出按钮的点击回调
	 */
	public void setOnCancelClickListener(OnKasEditorCancelClickListener listener){
		//显示退出按钮
		exitButton.setVisibility(View.VISIBLE);
		cancelClickListener = listener;
	}
	/***
	 * 设置全屏播放按钮事件
	 * @param okListener 全屏播放按钮的点击回调
	 */
	public void setOnOkClickListener(OnKasEditorOkClickListener okListener){
		okClickListener = okListener;
		fullScreenButton.setVisibility(View.VISIBLE);
	}
	/***
	 * 返回是否正在显示
	 * @return
	 * true - 正在显示
	 * false - 没有显示
	 */
	public boolean isShowing(){
		boolean isShowing = false;
		if(dialog != null){
			isShowing = dialog.isShowing();
		}
		return isShowing;
	}
	/***
	 * 隐藏该对话框
	 */
	public void dismiss(){
		// The isShowing guard turns repeated calls, or calls on a hidden dialog, into no-ops.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
