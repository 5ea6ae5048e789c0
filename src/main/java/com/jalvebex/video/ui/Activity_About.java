/*
 * Shows a two-tab help and about screen: tab 0 shows a local FAQ page and tab 1 an about page,
 * each in its own WebView inside a ScrollableViewGroup. The tab headers and the scroll view are
 * kept in step in both directions. Tapping a header updates the headers and scrolls to that
 * screen, while a swipe reported through onViewSelected updates the headers. selectedTab is the
 * index both paths read and write, and tabViews is indexed by the same numbers. Tapping the title
 * closes the activity.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.widget.ScrollableViewGroup;

import java.util.ArrayList;

/**
 * @Description: FAQ and other help information
 */
public class Activity_About extends Activity implements OnClickListener, OnCurrentViewChangedListener {
    private Button actionButton, secondaryButton;
    private TextView titleView;
    private ScrollableViewGroup scrollView;

    /**
     * One array per tab, indexed by tab number; only element 0, the header TextView, is ever used.
     */
    private ArrayList<View[]> tabViews = new ArrayList<View[]>();
    /**
     * Starts at 0, so the help tab is the one marked selected when initTabs runs.
     */
    private int selectedTab;

    private WebView helpWebView;
    private WebView aboutWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_about);
        initTitleBar();

        scrollView = (ScrollableViewGroup) findViewById(R.id.help_about_scrollview);
        scrollView.setOnCurrentViewChangedListener(this);

        final TextView version = (TextView) findViewById(R.id.version);
        if (version != null) {
            // Shows the version prefix followed by the package version name, or the prefix alone
            // when the lookup fails.
            version.setText(getString(R.string.s_videobox_version)
                    + getVersionName());
        }

        initTabs();

        helpWebView = (WebView) findViewById(R.id.webView_help);
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.loadUrl("file:///android_asset/faq.html");

        aboutWebView = (WebView) findViewById(R.id.webView_about);
        aboutWebView.getSettings().setJavaScriptEnabled(true);
        aboutWebView.loadUrl("file:///android_asset/about.html");
    }

    //标题栏
    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.setting_option_helpandabout));
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        ViewGroup vg = (ViewGroup) findViewById(R.id.help_about_tab_left);
        // The tags 0 and 1 are what onClick compares. The container and its text view get the same
        // tag, so tapping either one selects that tab.
        vg.setTag(Integer.valueOf(0));
        vg.setOnClickListener(this);
        vg = (ViewGroup) findViewById(R.id.help_about_tab_right);
        vg.setTag(Integer.valueOf(1));
        vg.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.tv_help);
        tv.setTag(Integer.valueOf(0));
        tv.setOnClickListener(this);
        tabViews.add(new View[] {
                tv
        });

        tv = (TextView) findViewById(R.id.tv_about);
        tv.setTag(Integer.valueOf(1));
        tv.setOnClickListener(this);
        tabViews.add(new View[] {
                tv
        });

        final ColorStateList csl = getResources().getColorStateList(
                R.color.texttitle);
        final int size = tabViews.size();
        // Only the tab at selectedTab is marked selected and given the title colour; the others
        // keep their layout defaults.
        for (int i = 0; i < size; ++i) {
            if (i != selectedTab) continue;
            tabViews.get(i)[0].setSelected(true);
            if (csl != null) {
                ((TextView) tabViews.get(i)[0]).setTextColor(csl);
            }
        }
    }

    private String getVersionName() {
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(
                    this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return info.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // An empty string keeps the version label from failing and leaves just the prefix.
            return "";
        }
    }

    @Override
    public void onClick(final View v) {
        // equals(0) boxes 0 to an Integer, which matches the Integer.valueOf tags. The headers are
        // updated from the old selectedTab before it is overwritten, and tapping the current tab
        // does nothing.
        if (v.getTag().equals(0) && selectedTab != 0) {
            updateTabSelection(selectedTab, 0);
            scrollView.scrollToScreen(0, true);
            selectedTab = 0;
        } else if (v.getTag().equals(1) && selectedTab != 1) {
            updateTabSelection(selectedTab, 1);
            scrollView.scrollToScreen(1, true);
            selectedTab = 1;
        }
    }

    private void updateTabSelection(final int fromView, final int selectView) {
        // Selecting the tab that is already current changes nothing.
        if (fromView == selectView) return;

        ((TextView) tabViews.get(fromView)[0]).setSelected(false);
        ((TextView) tabViews.get(fromView)[0]).setTextColor(getResources()
                .getColorStateList(R.color.textnormal));

        tabViews.get(selectView)[0].setSelected(true);
        ((TextView) tabViews.get(selectView)[0]).setTextColor(getResources()
                .getColorStateList(R.color.texttitle));
    }

    @Override
    public void onViewSelected(final View view, final int oldViewId, final int newViewId) {
        // Negative ids skip the header update, but selectedTab is still set to newViewId.
        if (oldViewId >= 0 && newViewId >= 0) {
            updateTabSelection(oldViewId, newViewId);
        }

        this.selectedTab = newViewId;
    }

    @Override
    public void onViewUnselected(final View view, final int oldViewId, final int newViewId) {}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the header references, releases the scroll view, and destroys both WebViews once
        // the activity is gone.
        if (tabViews != null) {
            tabViews.clear();
            tabViews = null;
        }

        actionButton = null;
        secondaryButton = null;
        titleView = null;

        if (scrollView != null) {
            scrollView.release();
            scrollView = null;
        }

        if (helpWebView != null) {
            helpWebView.destroy();
            helpWebView = null;
        }

        if (aboutWebView != null) {
            aboutWebView.destroy();
            aboutWebView = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with restartSession in onStop, so each visible period of this screen is reported.
        kasAnalyse.attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        kasAnalyse.restartSession(this);
    }
}
