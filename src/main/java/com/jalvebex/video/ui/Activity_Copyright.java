package com.jalvebex.video.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.log.kasAnalyse;

/**
 * @Description: Copyright detail view
 */
public class Activity_Copyright extends Activity {
    private Button actionButton, secondaryButton;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.copyright_page);
        initTitleBar();

        TextView contentView = (TextView) findViewById(R.id.tv_content);
        // If the layout has no tv_content view, the text is skipped instead of throwing.
        if (contentView != null) {
            contentView.setText(getString(R.string.str_copyright_content));
        }
    }

  //标题栏
    private void initTitleBar() {
        actionButton = (Button) findViewById(R.id.btn_title_right);
        // INVISIBLE keeps the button's space in the title bar, so the title layout stays the same.
        actionButton.setVisibility(View.INVISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.setting_legal_state));
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionButton = null;
        secondaryButton = null;
        titleView = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        kasAnalyse.attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        kasAnalyse.restartSession(this);
    }
}
