/*
 * Shows a web page inside the activity after seeding cookies for the page's host from the
 * launching intent. The intent supplies the url, a semicolon-separated cookie string, margins and
 * a Unity game object name, and page scripts reach that object through the JavaScript interface
 * named Unity. Any navigation or resource load outside the allowed paths closes the activity. The
 * back key, or a tap on the transparent button behind the margins, sends closewindow through the
 * interface and then finishes.
 */
package jp.valdefen.wcatkr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewActivity extends Activity
{

    private WebView mWebView;
	private FrameLayout layout = null;
	private WebViewPluginInterface webviewPluginInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // Both extras are required, because each one is dereferenced below without a null check.
        String cookie = intent.getStringExtra("cookie");
        String url = intent.getStringExtra("url");

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        String[] cookies = cookie.split(";");
        String host = url.substring(0, url.indexOf("/", 10)).replace("http://", "").replace("https://", "");
        for (int i = 0; i < cookies.length; i++) {
            // Each semicolon-separated fragment is set as its own cookie for the host.
            cookieManager.setCookie(host, cookies[i]);
        }
        
        CookieSyncManager.getInstance().sync();

        mWebView = new WebView(this);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
		if(layout == null) {
			layout = new FrameLayout(this);
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
		}
		// Added at full size first; the params built next replace these with the intent's margins,
		// each defaulting to 0.
		layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY);
        params.setMargins(intent.getIntExtra("margin_left", 0)
                , intent.getIntExtra("margin_top", 0)
                , intent.getIntExtra("margin_right", 0)
                , intent.getIntExtra("margin_bottom", 0));
        mWebView.setLayoutParams(params);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

			// A URL counts as leaving when it contains none of /img/, /static/ or help/opinion;
			// for example a path ending in /static/app.js stays, while one ending in /top closes
			// the screen.
			boolean isFinishUrl(String _url) {
				return _url.indexOf("/img/") < 0
						&& _url.indexOf("/static/") < 0
						&& _url.indexOf("help/opinion") < 0;
			}
			@Override
            public boolean shouldOverrideUrlLoading(final WebView view, String _url) {
				// Returns true so the WebView does not load the URL while the activity finishes.
				if(isFinishUrl(_url)) {
					finish();
					return true;
				}
				return false;
            }
            
            @Override
            public void onLoadResource (WebView view, String _url) {
				if(isFinishUrl(_url)) {
					finish();
				} else {
					super.onLoadResource(view, _url);
				}
            }
            
            @Override
            public void onPageStarted (WebView view, String _url,  Bitmap favicon) {
				if(isFinishUrl(_url)) {
					finish();
				} else {
					super.onPageStarted(view, _url, favicon);
				}
            }
        });

        webviewPluginInterface = new WebViewPluginInterface(intent.getStringExtra("gameobject"));
        // Exposed to page JavaScript as Unity, which works because JavaScript is enabled just
        // below.
        mWebView.addJavascriptInterface(webviewPluginInterface, "Unity");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);

				webSettings.setPluginState(WebSettings.PluginState.ON);

        mWebView.loadUrl(url);
        
        RelativeLayout root = new RelativeLayout(this);
		FrameLayout buttonLayout = new FrameLayout(this);
		Button button = new Button(this);
		// Fully transparent and added beneath layout, which holds the inset web view, so it
		// catches taps in the margin area.
		button.setBackgroundColor(Color.argb(0, 0, 0, 0));
		button.setAlpha(0.0f);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				closeWebView();
			}
		});
		buttonLayout.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		root.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		buttonLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
		layout.requestFocus();
              
        mWebView.requestFocus();
        super.onCreate(savedInstanceState);
	}
    
	void closeWebView() {
		// Notifies the game object before finishing, so Unity learns the window closed.
		webviewPluginInterface.call("closewindow");
		finish();
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Back always sends closewindow and finishes, and the key still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWebView();
		}
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Relays configuration changes to the Unity player of the current Unity activity, which is
	 * cast to StartActivity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((StartActivity) UnityPlayer.currentActivity).mUnityPlayer.configurationChanged(newConfig);
	}
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it; onCreate has already read the
		// old one and does not run again.
		setIntent(intent);
	}
}
