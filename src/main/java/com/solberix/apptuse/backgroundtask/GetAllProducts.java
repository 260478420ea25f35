/*
 * Downloads the shop's whole catalogue as a gzip stream, parses it with Gson into an
 * AllProductResponse, and stores it locally when the request succeeds. doInBackground makes up to
 * three attempts. It then either reports failure or hands the last response to storeProductsData,
 * which saves the hash and currency code to preferences and rewrites the product and category
 * tables. The caller learns the outcome only through the Handler, whose messages are sent from the
 * background thread: 777 for failure and 710 otherwise.
 */
package com.solberix.apptuse.backgroundtask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.solberix.apptuse.jsonclass.AllProductResponse;
import com.solberix.apptuse.jsonclass.Category;
import com.solberix.apptuse.jsonclass.Data;
import com.solberix.apptuse.jsonclass.Product;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.staticconstant.URL;
import com.solberix.apptuse.utils.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class GetAllProducts extends AsyncTask<Void, Void, Void> {
    private String url;
    InputStream is = null;
    StringBuilder sb = null;
    private Context context;
    private Handler handler;
    Boolean requireAllOptionStatus;
    PreferenceHelper preferenceHelper;

    public GetAllProducts(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        preferenceHelper = new PreferenceHelper(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Built with an empty string as the second argument, where SplashShopMetaTask passes a
        // payload hash.
        url = Utils.buildUrl(URL.getShopData(), "", context);
        int count = 0;
        boolean success = false;
        AllProductResponse productResponse = null;
        try {
            // count goes 1, 2, 3 across the passes, so with no success the loop stops after the
            // third attempt; a null stream also uses up an attempt, and attempts follow each other
            // with no pause.
            do {
                CustomLogger.showLog("Alpha", "inside getAll Products " + url);
                InputStream inpuStream = Utils.getGZipDataStream(context, url);
                if (inpuStream != null) {
                    Reader rd = new InputStreamReader(inpuStream);
                    Gson gson = new Gson();
                    productResponse = gson.fromJson(rd, AllProductResponse.class);
                    rd.close();
                    // The flag comes from the parsed body itself, so a readable answer that
                    // reports failure is retried just like a missing stream.
                    success = productResponse.getSuccess();
                    CustomLogger.showLog("Alpha", "inside getAll Products success is" + success);
                }
                count++;
            } while (count <= 2 && !success);
            // Three failed attempts, or a body that cannot be read, send 777. A successful response
            // goes on to storeProductsData, which sends 710, or 777 when storing fails.
            if (!success) {
                Message msg = handler.obtainMessage();
                msg.what = 777;
                handler.sendMessage(msg);
            } else {
                storeProductsData(productResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.showLog("Alpha", "Exception in getAll doIn " + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 777;
            handler.sendMessage(msg);
        }
        return null;
    }

    private void storeProductsData(AllProductResponse productResponse) {
        CustomLogger.showLog("Alpha", "Inside store Product data");
        int outcome = 710;
        try {
            Data data = productResponse.getData();
            Boolean updated = productResponse.getUpdated();
            // When the response is not marked updated, the stored tables and hash stay as they
            // are.
            if (data != null & updated) {
                String mHashkey = productResponse.getHash();
                // The new hash is written before the tables change; if any later step throws, the
                // catch below clears it again.
                preferenceHelper.savePrefernce(StaticConstant.HASH_KEY, mHashkey);
                String currencyCode = data.getCurrency();
                preferenceHelper.savePrefernce("currency_code", currencyCode);
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                // truncateDatabase runs before the inserts, so whatever it removes is gone before
                // the new products and categories go in.
                databaseHelper.truncateDatabase();
                List<Product> productList = data.getProducts();
                databaseHelper.addProducts(productList);
                List<Category> categoriesList = data.getCategory();
                databaseHelper.addCategory(categoriesList);
                // A null product or category list throws here at the latest, which goes to the
                // catch: the hash is cleared and 777 is sent.
                CustomLogger.showLog("Alpha", "Products list size is " + productList.size());
                CustomLogger.showLog("Alpha", "Category list size is " + categoriesList.size());
            } else {
                CustomLogger.showLog("Alpha", "data is null " + updated);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            CustomLogger.showLog("Alpha", "Products list is null " + exception.toString());
            // The catalogue may be partly stored: its hash goes, so the next start fetches it again.
            preferenceHelper.savePrefernce(StaticConstant.HASH_KEY, "");
            outcome = 777;
        }

        // 710 is sent when the data was stored or skipped because it was not updated, 777 when
        // storing it failed.
        Message msg = handler.obtainMessage();
        msg.what = outcome;
        handler.sendMessage(msg);
    }

    /**
     * Adds nothing; results reach the caller only through the handler messages above.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
