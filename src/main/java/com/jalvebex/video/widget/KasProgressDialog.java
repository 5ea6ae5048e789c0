/*
 * Wraps an Android ProgressDialog with a custom layout holding a title and a progress text. The
 * constructor builds the view and registers a cancel listener that dismisses the dialog and
 * forwards to the caller's callback. show() then swaps the inflated view in, and the setters write
 * into the two TextViews. release() only drops references; it does not dismiss.
 */
package com.jalvebex.video.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.video.R;

public class KasProgressDialog 
{		
	private TextView titleView = null;							// 标题	
	private OnKasProgressCancelListener cancelCallback = null;	// 取消端口
	private ProgressDialog progressDialog = null;				// 进度条
	private TextView progressView = null;						// 进度
	private View contentView = null;
	private Context context;
	
	/**
	 * This runs on a back press or an outside cancel while the dialog is cancelable. The callback
	 * receives the dialog after it has already been dismissed.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() 
	{

		public void onCancel(DialogInterface dialog) 
		{
			if (null != progressDialog)
			{
				progressDialog.dismiss();
			}
			
			if (null != cancelCallback)
			{
				cancelCallback.onCancel2(dialog);
			}		
		}
	};
	
	/**
	 * 创建进度条对话框的构造函数
	 * @param context 上下文
	 * @param callback 取消接口
	 */
	public KasProgressDialog(Context context, OnKasProgressCancelListener callback)
	{
		this.context = context;
		cancelCallback = callback;
		progressDialog = new ProgressDialog(this.context);
		contentView = createContentView();
		progressDialog.setOnCancelListener(cancelListener);
	}
	
	/**
	 * 显示进度条对话框
	 */
	public void show()
	{
		if (null != progressDialog)
		{
			progressDialog.show();
		}
		// The content is set after show(), once ProgressDialog has built its own layout, so the
		// inflated view replaces that layout.
		progressDialog.setContentView(contentView);
	}
	
	/**
	 * 创建进度条对话框视图
	 * @return 进度条对话框
	 */
	private View createContentView()
	{				
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		progressView = (TextView) view.findViewById(R.id.tv_dialog_progress);		
		return view;
	}

	/**
	 * 关闭进度条对话框
	 */
	public void dismiss()
	{
		if (null != progressDialog)
		{
			progressDialog.dismiss();
		}
		// Only the field is cleared; the ProgressDialog still holds the listener registered in the
		// constructor.
		cancelListener = null;	
	}
	
	/**
	 * 设置标题内容
	 * @param title 标题内容
	 */
	public void setTitle(String title)
	{						
		if (null != titleView && null != title)
		{
			titleView.setText(title);
		}
	}
	
	/**
	 * 设置是否可取消
	 * @param cancelable 是否可取消
	 */
	public void setCancelable(boolean cancelable)
	{
		if (null != progressDialog)
		{
			progressDialog.setCancelable(cancelable);
		}
	}

	/**
	 * 设置进度条的值
	 * @param text 进度条的值
	 */
	public void setProgressText(String text)
	{
		if (null != progressView && null != text)
		{
			progressView.setText(text);
		}
	}
	
	/**
	 * 获取进度条的值
	 * @return 进度条的值
	 */
	public void setMessage(String text)
	{
		// The text goes to the progress TextView, not the title.
		setProgressText(text);
	}

	public String getMessage()
	{
		return getProgressText();
	}

	public void destroy()
	{
		release();
	}

	public String getProgressText()
	{
		return null == progressView ? null : progressView.getText().toString();
	}
	
	/**
	 * 通知进度条是否显示出来了
	 * @return true：已经显示出来 / false：未显示出来
	 */
	public boolean isShowing()
	{
		boolean state = false;
		if (null != progressDialog)
			state = progressDialog.isShowing();
		
		return state;
	}
	
	/**
	 * 释放空间
	 */
	public void release()
	{		
		// Nothing is dismissed here, so a dialog that is still showing stays on screen; call
		// dismiss() first.
		cancelCallback = null;
		context = null;
		progressDialog = null;
		titleView = null;
		progressView = null;
		contentView = null;
	}

	public interface OnKasProgressCancelListener
	{
		public void onCancel2(DialogInterface dialog);
	}
}
