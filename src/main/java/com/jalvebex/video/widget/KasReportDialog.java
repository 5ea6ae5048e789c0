/*
 * Shows a modal dialog for reporting a user: the user picks a reason from a spinner, may add a
 * description, and submits. The constructor builds the views once. show3 resets the form, stores
 * the target user id and registers this object with MsgManager for results. Submitting shows a
 * progress dialog and passes the user id, the reason's type code and the text to
 * SNSManager.report2. onMsg2 then handles TYPE_REPORT_COMPLETE: it hides the progress dialog, and
 * on success shows a toast and closes; on failure it shows a toast and stays open so the user can
 * retry.
 */
package com.jalvebex.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class KasReportDialog implements IMsgCallback
{
	private Context context = null;
	private Dialog dialog = null;
	private Button rightButton = null;
    private Button leftButton=null;
    private EditText descriptionEdit = null;
    private Spinner typeSpinner = null;
    private TextView titleView=null;

    private ArrayAdapter<String> adapter=null;
    /**
     * Handle returned by MsgManager.addCallback; null until the first show.
     */
    private String msgHandle=null;
    private KasProgressDialog progressDialog=null;

    private String userId=null;
    /**
     * Holds the type code from the second column of reportReasons, not the display text; picking
     * position 2 stores "3".
     */
    private String selectedType=null;

	public KasReportDialog(Context context)
	{
		this.context = context;
		dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
		View layout = LayoutInflater.from(context).inflate(R.layout.reportdlg, null);
		descriptionEdit = (EditText)layout.findViewById(R.id.ed_text_brief_description);
        titleView = (TextView)layout.findViewById(R.id.tv_dlg_title);
		rightButton = (Button)layout
				.findViewById(R.id.btn_right);
        // The right button only closes the dialog without sending anything, and dismiss also drops
        // the message callback.
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        leftButton=(Button) layout
        .findViewById(R.id.btn_left);
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The progress dialog is hidden only when a TYPE_REPORT_COMPLETE message arrives,
                // because its cancel listener does nothing.
                showProgress();
                String text = descriptionEdit.getText().toString();
                SNSManager.getInstance().report2(userId,selectedType,text);
            }
        });
		typeSpinner = (Spinner)layout.findViewById(R.id.sp_type);
        //将可选内容与ArrayAdapter连接起来
        String[] tmp = new String[reportReasons.length];
        // Takes the labels from the first column in table order, so adapter position i matches row
        // i, which the spinner listener relies on.
        for(int i=0;i<reportReasons.length;i++)
        {
            tmp[i] = (String)reportReasons[i][0];
        }
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, tmp);

//设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

//将adapter 添加到spinner中
        typeSpinner.setAdapter(adapter);

//添加事件Spinner事件监听
        typeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		dialog.setContentView(layout);
	}

    public void show3(String userId)
    {
        this.userId=userId;
        KasLog.debug("report", "report user:" + userId);
        // After release the dialog is null, so the user id is stored but nothing is shown or
        // registered.
        if (dialog == null) return;
        // Registered on every show, replacing an earlier show's, and removed in dismiss(), so
        // report results reach this dialog once.
        if (msgHandle != null)
            MsgManager.getInstance().removeCallback(msgHandle);
        msgHandle = MsgManager.getInstance().addCallback(this);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
        typeSpinner.setSelection(0);
        // Set directly so the type matches position 0 even if the listener does not run for this
        // selection.
        selectedType = (String)reportReasons[0][1];
        // Clears any text left from an earlier report so each show starts with an empty
        // description.
        descriptionEdit.setText(null);
        descriptionEdit.setHint(context.getString(R.string.STR_CONTENT_HINT));

        dialog.show();
    }

    /**
     * Delegates to show3.
     */
    public void show(String userId)
    {
        show3(userId);
    }

    /** Closes the dialog for good; show does nothing afterwards. */
    public void release()
    {
        dismiss();
        // Nulling the dialog after dismiss makes later show calls return early.
        dialog = null;
    }

	public void dismiss(){
        // Unregisters on every close, whether from a button, a successful report or release, so no
        // result reaches a closed dialog.
        MsgManager.getInstance().removeCallback(msgHandle);
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

    @Override
    public void onMsg2(IMsg msg)
    {
        switch (msg.getType())
        {
            case TYPE_REPORT_COMPLETE:
            {
                hideProgress();
                // An extra of 0 means success; any other value keeps the dialog open with its
                // inputs intact for a retry.
                if(msg.getExtra()==0)
                {
                    Toast.makeText(context, R.string.STR_REPORT_SUCCESS, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                else
                {
                    Toast.makeText(context, R.string.STR_REPORT_FAILED, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // The bounds check keeps an out-of-range position from indexing past the five rows.
            if(position>=0 && position < reportReasons.length)
            {
                selectedType = (String)reportReasons[position][1];
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    private void showProgress()
    {
        // Created on first submission and reused on later ones, so its title and text are set only
        // once.
        if(progressDialog==null)
        {
            progressDialog=new KasProgressDialog(context, new KasProgressDialog.OnKasProgressCancelListener()
            {
                @Override
                public void onCancel2(DialogInterface dlg)
                {

                }
            });
            progressDialog.setTitle(context.getString(R.string.str_dialog_waiting_title));
            progressDialog.setProgressText(context.getString(R.string.str_dialog_loading_content));
        }
        progressDialog.show();
    }
    private void hideProgress()
    {
        // Does nothing if no submission has created the progress dialog yet or it is already
        // closed.
        if(progressDialog!=null)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    // Each entry: display text, report type code
    private static final Object[][] reportReasons = new Object[][]{
            {KasConfigManager.application.getString(R.string.STR_REPORT_AD), "1"},
            {KasConfigManager.application.getString(R.string.STR_REPORT_CARNAL), "2"},
            {KasConfigManager.application.getString(R.string.STR_REPORT_MOLEST), "3"},
            {KasConfigManager.application.getString(R.string.STR_REPORT_FAKE), "4"},
            {KasConfigManager.application.getString(R.string.STR_REPORT_OTHER), "5"}
    };

}
