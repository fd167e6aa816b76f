/*
 * Activity version of the web page viewer: it loads the WEBSTR url from its intent with zoom
 * controls enabled. When Back has undone every counted link, it finishes through a Handler
 * message. Unlike the dialog, it sends no event when it closes.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbezo.bwzj.yijie.R;

public class OpenWebView extends Activity {
	private WebView webView;
	private String webStr = "http://www.baidu.com"; 
	/**
	 * Clicked links; each launch starts it again at 0.
	 */
	private static int count = 0;
	private boolean isExit = false;
	
	public OpenWebView() {  
    }  
	public void OpenWebViewDg(String webStr){
		webView = (WebView) findViewById(R.id.webview1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(webStr);
		webView.setWebViewClient(new WebViewClient() {
			// 重写WebView加载页面，直接加载不跳转到浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isExit == false) {
					count = count + 1;
				}
				return false;
			}

		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// getExtras() must be non-null; the extra replaces the default webStr.
		webStr = getIntent().getExtras().getString("WEBSTR");
		// Static, so it is reset on each launch before the page loads.
		count = 0;
		OpenWebViewDg(webStr);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        boolean temp = false;  
	        // 按返回键操作并且能回退
	        if (webView.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
			count--;
			if (count <= 0) {
				isExit = true;
				handler.sendEmptyMessage(1);
			}
				webView.goBack(); // goBack()表示返回WebView的上一页面
				temp = true;
	        } else {  
	            temp = super.onKeyDown(keyCode, event);  
	        }  
	        return temp;  
	    }  

}
