package com.solberix.apptuse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.apptuse.app01280639.R;
import com.google.gson.JsonObject;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.staticconstant.StaticConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shared helpers: server URLs and payloads, HTTP reads and posts, the currency symbol, the network
 * check, the ":;" value lists and list heights inside scroll views.
 */
public class Utils {

	/**
	 * The server address comes from R.string.server_url. The payload must already be URL-encoded.
	 */
	public static String buildUrl(String path, String payload, Context context) {
		String hash = new PreferenceHelper(context).getPreference(StaticConstant.HASH_KEY);
		return context.getString(R.string.server_url) + path + "?hash=" + encode(hash) + "&payload=" + payload;
	}

	/**
	 * The four metadata hashes the device holds, as URL-encoded JSON.
	 */
	public static String genratePayloadHash(Context context) {
		PreferenceHelper preferenceHelper = new PreferenceHelper(context);
		JsonObject payload = new JsonObject();
		payload.addProperty("social_hash", preferenceHelper.getPreference("social_hash"));
		payload.addProperty("contact_hash", preferenceHelper.getPreference("contact_hash"));
		payload.addProperty("plugins_hash", preferenceHelper.getPreference("plugins_hash"));
		payload.addProperty("customs_hash", preferenceHelper.getPreference("customs_hash"));
		return encode(payload.toString());
	}

	public static String genrateProductIdPayload(Context context, String productId) {
		JsonObject payload = new JsonObject();
		payload.addProperty("product_id", productId);
		return encode(payload.toString());
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens a GET of the url and returns its body, unpacked when the server sent it gzipped. The
	 * context is not used. Returns null for an answer other than 200 or on any failure.
	 */
	public static InputStream getGZipDataStream(Context context, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				CustomLogger.showLog("Utils", "answer " + connection.getResponseCode() + " from " + url);
				connection.disconnect();
				return null;
			}
			InputStream inputStream = connection.getInputStream();
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				inputStream = new GZIPInputStream(inputStream);
			}
			return inputStream;
		} catch (IOException e) {
			CustomLogger.showLog("Utils", "cannot read " + url + " : " + e.toString());
			return null;
		}
	}

	/**
	 * Posts the pairs as a UTF-8 form with the given client, so its cookies go along. Returns the
	 * answer's body; throws when the post fails or the server answers with an error.
	 */
	public static String sendDataToServer(List<NameValuePair> nameValuePairs, String url, DefaultHttpClient client)
			throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpResponse response = client.execute(post);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() >= 300) {
			throw new IOException("answer " + response.getStatusLine().getStatusCode() + " from " + url);
		}
		return body;
	}

	/**
	 * The symbol of the shop's currency, e.g. "$" for USD. INR is returned as the code itself (the
	 * screens keep their own rupee text for it), an unknown code as given, and "" when none is
	 * stored.
	 */
	public static String getCurrency(Context context) {
		String code = new PreferenceHelper(context).getPreference("currency_code").trim();
		if (code.length() == 0 || code.equalsIgnoreCase("INR")) {
			return code;
		}
		try {
			return Currency.getInstance(code.toUpperCase(Locale.US)).getSymbol(Locale.US);
		} catch (IllegalArgumentException e) {
			return code;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Splits a list joined with ":;". Empty entries are kept, so joining the result again gives the
	 * same text.
	 */
	public static String[] convertStringToArray(String joined) {
		return joined.split(":;", -1);
	}

	/**
	 * Gives a list inside a scroll view the full height of all its rows, so it needs no scrolling
	 * of its own.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the first layout the list has no width yet, and rows are then measured unbounded.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += row.getMeasuredHeight();
		}
		totalHeight += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
}
