/*
 * Dialog that shows a web page from a given url, with a close button. count tracks in-page
 * navigations so that Back steps through the WebView history and dismisses the dialog once the
 * counter returns to zero. Closing with the button also sends "closeWebGongGao" through
 * AppActivity.AddLoginEvent. The static myWebDialog points at the dialog most recently created.
 */
package org.cocos2dx.cpp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selbezo.bwzj.yijie.R;

public class OpenWebDialog extends Dialog{
	public static OpenWebDialog myWebDialog;
	private WebView webView;
	private Button closeDialog;
	private Button btnCloseChat;
	private String webStr = "http://www.baidu.com"; 
	/**
	 * In-page navigations; each new dialog starts it again at 0.
	 */
	private static int count = 0;
	
	/**
	 * Set once Back brings count to zero; after that, navigations are no longer counted.
	 */
	private boolean isExit = false;  
	/**
	 * Sizes the window in dp times screen density; this constructor keeps the default webStr.
	 */
	public OpenWebDialog(Context context, int width, int height, int theme) {  
        super(context, theme);
      //宽高
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();  
        float density = getDensity(context);
        lp.width = (int) (width * density);  
        lp.height = (int) (density * height);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);  
    } 
	public OpenWebDialog(Context context, int theme,String str) {  
        super(context, theme);
		webStr = str;
    } 
   
	public OpenWebDialog(Context context) {  
        super(context);  
    } 
	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	public void OpenWebViewDg(String webStr)
	{
		webView = (WebView) findViewById(R.id.webview1);
        closeDialog = (Button) findViewById(R.id.gg_close);
        webView.getSettings().setUseWideViewPort(false);
    	webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
     // 设置此属性，可任意比例缩放。
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(webStr);
		// Returning false keeps each link inside this WebView. Each link followed before isExit is
		// set raises count by one.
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
		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// 发通知开启下一个弹窗或者其他操作
				AppActivity.AddLoginEvent("closeWebGongGao");
			}
		});
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webdialog);
		// Reset in each onCreate because count is static and shared by every dialog instance.
		count = 0;
		OpenWebViewDg(webStr);
		myWebDialog = this;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dismiss();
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
				
				webView.goBack();
				temp = true;
	        } else {  
	            // Without history, Back gets the Dialog's default handling.
	            temp = super.onKeyDown(keyCode, event);  
	        }  
	        return temp;  
	    }  

}
