/*
 * Displays the page whose address arrives in the "url" intent extra. Every followed link stays
 * inside the same WebView, and a progress overlay shows from each page start until that page
 * finishes.
 */
package com.calravio.pickit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calravio.pickit.commonui.PickitActivity;

public class WebViewActivity extends PickitActivity {

	WebView webView;
	RelativeLayout progressBar;
	String url="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.calravio.sharperimagedock.R.layout.activity_webview);		
		progressBar=(RelativeLayout)findViewById(com.calravio.sharperimagedock.R.id.progress_preview);
		try {
			url = getIntent().getStringExtra("url");
			
			webView = (WebView) findViewById(com.calravio.sharperimagedock.R.id.webView);
			webView.loadUrl(url);
			// Overview mode together with a wide viewport scales the page out to fit the screen
			// width. This suits the single large product images that ProductActivity opens here.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setWebViewClient(new WebViewClient() {
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {				
			    // Loading the link in this WebView and returning true keeps navigation inside the
			    // app instead of handing the link to an external browser.
			    webView.loadUrl(url);
			    return true;
			  }
			  
			  @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The overlay appears on every page start, including each step of a redirect, and
				// onPageFinished hides it again.
				progressBar.setVisibility(View.VISIBLE);
			}
			  @Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}			  
			});
		}catch(Exception ex){}
	}
	
	public void close(View view){
		finish();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}
	
	
}
