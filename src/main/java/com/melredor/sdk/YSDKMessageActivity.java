/*
 * Full-screen page with a title bar, a cancel button and a WebView that loads the "url" extra,
 * showing the "title" extra in the bar. JavaScript is on, and a JavaBind object lets the page
 * close the Activity. Links starting with http: or https are loaded in the same view, other
 * schemes go to an external app, and if no app opens them the page's webViewErr function is called
 * with the quoted URL.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.utils.ResourceHelper;

import org.json.JSONObject;

public class YSDKMessageActivity  extends Activity {

	private WebView webView;
	private Button pay_cancel;
	private TextView ml_pay_title_tips;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceHelper.getIdentifier(this,"R.layout.activity_net"));
		webView = findViewById(ResourceHelper.getIdentifier(this,"R.id.net_webview"));
		ml_pay_title_tips = findViewById(ResourceHelper.getIdentifier(this,"R.id.ml_pay_title_tips"));
		pay_cancel = findViewById(ResourceHelper.getIdentifier(this,"R.id.ml_btn_pay_cancel"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		webView.addJavascriptInterface(new JavaBind(), "JavaBind");
		webView.setWebViewClient(new NetWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// A null title is replaced by an empty string before it is shown.
		if(title == null || title == ""){
			title = "";
		}
		ml_pay_title_tips.setText(title);
		pay_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				YSDKMessageActivity.this.finish();
			}
		});
		// Without a non-empty url the WebView stays blank and the cancel button is the way out.
		if(url != null && !url.equals("")){
			webView.loadUrl(url);
		}
	}

	private class NetWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The first five characters decide: "http:" or "https" is loaded here and returns
			// true, and anything else goes to openInOtherApp. A URL shorter than five characters
			// makes substring throw, and the catch returns false so the WebView loads it itself;
			// an empty URL also returns false.
			if (!url.equals("")){
				try{
					String httpHead=url.substring(0, 5);
					if(httpHead.equals("http:") || httpHead.equals("https")){
						view.loadUrl(url);
					}else{
						openInOtherApp(url);
						return true;
					}
				}catch(Exception e){
					return false;
				}
			}else{
				return false;
			}
			return true;
		}

	}

	/**
	 * Opens a non-http link in an external app; reports failure to the page.
	 * @param url
	 */
	private void openInOtherApp(String url){
		try{
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}catch(Exception e){
			// JSONObject.quote turns the URL into a quoted, escaped string literal, so quotes in
			// the link do not end the script argument.
			webView.loadUrl("javascript:webViewErr("+JSONObject.quote(url)+")");
		}
	}

	public class JavaBind {
		@JavascriptInterface
		public void close() {
			YSDKMessageActivity.this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView releases it with its page; it must not be used after this.
		webView.destroy();
		super.onDestroy();
	}
}
