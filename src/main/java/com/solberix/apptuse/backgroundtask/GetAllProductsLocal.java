/*
 * Loads products from the local database on a worker thread and shows them in a grid. The string
 * params pick the query: "sort", "search" and "category" use params[1], "sortcategory" and
 * "searchcategory" use params[1] and params[2], and no params loads every product. The cursor is
 * kept in the field data1 between doInBackground and onPostExecute. onPostExecute hides the grid
 * and shows the no-products text when the cursor is absent or empty, and otherwise binds it
 * through a ProductGridAdapter.
 */
package com.solberix.apptuse.backgroundtask;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solberix.apptuse.adapter.ProductGridAdapter;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;

public class GetAllProductsLocal extends AsyncTask<String, String, String> {

    Context context;
    GridView gridView;
    Activity activity;
    TextView tvNoProducts;
    Cursor data1;
    ProductGridAdapter productsAdapter;

    /**
     * The activity serves both as the database helper's context and as the source of the adapter's
     * application context.
     */
    public GetAllProductsLocal(Activity activity, GridView gridView, TextView textView) {

        this.activity = activity;
        this.gridView = gridView;
        this.tvNoProducts = textView;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity);
        CustomLogger.showLog("Alpha", "length of parameter : " + params.length);
        // Each named mode needs params[1], and the two combined modes also need params[2]; fewer
        // elements throw ArrayIndexOutOfBoundsException. An unknown mode, or a database that is
        // not open, leaves data1 null, which shows as no products.
        if (params.length != 0) {

            if ("sort".equals(params[0])) {
                CustomLogger.showLog("hotel", "getallprod sort");
                if (databaseHelper.isOpen()) {
                    data1 = databaseHelper.getAllHomeData(params[1]);
                }
            }

            if ("search".equals(params[0])) {
                if (databaseHelper.isOpen()) {
                    CustomLogger.showLog("hotel", "getallprod  search ");
                    data1 = databaseHelper.getAllDataSearch(params[1]);
                }
            }

            if ("category".equals(params[0])) {
                CustomLogger.showLog("hotel", "getallprod category : " + params[1]);
                if (databaseHelper.isOpen()) {
                    data1 = databaseHelper.getAllCategoryData(params[1]);
                }
            }

            if ("sortcategory".equals(params[0])) {
                CustomLogger.showLog("hotel", "getallprod  sortcategory ");
                if (databaseHelper.isOpen()) {
                    data1 = databaseHelper.getAllCategoryDataSort(params[1], params[2]);
                }
            }
            if ("searchcategory".equals(params[0])) {
                CustomLogger.showLog("hotel", "getallprod  searchcategory : " + params[2]);
                if (databaseHelper.isOpen()) {
                    data1 = databaseHelper.getAllCategoryDataSearch(params[1], params[2]);
                }
            }

        } else {
            CustomLogger.showLog("hotel", "alldata ");
            if (databaseHelper.isOpen()) {
                data1 = databaseHelper.getAllProductsData();
            }
        }

        // The returned string is ignored; onPostExecute reads data1 instead.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        CustomLogger.showLog("beta", "data 1 : count " + (data1 == null ? "none" : data1.getCount()));
        // No cursor (no query ran) or zero rows hides the grid and shows the no-products text
        // instead.
        if (data1 == null || data1.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            tvNoProducts.setVisibility(View.VISIBLE);
            // The cursor is closed only on this path; otherwise it stays open, held by the
            // adapter.
            if (data1 != null) {
                data1.close();
            }
        } else {
            CustomLogger.showLog("beta", "data 1 : count " + data1.getCount());
            if (data1 == null) {
                CustomLogger.showLog("india", " data1 is null ");
            }
            if (activity == null) {
                CustomLogger.showLog("india", " activity is null ");
            }
            productsAdapter = new ProductGridAdapter(activity.getApplicationContext(), data1);
            tvNoProducts.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // onPostExecute already runs on the main thread, where runOnUiThread runs the Runnable
            // at once, so the adapter is set before this method returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gridView.setAdapter(productsAdapter);
                }
            });

        }
    }

}
