/*
 * Fetches the shop's metadata (contacts, social links, plugin settings and layout customisations)
 * from the shop-meta URL, keyed by a payload hash, and writes it into the local database and
 * preferences. doInBackground tries up to three times, calls the static handleShopMeta on every
 * parsed response, and then sends the handler 50 on success or 777 on failure. The Context,
 * DatabaseHelper and PreferenceHelper live in static fields. handleShopMeta therefore works with
 * the context of the most recently constructed task and can only be called after one has been
 * created. At the end of each call the response's social, contact, plugins and customs hashes are
 * saved.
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
import com.solberix.apptuse.jsonclass.Categorylayout;
import com.solberix.apptuse.jsonclass.Contact;
import com.solberix.apptuse.jsonclass.Customs;
import com.solberix.apptuse.jsonclass.Homelayout;
import com.solberix.apptuse.jsonclass.Metadata;
import com.solberix.apptuse.jsonclass.Plugins;
import com.solberix.apptuse.jsonclass.Section1;
import com.solberix.apptuse.jsonclass.Section2;
import com.solberix.apptuse.jsonclass.Section3;
import com.solberix.apptuse.jsonclass.Section4;
import com.solberix.apptuse.jsonclass.SectionData;
import com.solberix.apptuse.jsonclass.SectionDatum;
import com.solberix.apptuse.jsonclass.SectionDatum4;
import com.solberix.apptuse.jsonclass.SectionDatum_;
import com.solberix.apptuse.jsonclass.Social;
import com.solberix.apptuse.jsonclass.SocialDataResponse;
import com.solberix.apptuse.jsonclass.SplashLayout;
import com.solberix.apptuse.staticconstant.URL;
import com.solberix.apptuse.utils.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * To get shop meta data for e.g. (shop background chosen by user , category
 * wise product tab etc)
 **/

public class SplashShopMetaTask extends AsyncTask<String, String, String> {

    /**
     * Static so the static handleShopMeta can reach it; each new task replaces it for every later
     * call.
     */
    private static Context context;
    private String url;
    private Handler handler;
    String response;
    /**
     * Set only inside handleShopMeta, and only when metadata is present.
     */
    static DatabaseHelper databaseHelper;
    static PreferenceHelper preferenceHelper;

    public SplashShopMetaTask(Context context, Handler handler) {
        SplashShopMetaTask.context = context;
        this.handler = handler;
        response = "";
    }

    @Override
    protected String doInBackground(String... params) {
        int count = 0;
        boolean success = false;

        // The payload hash goes into the URL; GetAllProducts builds its URL without one.
        String payload = Utils.genratePayloadHash(context);
        url = Utils.buildUrl(URL.getShopMeta(), payload, context);
        try {
            do {
                CustomLogger.showLog("Alpha", "inside call server " + url);
                /*
                 * Getting input stream from specified url using http
                 */
                InputStream inpuStream = Utils.getGZipDataStream(context, url);

                if (inpuStream != null) {
                    CustomLogger.showLog("Alpha", "inpuStream is not null in call Server");
                    Reader rd = new InputStreamReader(inpuStream);

                    /*
                     * parse json to corresponding java class object using google gson
                     */
                    Gson gson = new Gson();
                    // Every parsed response is passed to handleShopMeta, even one whose success
                    // flag is false, so a failed attempt can still write preferences and hashes
                    // before the next try. Any exception from parsing or from handleShopMeta goes
                    // to the catch below and stops the retries with 777.
                    SocialDataResponse socialDataResponse = gson.fromJson(rd, SocialDataResponse.class);
                    rd.close();
                    success = socialDataResponse.getSuccess();
                    CustomLogger.showLog("Alpha", "success : " + success);

                    /*
                     * Updating response to local database.
                     */
                    handleShopMeta(socialDataResponse);
                } else {
                    CustomLogger.showLog("Alpha", "inpuStream is null in call Server");
                }
                // count reaches 3 after the third pass, so there are at most three attempts, run
                // back to back.
                count++;

            } while (count <= 2 && !success);

            CustomLogger.showLog("Alpha", "Success is " + success);
            // After three failures, or when the answer cannot be read or stored, the handler gets
            // 777; on success it gets 50.
            Message msg = handler.obtainMessage();

            if (!success) {
                CustomLogger.showLog("Alpha", " failed to response");

                msg.what = 777;
                handler.sendMessage(msg);
            } else {
                CustomLogger.showLog("Alpha", "sending handler to shop data");
                msg.what = 50;
                handler.sendMessage(msg);
            }

        } catch (Exception ex) {
            CustomLogger.showLog("Alpha", "Exception in call server doIn " + ex.toString());
            Message msg = handler.obtainMessage();
            msg.what = 777;
            handler.sendMessage(msg);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

    }

    /**
     * Public and static, so it may be called outside this task, but it needs the static context
     * set by a constructor first; a null response throws at the first getter.
     */
    public static void handleShopMeta(SocialDataResponse socialDataResponse) {
        CustomLogger.showLog("Alpha", "inside store social data");
        // A new PreferenceHelper is built on each call and replaces the static one.
        preferenceHelper = new PreferenceHelper(context);
        /*
         * Taking whole response in MetaData Object
         */
        Metadata metadata = socialDataResponse.getMetadata();

        // Null metadata skips all store details and settings, yet the four hashes at the end are
        // still saved.
        if (metadata != null) {
            /*
             * Taking object of each class giving individual data
             */
            List<Contact> contactList = metadata.getContact();
            List<Social> socialList = metadata.getSocial();
            Plugins plugins = metadata.getPlugins();
            Customs customs = metadata.getCustoms();

            /*
             * Getting single instance of database
             */
            databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.addStoreDetails(contactList, socialList);
            if (plugins != null) {
                preferenceHelper.savePrefernce("android_ga_code", plugins.getAndroidGaCode());
                // Status values are appended to "" so they are stored as text whatever their type;
                // a null status would become the string "null".
                preferenceHelper.savePrefernce("android_ga_status", plugins.getAndroidGaStatus() + "");
                preferenceHelper.savePrefernce("android_flurry_code", plugins.getAndroidFlurryCode());
                preferenceHelper.savePrefernce("android_flurry_status", plugins.getAndroidFlurryStatus() + "");
                preferenceHelper.savePrefernce("push_status", plugins.getPush_status());
                // Push credentials are saved only when the status text has no 0 in it: "1" saves
                // them, while "0", or any value containing a 0 such as "10", leaves earlier saved
                // ones in place.
                if (!plugins.getPush_status().contains("0")) {
                    preferenceHelper.savePrefernce("push_application_id", plugins.getPush_application_id());
                    preferenceHelper.savePrefernce("push_client_key", plugins.getPush_client_key());
                }

            }
            if (customs != null) {
                Categorylayout categorylayout = customs.getCategorylayout();
                if (categorylayout != null) {
                    preferenceHelper.savePrefernce("category_status", categorylayout.getStatus() + "");
                    // This reads customs_type before this call writes it below, so it logs the
                    // value from an earlier run.
                    CustomLogger.showLog("SQL", "get the prefernce value " + preferenceHelper.getPreference("customs_type"));
                }
                Homelayout homelayout = customs.getHomelayout();
                SplashLayout splashlayout = customs.getSplashlayout();
                if (homelayout != null) {
                    preferenceHelper.savePrefernce("customs_type", homelayout.getStatus() + "");
                    CustomLogger.showLog("SQL", "get the prefernce value " + preferenceHelper.getPreference("customs_type"));
                    if (homelayout.getStatus() == 1) {
                        // With home layout status 1, all four sections are dereferenced, so the
                        // response must include each of them.
                        Section1 section1 = homelayout.getSection1();
                        // Each section's status is saved as text, and its banner rows are added
                        // only when it is 1; for example, status 0 saves "0" and skips the insert.
                        preferenceHelper.savePrefernce("section1", section1.getStatus() + "");
                        if (section1.getStatus() == 1) {
                            List<SectionDatum> sectiondata1 = section1.getSectionData();
                            // databaseHelper was set earlier in this call, so it is never null
                            // here.
                            databaseHelper.addBannerTopDetails(sectiondata1);
                        }
                        Section2 section2 = homelayout.getSection2();
                        preferenceHelper.savePrefernce("section2", section2.getStatus() + "");
                        if (section2.getStatus() == 1) {
                            CustomLogger.showLog("Alpha", "inside store section 2 data");
                            List<SectionDatum_> sectiondata2 = section2.getSectionData();
                            databaseHelper.addBannerMiddleDetails(sectiondata2);
                        }
                        Section3 section3 = homelayout.getSection3();
                        preferenceHelper.savePrefernce("section3", section3.getStatus() + "");
                        if (section3.getStatus() == 1) {
                            SectionData sectionData = section3.getSectionData();
                            databaseHelper.addBannerBottomDetails(sectionData);
                        }
                        Section4 section4 = homelayout.getSection4();
                        preferenceHelper.savePrefernce("section4", section4.getStatus() + "");
                        if (section4.getStatus() == 1) {
                            List<SectionDatum4> sectionData4 = section4.getSectionData();
                            databaseHelper.addBannerListDetails(sectionData4);
                        }


                    }

                }
                if (splashlayout != null) {
                    // The splash flag is only ever set to true here; a response without a splash
                    // layout leaves an earlier true in place.
                    preferenceHelper.savePrefernceBoolean("splash", true);
                    // Appending "" turns a null field into the text "null", which is what gets
                    // stored.
                    preferenceHelper.savePrefernce("applogo", splashlayout.getApplogo() + "");
                    preferenceHelper.savePrefernce("logoflag", splashlayout.getLogoflag() + "");
                    preferenceHelper.savePrefernce("watermark", splashlayout.getWatermark() + "");
                    preferenceHelper.savePrefernce("bgcolor", splashlayout.getBgcolor() + "");
                }
            }
        }

        // Saved on every call, including ones with null metadata or a false success flag.
        preferenceHelper.savePrefernce("social_hash", socialDataResponse.getSocialHash());
        preferenceHelper.savePrefernce("contact_hash", socialDataResponse.getContactHash());
        preferenceHelper.savePrefernce("plugins_hash", socialDataResponse.getPluginsHash());
        preferenceHelper.savePrefernce("customs_hash", socialDataResponse.getCustomsHash());

    }
}
