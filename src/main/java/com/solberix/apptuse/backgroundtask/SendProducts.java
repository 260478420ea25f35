/*
 * Finishes a checkout from a server JSON object. When its "updated" flag is true, the entries of
 * data.cart_details are walked in order: the first gives the invoice URL, and each later one gives
 * a URL plus form fields that are posted through the shared client from AppSettings. On the main
 * thread the invoice URL is handed to the handler, tagged with a framework identifier that depends
 * on how many entries there were.
 */
package com.solberix.apptuse.backgroundtask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solberix.apptuse.helper.AppSettings;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendProducts extends AsyncTask<Void, Void, Void> {

    private JSONObject jsonObject;
    private String responseBody = "";
    private String invoiceUrl = "";
    private Handler handler;
    private int frameworkIdentifier;

    public SendProducts(JSONObject jsonObjectParametrs, Handler handler) {
        this.jsonObject = jsonObjectParametrs;
        this.handler = handler;
        frameworkIdentifier = StaticConstant.openCartFramework;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            DefaultHttpClient mClient = AppSettings.getClient();
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            // A missing "data", "updated" or "cart_details" key throws JSONException, which the
            // catch turns into an empty invoice URL.
            Boolean successQuantityUpdates = jsonObject.getBoolean("updated");

            if (successQuantityUpdates) {
                JSONArray jArray = jsonObjectData.getJSONArray("cart_details");
                // With exactly one entry there is only the invoice URL and nothing to post; that
                // case is tagged shopifyFrameWork, and any other length keeps openCartFramework.
                if (jArray.length() == 1) {
                    frameworkIdentifier = StaticConstant.shopifyFrameWork;
                }
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json_data = jArray.getJSONObject(i);

                    String url;
                    if (i != 0) {
                        url = json_data.getString("url");

                        // "parameters" holds JSON as a string, so it is parsed a second time; each
                        // value becomes text through + "", e.g. {"qty":2} gives the pair qty="2".
                        JSONObject jsonObjectParametrs = new JSONObject(json_data.getString("parameters"));
                        Iterator<String> keys = jsonObjectParametrs.keys();
                        // The 2 is only an initial capacity; the list grows with the key count.
                        List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                        while (keys.hasNext()) {
                            String key = keys.next();
                            nameValuePairs.add(new BasicNameValuePair(key, jsonObjectParametrs.get(key) + ""));

                        }
                        // Each post overwrites responseBody, so only the last reply is kept.
                        responseBody = Utils.sendDataToServer(nameValuePairs, url, mClient);

                    } else {
                        // Entry 0 is never posted; only its URL is read.
                        invoiceUrl = json_data.getString("url");
                        CustomLogger.showLog("Checkout", invoiceUrl + "");
                    }
                }

            } else {
                CustomLogger.showLog("Checkout", "show dialog");
            }

        } catch (Exception ex) {
            CustomLogger.showLog("Checkout", "Exception in Send products " + ex.toString());
            // A cart entry that was not posted must not let the invoice open.
            invoiceUrl = "";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The handler gets 999, with the invoice URL in obj and the framework in arg1, only when
        // an invoice URL was read and every entry was posted. If "updated" is false or an exception
        // occurs, invoiceUrl is "" and nothing is sent.
        if (!invoiceUrl.equals("")) {

            Message message = handler.obtainMessage();
            message.what = 999;
            message.obj = invoiceUrl;
            message.arg1 = frameworkIdentifier;
            handler.sendMessage(message);

        } else {
            CustomLogger.showLog("Checkout", "show dialog");
        }
    }
}
