/*
 * Runs the checkout flow for the cart inside a WebView. onCreateView configures the WebView, reads
 * the cart rows from the database and starts ServerCheckCart. That task turns the rows into a
 * URL-encoded JSON payload, builds the checkout URL and starts GetCheckoutResponse. That task and
 * SendProducts report back through the shared handler by message code: a checkout response is
 * parsed and passed on to SendProducts, code 812 restarts the request up to a shared limit, and an
 * invoice URL is loaded in the WebView. Back clears both cookie stores and leaves the screen.
 */
package com.solberix.apptuse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apptuse.app01280639.R;
import com.solberix.apptuse.backgroundtask.GetCheckoutResponse;
import com.solberix.apptuse.backgroundtask.SendProducts;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.AppSettings;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.staticconstant.URL;
import com.solberix.apptuse.uihandler.UIHandler;
import com.solberix.apptuse.utils.Utils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewFragment extends Fragment implements View.OnClickListener{

	private ProgressBar progress_loader;
	private DatabaseHelper databaseHelper;
	Context context;
	private int frameworkIndicator;
	private WebView webView;
	Map<Integer, Map<String, String>> result;
	private CookieManager cookieManager;
	/**
	 * Built once by ServerCheckCart and reused by every retry in the handler, so each retry
	 * repeats the same cart payload.
	 */
	private String urlToGetCheckoutData;
	/**
	 * Raw text of the last 813 message, kept after parsing.
	 */
	public String checkoutResponse="";
	private String invoiceUrl="";
	ActionBar actionBar;

	int counter=0;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard for the window before the checkout page is shown.
		inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

		View view=inflater.inflate(R.layout.fragment_webview, container, false);
		context=getActivity();
		TabActivity.flagBackHandle=true;

		databaseHelper=DatabaseHelper.getInstance(context);

		handler.setapplictaionContext(getActivity());

		setCustomActionBar();
		webView=(WebView) view.findViewById(R.id.webviewCart);
		progress_loader=(ProgressBar)view.findViewById(R.id.progressbr);

		// Starts as the OpenCart value, and a 999 message overwrites it with msg.arg1.
		frameworkIndicator=StaticConstant.openCartFramework;

		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebChromeClient(new WebChromeClient());

		// Pages are always fetched from the network, so a revisited checkout page is not served
		// from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Taking focus on each press and release lets form fields in the page receive
					// keyboard input. Returning false leaves the touch for the WebView to handle
					// normally.
					v.requestFocusFromTouch();
					break;
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The inherited behaviour keeps link navigation inside this WebView instead of
				// handing it to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, null);
				CustomLogger.showLog("Checkout", "onPage Started url is" + url);
				// Each start, including one caused by a redirect, hides the page behind the
				// progress bar until onPageFinished shows it again.
				webView.setVisibility(View.GONE);
				progress_loader.setVisibility(View.VISIBLE);
				counter = counter+1;
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CustomLogger.showLog("Checkout", "onPage finished url is" + url);
				progress_loader.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				counter = 0;

			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// The inherited handling cancels the load, so pages with certificate errors are
				// not shown.
				super.onReceivedSslError(view, handler, error);
				CustomLogger.showLog("Checkout", "SSL Error received");
				counter = 0;
			}
		});

		// The keys of the returned map are ignored later; only each inner map's product_id,
		// quantity, variant_id and options are sent.
		result=databaseHelper.getCartFormPostForCheckout();
		ServerCheckCart serverCheckCart=new ServerCheckCart(result);
		serverCheckCart.execute();
		return view;
	}

	private void setCustomActionBar() {

		actionBar=((TabActivity)getActivity()).getSupportActionBar();
		View crowActionBar=actionBar.getCustomView();
		TextView tvAppHeader=(TextView)crowActionBar.findViewById(R.id.tvAppName);
		ImageView ivSearch=(ImageView)crowActionBar.findViewById(R.id.ivSearch);
		ImageView ivSort=(ImageView)crowActionBar.findViewById(R.id.ivSort);
		TextView tvTerm=(TextView) crowActionBar.findViewById(R.id.tvTerms);
		Button btnBack=(Button)crowActionBar.findViewById(R.id.btnBackPressed);
		TextView tvCancel=(TextView)crowActionBar.findViewById(R.id.tvCancel);
		View llcontainer=crowActionBar.findViewById(R.id.llSearchContainer);
		
		String shCart = getString(R.string.shopping_cart);
		tvAppHeader.setText(shCart);
		String  backString = getString(R.string.back);
		btnBack.setText(backString);
		tvAppHeader.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		ivSort.setVisibility(View.GONE);
		tvTerm.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		llcontainer.setVisibility(View.GONE);

		// Only the back button is wired here, and it runs backToCart through onClick.
		btnBack.setOnClickListener(this);
	}

	public class ServerCheckCart extends AsyncTask<Void, Void , Void>
	{

		Map<Integer, Map<String, String>> productEntries;
		 String response="";
		
		
		public ServerCheckCart( Map<Integer, Map<String, String>> result) {
			
			this.productEntries=result;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Void... params) {

			JSONArray payloadArray=new JSONArray();
			JSONObject payloadEachProduct;
			try {
				// Create Payload
				
				Map<String, String> indivisualEntryMap;
				Set<Entry<Integer, Map<String, String>>> set = productEntries.entrySet();
				Iterator<Entry<Integer, Map<String, String>>> iterator = set.iterator();

				// Builds one JSON object per cart row. A row missing any of the four keys makes
				// get return null and toString throw, and the catch below logs the error without
				// sending any request.
				while (iterator.hasNext())
				{
					Entry<Integer, Map<String, String>> pairs = iterator.next();
					indivisualEntryMap=pairs.getValue();

					payloadEachProduct=new JSONObject();

					payloadEachProduct.put("product_id", indivisualEntryMap.get("product_id").toString());
					payloadEachProduct.put("quantity", indivisualEntryMap.get("quantity").toString());
					payloadEachProduct.put("variant_id", indivisualEntryMap.get("variant_id").toString());

					String options = indivisualEntryMap.get("options").toString();
					CustomLogger.showLog("Gama", "Options is" + options);

					// An empty options list, whether "[]" or an empty string, is normalised to an
					// empty string. For example, a row with product_id 12, quantity 2, variant_id
					// 5 and options [] becomes an object with product_id "12", quantity "2",
					// variant_id "5" and options "".
					if(options.equals("[]") || options.equals("") ){
						options = "";
					}

					payloadEachProduct.put("options", options);
					payloadArray.put(payloadEachProduct);
				}
				// The whole array is URL-encoded as UTF-8 so it can be placed inside the URL built
				// next.
				String payloadString=URLEncoder.encode(payloadArray.toString(),"UTF-8");
				CustomLogger.showLog("Gama", "Payload array is" + payloadString);

				//Build URL with payload
				urlToGetCheckoutData=Utils.buildUrl(URL.getCheckout(), payloadString,getActivity());
				CustomLogger.showLog("Gama","url is"+urlToGetCheckoutData);

				//Server call
				GetCheckoutResponse getCheckoutResponse=new GetCheckoutResponse(urlToGetCheckoutData,handler);
				// The response arrives on handler rather than here, which is why this task returns
				// null.
				getCheckoutResponse.execute();
			} catch (Exception e) {
				CustomLogger.showLog("Gama", "Exception in doInBack of Server check cart" + e.toString());
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Clears cookies in both the WebView and the shared HTTP client so no checkout session carries
	 * over. It then shows the loader in place of the page and leaves through
	 * TabActivity.ProductBackPressed.
	 */
	private void backToCart() {
		
		DefaultHttpClient mClient = AppSettings.getClient();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		mClient.getCookieStore().clear();
		webView.setVisibility(View.GONE);
		progress_loader.setVisibility(View.VISIBLE);
		TabActivity.ProductBackPressed(null);
	}
	/**
	 * Receives results from GetCheckoutResponse and SendProducts, which are both built with this
	 * handler, and each case is one step of the checkout sequence.
	 */
	UIHandler handler=new UIHandler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 813:
				try {

					// Code 813 carries the checkout response text, which must parse as a JSON
					// object before SendProducts is started with it. If it does not parse, the
					// user sees a toast and is returned to the cart.
					checkoutResponse =String.valueOf(msg.obj);
					JSONObject jsonObject=new JSONObject(checkoutResponse);
					/********* send products ************/
					new SendProducts(jsonObject, handler).execute();
				} catch (JSONException e) {
					CustomLogger.showLog("Checkout", "Exception in Ui handler of checkout"+e.toString());
					Toast.makeText(getActivity(), "Currently not available,Please try agin", Toast.LENGTH_SHORT).show();
					backToCart();
				}
				break;
			case 814:{
				// Code 814 is handled as a retry by re-sending itself as 812.
				handler.sendEmptyMessage(812);
			}
			break;

			case 999:
				invoiceUrl=msg.obj.toString();
				CustomLogger.showLog("Checkout", "loading invoice url"+invoiceUrl);
				// Code 999 carries the invoice URL in obj and the framework in arg1. For
				// shopifyFrameWork the page loads directly; for any other framework the HTTP
				// client's cookies are copied first so the page shares that session.
				frameworkIndicator=msg.arg1;
				if(frameworkIndicator==StaticConstant.shopifyFrameWork)
					webView.loadUrl(invoiceUrl);
				else
				{
					// Must run before loadUrl, because syncCookies sets the cookies against the
					// invoiceUrl assigned above.
					syncCookies();
					webView.loadUrl(invoiceUrl);
				}
				break;

			case 812:
				// Retries the same URL while the shared StaticConstant.retryCount is below 3. At 3
				// the count is reset to 0 so a later checkout starts with a fresh count, and the
				// user returns to the cart.
				if(StaticConstant.retryCount<3)
				{
					GetCheckoutResponse getCheckoutResponse=new GetCheckoutResponse(urlToGetCheckoutData,handler);
					getCheckoutResponse.execute();
				}
				else
				{
					StaticConstant.retryCount=0;
					Toast.makeText(getActivity(), "Currently not available,Please try agin", Toast.LENGTH_SHORT).show();
					backToCart();
				}

				break;

			}
		}
	};

	/**
	 * Copies each cookie of the shared HTTP client into the WebView cookie store for invoiceUrl as
	 * "name=value; domain=host"; path, expiry and secure flags are not carried over.
	 * CookieSyncManager must be created before getInstance is used, and the sync after each cookie
	 * persists it. With no cookies nothing is written, and the method only logs.
	 */
	private void syncCookies() {

		DefaultHttpClient mClient = AppSettings.getClient();
		CookieStore cookieStore = mClient.getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		if (!cookies.isEmpty()) {
			CookieSyncManager.createInstance(getActivity());

			for(Cookie sessionInfo: cookies)
			{
				String cookieString = sessionInfo.getName() + "="
						+ sessionInfo.getValue() + "; domain="
						+ sessionInfo.getDomain();
				
				CustomLogger.showLog("Checkout", "cookie set: " + sessionInfo.getName() + "; domain=" + sessionInfo.getDomain());
				cookieManager.setCookie(invoiceUrl, cookieString);
				CookieSyncManager.getInstance().sync();
			}
		}
		else
			CustomLogger.showLog("Checkout", "No cookies");
	}



	@Override
	public void onClick(View v) {

		int ch=v.getId();
		switch (ch) {
		case R.id.btnBackPressed:
			backToCart();
			break;

		default:
			break;
		}
	}

}
