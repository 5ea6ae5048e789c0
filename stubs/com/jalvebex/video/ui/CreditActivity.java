package com.jalvebex.video.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.video.R;

/**
 * Stand-in for the web screen of the outside credits-mall (points shop) SDK, which is not in the
 * tree and is not rebuilt here. It shows the "url" extra in a web view under a bar in the
 * "navColor"/"titleColor" extras. The mall itself is not here: it earns, grants and sells
 * nothing, and it answers that no one is signed in, so its page offers only its sign-in link,
 * which hands the request to the app's CreditsListener. Only the members that
 * Activity_RewardPoints uses.
 */
public class CreditActivity extends Activity
{
	/** What the mall's page asks of the app. */
	public interface CreditsListener
	{
		/** Another request of the page (its url, a new url, a type, parameters). */
		void a(WebView view, String url, String urlNewString, String type, String params);

		/** The page asks the user to sign in; url is the page that asked. */
		void a(WebView view, String url);
	}

	/** The app's handler of the page's requests. */
	protected CreditsListener a;

	/** The mall's page. */
	protected WebView l;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("url");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView bar = new TextView(this);
		bar.setPadding(16, 16, 16, 16);
		bar.setBackgroundColor(colorOf("navColor", Color.DKGRAY));
		bar.setTextColor(colorOf("titleColor", Color.WHITE));
		bar.setText(getTitle());
		root.addView(bar);
		Button signIn = new Button(this);
		signIn.setText(R.string.login);
		signIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (a != null)
				{
					a.a(l, url);
				}
			}
		});
		root.addView(signIn);
		l = new WebView(this);
		root.addView(l, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (url != null)
		{
			l.loadUrl(url);
		}
	}

	/** Closes the given mall screen, once the app has opened the next one. */
	public void a(Activity activity)
	{
		activity.finish();
	}

	private int colorOf(String extra, int fallback)
	{
		try
		{
			return Color.parseColor(getIntent().getStringExtra(extra));
		}
		catch (RuntimeException e)
		{
			return fallback;
		}
	}
}
