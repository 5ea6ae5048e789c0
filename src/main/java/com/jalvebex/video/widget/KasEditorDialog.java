/*
 * Wraps one Dialog around an inflated layout with a title row (text, count label and a closing
 * icon), a name input row, a description input with a character counter, and a left OK and a right
 * cancel button. The click handlers are wired once in createView and read the listener fields at
 * click time, so listeners can be replaced at any point. Most public methods are aliases that
 * forward to a few core setters, show2, dismiss or release. show(title, text, callBack) builds a
 * complete prompt whose OK reads the name input, closes, then reports it. release drops all
 * references, after which isShowing, dismiss, show2 and the getters still run because they check
 * for null.
 */
package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;

/**
 * 功能：创建收藏的对话框
 * 说明：分为标题显示区，填写或输入区，确定按钮和取消按钮
 * 标题提供两个操作,一个是显示(包含图片图标和字符串)
 * 一个是关闭命令
 */
public class KasEditorDialog 
{
	private OnKasEditorCancelClickListener cancelClickListener = null;
	private OnKasEditorOkClickListener okClickListener = null;
	private OnTitleIconClickListener titleIconClickListener = null;
	public interface OnKasEditDlgDissmissListener{
	}
	/**
	 * Left package-private, since KasEditorDialogCancelListener reads it directly; the cancel
	 * button also calls it after the cancel click listener.
	 */
	OnKasEditorCancelListener cancelListener = null;
	private Context context = null;
	private Dialog dialog = null;
	private Button rightButton = null;// 取消
	private Button leftButton = null;
	private EditText newFolderNameEdit = null;// 输入新建文件夹名
	private EditText briefDescriptionEdit = null; // 输入简单描述
	private TextView titleView = null;
	private TextView contentNumView = null;
	private TextView newFolderNameView = null;
	private TextView briefDescriptionView = null;
	private ImageView iconView = null;
	private View contentView = null;

	/**
	 * Builds the whole view tree at once, so every setter can be used before the dialog is shown;
	 * the starting visibility of each row comes from the layout.
	 */
	public KasEditorDialog(Context con) {
		context = con;
		dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		contentView = createView();
		dialog.setContentView(contentView);
	}
	
	/** Dialog with an input row, and with a cancel button when showCancel is set. */
	public KasEditorDialog(Context con, boolean showInput, boolean showCancel) {
		this(con);
		if (showInput) {
			showInput();
		}
		if (showCancel) {
			showCancelButton();
		}
	}

	/** Result of the dialog opened by show(title, text, callBack). */
	public interface EditorCallBack {
		void sendCallBack(String result);

		void cancelCallBack();
	}

	/** Shows title and text; OK hands the input to callBack and closes, cancel tells it too. */
	public void show(String title, String text, final EditorCallBack callBack) {
		setTitle(title);
		setNewFolderName(text);
		setOkClickListener(new OnKasEditorOkClickListener() {
			@Override
			public void onClick(View v) {
				String result = getNewFolderName();
				dismiss();
				if (callBack != null) {
					callBack.sendCallBack(result);
				}
			}
		});
		// Assigned to the field directly, so unlike setCancelClickListener this neither shows the
		// cancel button nor changes the backgrounds; the button still dismisses after calling it.
		cancelClickListener = new OnKasEditorCancelClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.cancelCallBack();
				}
			}
		};
		show2();
	}

	public void show() {
		show2();
	}

	public void show2(){
		if(dialog != null)
			dialog.show();
	}

	public void showDialog(){
		show2();
	}

	/**
	 * Runs the initializers in order, and each stores its views in fields the setters rely on. The
	 * findViewById results are cast without checks, so the layout must contain every id used.
	 */
	private View createView() {
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dlg_create_collection_folder, null);
		initTitleViews(dialogView);
		initNewFolderNameViews(dialogView);
		initBriefDescriptionViews(dialogView);
		initRightButton(dialogView);// 取消
		initLeftButton(dialogView);//确定
		return dialogView;
	}

	private void initTitleViews(View dialogView) {
		titleView = (TextView) dialogView.findViewById(R.id.tv_dlg_title);
		contentNumView = (TextView) dialogView
				.findViewById(R.id.tv_content_num);
		iconView = (ImageView) dialogView.findViewById(R.id.iv_icon);
		// An icon click calls the optional icon listener, then always closes the dialog.
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(titleIconClickListener != null){
					titleIconClickListener.onClick(v);
				}
				dismiss();	
			}
		});
	}

	private void initNewFolderNameViews(View dialogView) {
		newFolderNameView = (TextView) dialogView
				.findViewById(R.id.tv_newfolder_name);
		newFolderNameEdit = (EditText) dialogView
				.findViewById(R.id.ed_text_newfolder_name);
	}

	private void initBriefDescriptionViews(View dialogView) {
		briefDescriptionView = (TextView) dialogView
				.findViewById(R.id.tv_brief_description);
		briefDescriptionEdit = (EditText) dialogView
				.findViewById(R.id.ed_text_brief_description);
	}

	private void initRightButton(View dialogView) {
		rightButton = (Button) dialogView.findViewById(R.id.btn_right);
		// On cancel, the order is the click listener, then the cancel listener with the underlying
		// Dialog, then dismiss, so both callbacks run while the dialog is still showing.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelClickListener != null) {
					cancelClickListener.onClick(v);
				}

				if (cancelListener != null) {
					cancelListener.onCancel(dialog);
				}

				dismiss();
			}
		});
	}

	private void initLeftButton(View dialogView) {
		leftButton = (Button) dialogView.findViewById(R.id.btn_left);
		// Unlike cancel, OK does not close the dialog: the listener must call dismiss itself, as
		// show(title, text, callBack) does.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
			}
		});
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Enabling attaches the 140-character watcher, shows the counter and installs a dismiss
	 * listener that empties the description on every close, replacing any earlier dismiss listener
	 * on the dialog. Disabling detaches the watcher and hides the counter, but leaves that dismiss
	 * listener in place.
	 */
	public void setContentNumEnabled(boolean enabled) {
		if (briefDescriptionEdit != null) {
			if (enabled && textWatcher != null) {
				briefDescriptionEdit.addTextChangedListener(textWatcher);
				if (contentNumView != null) {
					contentNumView.setVisibility(View.VISIBLE);
				}
				DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (contentNumView != null && textWatcher != null
								&& briefDescriptionEdit != null) {
							briefDescriptionEdit.setText("");// 清空
						}
					}
				};
				dialog.setOnDismissListener(onDismissListener);
			} else {
				briefDescriptionEdit.removeTextChangedListener(textWatcher);
				if (contentNumView != null) {
					contentNumView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the cancel button, and when OK is visible too, gives both buttons the paired left and
	 * right backgrounds. setOkClickListener and setOkButton apply the same rule from the other
	 * side, so the pairing holds whichever is called last.
	 */
	public void setCancelClickListener(OnKasEditorCancelClickListener listener) {
		rightButton.setVisibility(View.VISIBLE);
		cancelClickListener = listener;
		if (leftButton.getVisibility() == View.VISIBLE) {
			rightButton.setBackgroundResource(R.drawable.dialog_button_right);
			leftButton.setBackgroundResource(R.drawable.dialog_button_left);
		}
	}

	public void setOnKasEditorCancelClickListener(OnKasEditorCancelClickListener listener) {
		setCancelClickListener(listener);
	}

	public void setOnKasEditorOkClickListener(OnKasEditorOkClickListener listener) {
		setOkClickListener(listener);
	}

	public void setOkClickListener(OnKasEditorOkClickListener listener) {
		okClickListener = listener;
		leftButton.setVisibility(View.VISIBLE);
		if (rightButton.getVisibility() == View.VISIBLE) {
			rightButton.setBackgroundResource(R.drawable.dialog_button_right);
			leftButton.setBackgroundResource(R.drawable.dialog_button_left);
		}
	}

	public void setOkButton(OnKasEditorOkClickListener listener, String okName) {
		okClickListener = listener;
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(okName);
		if (rightButton.getVisibility() == View.VISIBLE) {
			rightButton.setBackgroundResource(R.drawable.dialog_button_right);
			leftButton.setBackgroundResource(R.drawable.dialog_button_left);
		}
	}

	public void setNewFolderNameLabel(String label) {
		if (label != null) {
			newFolderNameView.setVisibility(View.VISIBLE);
			newFolderNameView.setText(label);
		}
	}

	/**
	 * Null clears the input instead of leaving the old text.
	 */
	public void setNewFolderName(String name) {
		if (name != null) {
			newFolderNameEdit.setText(name);
		} else {
			newFolderNameEdit.setText("");
		}
	}

	public void setHint(String hintInfo) {
		setBriefDescriptionHint(hintInfo);
	}

	public void setBriefDescriptionHint(String hintInfo) {
		if (hintInfo != null) {
			briefDescriptionEdit.setHint(hintInfo);
		}
	}

	public void setBriefDescription(String info) {
		if (info != null) {
			briefDescriptionEdit.setText(info);
		} else {
			briefDescriptionEdit.setText("");
		}
	}

	/**
	 * Returns null once the views have been released.
	 */
	public String getNewFolderName() {
		if (newFolderNameEdit != null) {
			return newFolderNameEdit.getEditableText().toString();
		} else {
			return null;
		}
	}

	public String getBriefDescription() {
		if (briefDescriptionEdit != null) {
			return briefDescriptionEdit.getEditableText().toString();
		} else {
			return null;
		}
	}

	public void setIcon(int resId) {
		setIconResource(resId);
	}

	public void setIconResource(int resId) {
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(resId);
	}

	public void hideIcon() {
		iconView.setVisibility(View.GONE);
	}

	public void setMessage(String msg) {
		showMessage(msg);
	}

	/**
	 * Switches the body to message mode: the message view is shown and the whole edit area is
	 * hidden. A null message keeps the previous text.
	 */
	public void showMessage(String msg) {
		TextView msgTextView = (TextView) contentView
				.findViewById(R.id.tv_msg_dlg);
		msgTextView.setVisibility(View.VISIBLE);
		ViewGroup editArea = (ViewGroup) contentView
				.findViewById(R.id.ll_edit_area);
		editArea.setVisibility(View.GONE);
		if (msg != null) {
			msgTextView.setText(msg);
		}
	}

	/**
	 * Hides the name row's layout and the description label; the description's own layout keeps
	 * its visibility.
	 */
	public void hideBriefDescription() {
		ViewGroup newFolderNameLayout = (ViewGroup) contentView
				.findViewById(R.id.ll_newfolder_name);
		newFolderNameLayout.setVisibility(View.GONE);
		briefDescriptionView.setVisibility(View.GONE);
	}

	/**
	 * Shows the name row and hides the description layout, so the two rows act as alternatives.
	 * showContent brings the description back without hiding the name row.
	 */
	public void showNewFolderName() {
		ViewGroup newFolderNameLayout = (ViewGroup) contentView
				.findViewById(R.id.ll_newfolder_name);
		newFolderNameLayout.setVisibility(View.VISIBLE);
		View briefDescriptionLayout = contentView
				.findViewById(R.id.ll_brief_description);
		briefDescriptionLayout.setVisibility(View.GONE);
	}

	public void setOnOkClickListener(OnKasEditorOkClickListener listener) {
		setOkClickListener(listener);
	}

	public void setOnCancelClickListener(OnKasEditorCancelClickListener listener) {
		setCancelClickListener(listener);
	}

	public void setOnCancelListener(OnKasEditorCancelListener listener) {
		cancelListener = listener;
	}

	public void showCancelButton() {
		rightButton.setVisibility(View.VISIBLE);
	}

	public void enableCancelButton() {
		showCancelButton();
	}

	public void showOkButton() {
		leftButton.setVisibility(View.VISIBLE);
	}

	public void enableOkButton() {
		showOkButton();
	}

	public void setDialogTitle(String title) {
		setTitle(title);
	}

	public void setDialogMessage(String msg) {
		showMessage(msg);
	}

	public void setMessageText(String msg) {
		showMessage(msg);
	}

	/** The input row is the folder-name row. */
	public void showInput() {
		showNewFolderName();
	}

	public void enableInput() {
		showNewFolderName();
	}

	/**
	 * False hides the name row without touching the description row.
	 */
	public void setShowInput(boolean show) {
		if (show) {
			showNewFolderName();
		} else {
			contentView.findViewById(R.id.ll_newfolder_name).setVisibility(View.GONE);
		}
	}

	public void setInputHint(String hint) {
		if (hint != null) {
			newFolderNameEdit.setHint(hint);
		}
	}

	public void setInputText(String text) {
		setNewFolderName(text);
	}

	public String getInputText() {
		return getNewFolderName();
	}

	public void setText(String text) {
		setNewFolderName(text);
	}

	public String getText() {
		return getNewFolderName();
	}

	/** The content row is the brief description. */
	public void showContent() {
		contentView.findViewById(R.id.ll_brief_description).setVisibility(View.VISIBLE);
		briefDescriptionView.setVisibility(View.VISIBLE);
	}

	public void setContentText(String text) {
		setBriefDescription(text);
	}

	public String getContentText() {
		return getBriefDescription();
	}

	public boolean isDialogShowing() {
		return isShowing();
	}

	public void dismissDialog() {
		dismiss();
	}

	public void close() {
		dismiss();
	}

	public void closeDialog() {
		dismiss();
	}

	public void releaseDialog() {
		release();
	}

	public void destroy() {
		release();
	}

	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses first, then clears every listener and view reference, the watcher included.
	 * Nothing rebuilds them afterwards, so another dialog needs a new instance.
	 */
	public void release() {
		dismiss();
		cancelClickListener = null;
		okClickListener = null;
		titleIconClickListener = null;
		context = null;
		rightButton = null;
		leftButton = null;
		newFolderNameEdit = null;
		briefDescriptionEdit = null;
		dialog = null;
		titleView = null;
		contentNumView = null;
		newFolderNameView = null;
		briefDescriptionView = null;
		iconView = null;
		contentView = null;
		cancelListener = null;
		textWatcher = null;
	}

	/** Screens implement one of the two names; the dialog calls onClick. */
	public interface OnKasEditorCancelClickListener {
		/**
		 * The two defaults call each other, so an implementation has to override at least one of
		 * them, or a click recurses until the stack overflows.
		 */
		default void onClick(View v) {
			onCancelClick(v);
		}

		default void onCancelClick(View v) {
			onClick(v);
		}
	}

	/** Screens implement one of the two names; the dialog calls onClick. */
	public interface OnKasEditorOkClickListener {
		/**
		 * Same pairing as the cancel listener: at least one of onClick and onOkClick must be
		 * overridden.
		 */
		default void onClick(View v) {
			onOkClick(v);
		}

		default void onOkClick(View v) {
			onClick(v);
		}
	}

	public interface OnKasEditorCancelListener {
		void onCancel(DialogInterface dialog);
	}

	public interface OnTitleIconClickListener {
		void onClick(View v);
	}

	/**
	 * Limits the description to maxLength characters and keeps the counter at the remaining count.
	 * As a field initializer it exists before the constructor body runs, so setContentNumEnabled
	 * can attach it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		/**
		 * 内容改变前的文本
		 */
		private CharSequence text;

		/**
		 * 光标位置
		 */
		private int selectionStart;

		/**
		 * 光标位置
		 */
		private int selectionEnd;

		/**
		 * 最大字数
		 */
		private int maxLength = 140;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the text seen before the edit, whose length afterTextChanged checks.
			text = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = briefDescriptionEdit.getSelectionStart();
			selectionEnd = briefDescriptionEdit.getSelectionEnd();
			if (text.length() > maxLength) {
				String message = String.format(KasConfigManager.application
						.getString(R.string.STR_MAX_INPUT), maxLength);// 当文本输入受限时，加提示文本
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// 超出长度时修剪多余的文本
				if (selectionStart < maxLength && selectionEnd <= maxLength) {
					// When the cursor is inside the limit, this removes the character just before
					// it plus any selection; for example, a cursor at 50 deletes 49 to 50.
					s.delete(selectionStart - 1, selectionEnd);
				} else {
					// When the cursor is past the limit, this cuts from position 140 up to the
					// cursor; a cursor at 141 removes the one extra character.
					s.delete(maxLength, selectionEnd);
				}
				// Writes the trimmed text back while keeping the cursor where possible.
				briefDescriptionEdit.setTextKeepState(s);

			} else {
				// The counter shows the characters left: with 100 characters it reads 140 - 100 =
				// 40.
				int resNum = maxLength - text.length();
				contentNumView.setText(String.valueOf(resNum));
			}
		}
	};
}
