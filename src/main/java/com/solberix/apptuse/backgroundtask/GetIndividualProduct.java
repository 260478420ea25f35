/*
 * Fetches one product's details from a URL chosen by the caller, parses them with Gson into an
 * IndividualProductReponse and passes that to DatabaseHelper.updateProductDetails, all in
 * doInBackground. onPostExecute then sends 853 to the handler on the main thread.
 */
package com.solberix.apptuse.backgroundtask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.solberix.apptuse.databases.DatabaseHelper;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.jsonclass.IndividualProductReponse;
import com.solberix.apptuse.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class GetIndividualProduct extends AsyncTask<Void, Void, Void> {

    private String url;
    private Context context;
    private Handler handler;
    private IndividualProductReponse individualProductResponse;


    public GetIndividualProduct(Context context, String url, Handler handler) {
        this.url = url;
        this.context = context;
        this.handler = handler;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {
        CustomLogger.showLog("Beta", "Inside indi product " + url);

        InputStream inpuStream = Utils.getGZipDataStream(context, url);
        // Without a stream nothing is stored, and the caller finds the product still missing.
        if (inpuStream == null) {
            return null;
        }
        Reader rd = new InputStreamReader(inpuStream);
        Gson gson = new Gson();
        // Only the close below is inside a try; parse and store errors are not caught in this
        // class.
        individualProductResponse = gson.fromJson(rd, IndividualProductReponse.class);
        try {
            rd.close();
        } catch (IOException e) {
            CustomLogger.showLog("Beta", "Exception closing indi product " + e.toString());
        }


        /*
         * Storing data to local database
         */
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.updateProductDetails(individualProductResponse);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // 853 is sent even when no stream was read and nothing was stored, so it marks only that
        // the task finished; the caller must look in the database for the result.
        Message message = handler.obtainMessage();
        message.what = 853;
        handler.sendMessage(message);

    }
}
