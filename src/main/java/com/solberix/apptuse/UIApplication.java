/*
 * Sets up process-wide services when the app starts: push messaging keyed by stored preferences,
 * the shared image loader and the analytics property code. It also caches one analytics tracker
 * per TrackerName in a map. A static flag records whether an activity is visible, and only
 * activityResumed and activityPaused change it.
 */
package com.solberix.apptuse;

import android.app.Application;
import android.content.Context;

import com.apptuse.app01280639.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solberix.apptuse.helper.CustomLogger;
import com.solberix.apptuse.helper.PreferenceHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.parse.Parse;
import com.parse.PushService;

import java.util.HashMap;

public class UIApplication extends Application {

    /**
     * Assigned at the start of onCreate and holds the Application instance itself.
     */
    private static Context context;

    /**
     * Holds one tracker per TrackerName, filled lazily by getTracker under that method's
     * synchronized lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private static String PROPERTY_ID = "";

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     * <p/>
     * Trackers are cached in the Application object so that each one is created only once per
     * application instance.
     */
    public enum TrackerName {

        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    
    @Override
    public void onCreate() {
    	CustomLogger.showLog("ronin","oncreate() application");CustomLogger.showLog("Notification","in progress init()");
        super.onCreate();
        context = this;
    	PreferenceHelper helper = new PreferenceHelper(context);
    	CustomLogger.showLog("Notification","hello : its init()");
        // Push setup reads its id and client key from stored preferences and makes TabActivity the
        // default target opened from a push.
        init(context);
        initImageLoader(getApplicationContext());
        PROPERTY_ID = helper.getPreference("android_ga_code");
        CustomLogger.showLog("Application","In Application class");
    }

	public static void init(Context context) {
		PreferenceHelper helper = new PreferenceHelper(context);
		String  app_id = helper.getPreference("push_application_id");
		String Client_key = helper.getPreference("push_client_key");
		Parse.initialize(context,app_id , Client_key);
		CustomLogger.showLog("Application","initialized : " + app_id);
		PushService.setDefaultPushCallback(context,TabActivity.class);
	}

	/**
	 * Builds a tracker the first time an id is requested and returns the cached one afterwards, so
	 * appKey only matters on the first call for APP_TRACKER. The other ids are built from the
	 * R.xml.app_tracker configuration.
	 */
	synchronized Tracker getTracker(TrackerName trackerId,String appKey) {
        CustomLogger.showLog("Application","In Application class getTracker PID" + appKey);
        if (!mTrackers.containsKey(trackerId)) {
            
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t=null;

            if(trackerId==TrackerName.APP_TRACKER)
            {
            	t = analytics.newTracker(appKey);
            }
            else
            {
            	t = (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.app_tracker)
            			: analytics.newTracker(R.xml.app_tracker);
            }
            
          mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);

    }
	
	public static void initImageLoader(Context context) {
		// Background loading threads run at NORM_PRIORITY - 2, which is 3. Only one size of each
		// image is kept in the memory cache, disk cache files are named by MD5 hash, and queued
		// tasks run first-in, first-out.
		ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs()
				.build();	
		// ImageLoader is a singleton that must be initialised before any image is displayed, which
		// is why this runs from onCreate.
		ImageLoader.getInstance().init(config);
	}
	
	 private static boolean activityVisible;
	    public static boolean isActivityVisible() {
	        return activityVisible;
	    }

	    public static void activityResumed() {
	        activityVisible = true;
	    }

	    public static void activityPaused() {
	        activityVisible = false;
	    }
	 
	    
}
