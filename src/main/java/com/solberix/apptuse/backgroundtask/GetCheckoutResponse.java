package com.solberix.apptuse.backgroundtask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.staticconstant.StaticConstant;
import com.solberix.apptuse.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the checkout answer for the cart. A non-empty answer goes to the handler as 813 with the
 * text in obj and clears the retry count; a failed read counts one retry and sends 814.
 */
public class GetCheckoutResponse extends AsyncTask<Void, Void, Void> {

    private String url;
    private Handler handler;

    public GetCheckoutResponse(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String response = "";
        InputStream inputStream = Utils.getGZipDataStream(null, url);
        if (inputStream != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                reader.close();
                response = sb.toString().trim();
            } catch (IOException e) {
                CustomLogger.showLog("Checkout", "Exception reading checkout answer " + e.toString());
            }
        }

        // The message is sent from here, as the caller may start this task off the main thread.
        // The handler's queue orders the retry count update before the handler reads it.
        Message message = handler.obtainMessage();
        if (response.length() != 0) {
            StaticConstant.retryCount = 0;
            message.what = 813;
            message.obj = response;
        } else {
            StaticConstant.retryCount++;
            message.what = 814;
        }
        handler.sendMessage(message);
        return null;
    }
}
