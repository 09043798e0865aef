/*
 * Runs the launch screen and loads the app's remote configuration before the main screen opens.
 * onCreate first sets up analytics, push-message settings and the screen size. It then starts
 * DownloadTask in the background and scales in a second splash image. The task registers or
 * unregisters the device for C2DM messages, then calls setOnline, which downloads a tagged
 * configuration text, saves it to preferences and parses each tag pair into static fields that
 * other screens read. When the task ends it either opens Drip or shows a connection error and
 * closes. Static helpers build the rate-app dialog, map notification levels and test connectivity.
 */
package prireto.htc.desire.s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.sql.Time;

/* This class is the first which is been called upon the app is been open
* 
* Two functions:
* 1. Load 2nd splash screen image
* 2. Load configuration other than RSS feeds
* 
*/

public class splash extends Activity {
    public static SharedPreferences.Editor LEed;
    public static SharedPreferences LEhState;    
    public static SharedPreferences.Editor TLEed;
    public static SharedPreferences TLEhState;
    									
	public String cache_key;
	public serverCom scom;
	public static AdView adview;

	/*General Settings*/
	public static final String CACHE_PATH = "/data/data/prireto.htc.desire.s/cache/";
	public static final String THUMBNAIL_PATH = "/data/data/prireto.htc.desire.s/cache/thumbnails/";
	public static final String PATH = "/data/data/prireto.htc.desire.s/";
	/**
	 * Return codes of setOnline; DownloadTask compares the result against
	 * INTERNET_CONNECTIVITY_PROBLEM to decide whether to show the error toast.
	 */
	public static final int INTERNET_CONNECTIVITY_PROBLEM = 1;
	public static final int ALLRIGHT = 2;
	public static final int KeepLastThumbnailsInCache = 200;
	/**
	 * Cache lifetime in milliseconds; setOnline replaces it with the CACHE_TTL value converted
	 * from minutes.
	 */
	public static long EXPIRATION_TIME = 10000000;
	public static final String emailOfSender = "info@newsfeed.example";
	public static final String PACKAGE_NAME = "prireto.htc.desire.s"; //CHANGE EVERY package name changed
	public static final String LOGO_NAME = "HTC Desire S";
	public static final String BASE_FEED_URL = "http://feeds.example/htc/desire_s/rss.xml";
	public static final String FULL_PRODUCT_NAME = "HTC Desire S";
	/***************/
	
	public static final int SPLASH_DELAY = 6; //seconds
	/**
	 * Cleared to null before each fetch in DownloadTask; onPostExecute treats a null value as a
	 * failed load and closes the screen.
	 */
	public static String lead_feed;
	/**
	 * Feed address with the number of posts to request; setOnline rebuilds it from
	 * LATEST_FEED_ITEMS.
	 */
	public static String late_site_name = BASE_FEED_URL + "?linkto=source&content=full&posts=20&atts=true";
    /**
     * Created when the class loads and shared by all instances; it delays dialogRunner and
     * supplies the Message that DownloadTask sends through configHandler.
     */
    public static Handler handler = new Handler();
    public static String late_feed_item = "20";
    public static boolean is_admob = false;
    public static Resources resources;
    public static boolean from_sync = false;
    /**
     * Set true only when the config gives neither a banner URL nor ADMOB_ENABLED "1", so the
     * banner space can be dropped.
     */
    public static boolean no_banner_atall = false;
    /**
     * Both are set in onStart by comparing the installed version name with the saved one.
     */
    public static boolean firstRun = false;
    public static boolean isUpgrade = false;
    /**
     * True only when IMAGE_PROXY equals "prireto-resizer", ignoring case.
     */
    public static boolean use_caching_proxy = false;
    public static BitmapDrawable sMap; //Splash image, large
    public static Bitmap bMap; //Banner image
    /**
     * Count of popular items as text; it defaults to "10" when the config tag is empty.
     */
    public static String pop_feed_item;
    /**
     * The popup, wall title and wall description texts have every %fullname% replaced by
     * FULL_PRODUCT_NAME.
     */
    public static String popupText;
    public static String wallPostTitle;
    public static String wallPostDescription;
    public static Integer articlesViewed = 0;
    public static int orientation;
    /**
     * Number of articles read before the rate popup; RATE_POPUP_ARTICLES overrides it, and 3 is
     * restored when that tag is empty or absent.
     */
    public static int rateAppThreshold =3;
    /**
     * When this equals 2, onStart skips incrementing the app-open counter.
     */
    public static Integer rateFilesLoaded = 0;
    public static final int rateAppDialog = 0;
    /**
     * Chooses the trigger text that createRateDialog reports to analytics.
     */
    public static boolean doneAndroidShare = false;
    /**
     * 1 after the user picks Rate, 2 after Feedback; the same value is saved under "AppRated".
     */
    public static Integer rateAction;
    /**
     * App-open count, read from the "AppOpenCounter" setting and incremented once per onStart.
     */
    public static Integer appCounter = 1;
    
	public static int scrH;//SCREEN HIGHT
	public static int scrW;//SCREEN WIDTH

    public static boolean C2DMEnabled = true;	// Default value if not stated in "Options" screen
    public static String C2DMLevel = null; // Default value if not stated in "Options" screen
    /**
     * Loaded in setEnvironment; null when no ID is stored. DownloadTask uses it to decide between
     * register, unregister or no action.
     */
    public static String C2DMRegistrationId = null;
    /**
     * True when the "C2DMRetry" setting is "1"; it forces a new registration even if an ID already
     * exists.
     */
    public static boolean C2DMRetry = false;
    /**
     * Set when a legacy disabled flag is mapped to level "Off" in initC2DMSettings.
     */
    public static boolean showSettingsScreen = false;
    
    /**
     * First holds the config URL from resources, then the downloaded text. On a bad download
     * setOnline replaces it with the "No RSS feed" message, which onPostExecute checks for.
     */
    public static String online_config;

    
    /**
     * Only the end of the scale animation matters. It schedules the loading dialog SPLASH_DELAY
     * seconds later (6000 ms), so the dialog appears only if loading outlasts the animation plus
     * that delay; onPostExecute cancels the pending post.
     */
    Animation.AnimationListener splashAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			
            handler.postDelayed(dialogRunner, SPLASH_DELAY * 1000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
        
    };
    
    /**
     * Assigned in onCreate; static so onPostExecute can remove the same Runnable from the shared
     * handler.
     */
    public static Runnable dialogRunner;
	/**
	 * The single loading dialog; it is dismissed in onPause and onDestroy so it does not outlive
	 * this activity's window.
	 */
	public static ProgressDialog dialog = null;
	public ImageView splash_2;
	
	// Used to hold current context - Easy access for C2DM receiver class
	public static Context splashContext;
	/* Called when app is opened */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before DownloadTask starts, because doInBackground reads C2DMLevel, C2DMRetry
		// and C2DMRegistrationId, which are set here.
		setEnvironment(this,true);

		// The background load starts before the layout is set and runs alongside the splash
		// animation.
		new DownloadTask().execute("");
		
		// Get the root_path and other things
        resources = getResources();
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// getting orientation and screen height and width
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
	    orientation = getResources().getConfiguration().orientation;
		
	    // In landscape the width and height are swapped, so scrW and scrH always hold portrait
	    // values. For example, a display reporting 800x480 in landscape gives scrW 480 and scrH
	    // 800.
	    switch(orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			scrW = display.getWidth();
			scrH = display.getHeight();
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
			scrH = display.getWidth();
			scrW = display.getHeight();
			break;
		// Undefined or square orientations are treated as portrait.
		default:
			scrW = display.getWidth();
			scrH = display.getHeight();
			
		}
	    
	    setContentView(R.layout.splash);

				
		// Loading progressdialog
        dialogRunner = new Runnable() {
	    	   public void run() {
	    		   //To ensure there's only one dialog popup
	    		   try {
	     			  if (dialog != null)
	     			    dialog.dismiss();
	     			  dialog = ProgressDialog.show(splash.this, "", "Loading. Please wait...", true);
	     			 }
	     			 catch (Exception e) {
	     			 }
	    	   }	
        	};
	
        //splash 2 animation
    	Animation splashScr = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, display.getWidth()/2, display.getHeight()/2);
    	// Over 500 ms the image grows from zero to full size, centred on the middle of the
    	// display.
    	splashScr.setDuration(500);
    	splashScr.setAnimationListener(splashAnimationListener);
	    		    
        splash_2 = (ImageView) findViewById(R.id.SplashImg);
        // setAnimation without a start time starts the animation on the view's first drawn frame.
        splash_2.setAnimation(splashScr);

	}
	
	// Code to register the device
    public void registerC2DM() {
    	// Asks the C2DM service to register this app for the given sender. The PendingIntent
    	// identifies the app, and the registration ID arrives later by broadcast rather than being
    	// returned here.
    	Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
    	registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0)); // boilerplate
    	registrationIntent.putExtra("sender", emailOfSender);
    	startService(registrationIntent);
    }

    /* UNREGISTER when needed */
    public void unregisterC2DM() {
    	// Same request shape as registerC2DM, without a sender; the service drops this app's
    	// registration.
    	Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
    	unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0)); // boilerplate
    	startService(unregIntent);
    }
    
    /* First Async Task to be run */
    
     class DownloadTask extends AsyncTask<String, Void, Object> {
            
    		// Load Online configuration
            protected Void doInBackground(String... args) {
            	 // Device Registration
            	 boolean isLocaleC2DMupdateneeded = UserUtils.saveLocale(getApplicationContext());
		        // After a locale change, the retry flag is saved and set, so the branch below
		        // registers again and sends the new locale.
		        if(isLocaleC2DMupdateneeded) {
		        	// need to send the locale information to server
		        	Settings C2DMERetry = new Settings("C2DMRetry");
		        	C2DMERetry.WriteSettings(getApplicationContext(), "1");
		        	C2DMRetry = true;
		        }
		        
		        // Level "Off" or an existing ID with no retry pending means no new registration.
		        // Of those, only "Off" together with a stored ID unregisters. Examples: level "2"
		        // with no ID registers; "Off" with an ID unregisters; "3" with an ID and no retry
		        // does nothing.
		        if (C2DMLevel.equalsIgnoreCase("Off") || ((C2DMRegistrationId != null) && !C2DMRetry)) {
		        	if (C2DMLevel.equalsIgnoreCase("Off") && (C2DMRegistrationId != null)) {
		        		// need to unregister device
		        		unregisterC2DM();
		        	}
		        }
		        else {
		        	// Could be a device which was not registered due to no connectivity
		        	registerC2DM();
		        }
            		
					   					
            		scom = new serverCom();
            		lead_feed = null;
					// Runs the full config load and also the content update (isContentUpdater
					// true), without replacing the first page.
					int flag= setOnline(splash.this, scom, true, false);
					if(flag == INTERNET_CONNECTIVITY_PROBLEM) {
						// doInBackground runs off the UI thread, so the error toast is sent as a
						// message to configHandler, which runs on the main thread.
						configHandler.sendMessage(handler.obtainMessage());
					}
					// onPostExecute runs after this whether the load succeeded or not.
					return null;        	
        };

        @Override
        protected void onPostExecute(Object result) {
   	                    
            // Hides the dialog and cancels a pending dialogRunner, so a dialog cannot pop up after
            // loading has finished.
            if (dialog != null) {
            	dialog.hide();
            }
            if (handler != null) {
		    	handler.removeCallbacks(dialogRunner);
		    }
	      
		    // Cover the case that no internet exist
		    if(online_config == null || lead_feed == null || online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") || lead_feed.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")) {
				   // The toast is skipped if the activity is already finishing, for example after
				   // configHandler has closed it.
				   if (!isFinishing())
				       Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you have Internet connection and try again.",Toast.LENGTH_LONG).show();
				   finish();
			   }
		    else {
            // On success Drip opens and the splash finishes, so Back does not return to it.
            startActivity(new Intent().setClass(getApplicationContext(), Drip.class));
            finish();
		    }

     }
	}

	
    /* Load the online configuration */
    public static int setOnline(Context c, serverCom scom, boolean isContentUpdater, boolean replaceFirstPage) {
    	// Fetches the config text and parses it into static fields. It returns
    	// INTERNET_CONNECTIVITY_PROBLEM if the fetch throws, returns the "No RSS feed" message,
    	// lacks </SETTINGS> or lacks <LATEST_FEED_ITEMS>; otherwise it returns ALLRIGHT. Each
    	// value is cut out with indexOf and substring, and the offset added to the start index is
    	// the opening tag's length, e.g. 11 for "<CACHE_TTL>".
    	online_config = c.getResources().getString(R.string.config_url);
    	downloadMan dm = new downloadMan();
    	String where;
    	try {
			online_config = scom.getAns(online_config, "", "");
			SharedPreferences statePref = c.getSharedPreferences("Prireto", Context.MODE_PRIVATE);  
			SharedPreferences.Editor psEdit = statePref.edit();
			if (online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") || !online_config.contains("</SETTINGS>")) {
				   return INTERNET_CONNECTIVITY_PROBLEM;
			}
			
			// The raw config is saved under "Prireto" only after it passes the </SETTINGS> check.
			psEdit.putString("Prireto", online_config);
			psEdit.commit();
			   
		} catch (IOException e) {
			e.printStackTrace();
			return INTERNET_CONNECTIVITY_PROBLEM;
		}
		
		if ((online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") || !online_config.contains("<LATEST_FEED_ITEMS>"))) {
			// Forcing the failure message here makes onPostExecute treat a config without
			// LATEST_FEED_ITEMS as a connection failure.
			online_config = "No RSS feed seems to be available in the URL which was entered, please try again.";
			return INTERNET_CONNECTIVITY_PROBLEM;
		}    		
		
      	int splash_img_start = online_config.indexOf("<SECOND_SPLASH>");
      	int splash_img_end = online_config.indexOf("</SECOND_SPLASH>");
      	
      	// 15 is the length of "<SECOND_SPLASH>".
      	String splash_url = online_config.substring(splash_img_start+15, splash_img_end);

	    	// An empty tag clears sMap. Any URL not ending in ".png" is saved under the .jpg name.
	    	if(splash_url.length() > 0) {
	     		String file_name = "";
	    		if(splash_url.endsWith(".png")) {
	    			file_name = "splash2.png";
	    		}else {
	    			file_name = "splash2.jpg";
	    		}

	    		dm.DownloadFromUrl(splash_url, file_name);
	    		where = PATH + file_name;
	    		// The image is loaded from the file just written under PATH, using the static
	    		// resources set in onCreate.
	    		sMap = new BitmapDrawable(resources, where);
	    	}else {
	    		sMap = null;
	    	}
	     	
	      	int cache_start = online_config.indexOf("<CACHE_TTL>");
	      	int cache_end = online_config.indexOf("</CACHE_TTL>");
	      	String cache_experation = online_config.substring(cache_start+11, cache_end);
	      	
	      	// Cache TTL is given in minutes
	      	if(cache_experation.length() > 0) {
	      		// TTL minutes to milliseconds: "15" becomes 15*60*1000 = 900000. An empty tag
	      		// gives 750000 ms (12.5 minutes).
	      		EXPIRATION_TIME = Integer.valueOf(cache_experation)*60*1000;
	      	}else {
	      		EXPIRATION_TIME = 750000;
	      	}
	      	
	      	
	     	int banner_url_start = online_config.indexOf("<BANNER_URL>");
	    	int banner_url_end = online_config.indexOf("</BANNER_URL>");
	    	
	    	String banner_url = online_config.substring(banner_url_start+12, banner_url_end); 	
	    	    	
	    	// A banner URL takes priority: ADMOB_ENABLED is read only when BANNER_URL is empty.
	    	// There "1" turns on ads with the given publisher ID, "0" removes the banner, and any
	    	// other value leaves bMap and no_banner_atall unchanged.
	    	if(banner_url.length() > 0) {
	    		String file_name="";
	    		if(banner_url.endsWith(".png")) {
	    			file_name = "banner.png";
	    		}else {
	    			file_name = "banner.jpg";
	    		}
	    		
	    		dm.DownloadFromUrl(banner_url, file_name);
	    		where = PATH + file_name;
	    		bMap = BitmapFactory.decodeFile(where);
	    	}else {
	    		
	    		//Adsense
		      	int admob_on_start = online_config.indexOf("<ADMOB_ENABLED>");
		      	int admob_on_end = online_config.indexOf("</ADMOB_ENABLED>");
		      	
		      	String admob_enabled = online_config.substring(admob_on_start+15, admob_on_end); 
		      	
		      	if(admob_enabled.equalsIgnoreCase("1")) {
		      		   
					bMap = null;
					
					int admob_id_start = online_config.indexOf("<ADMOB_ACCOUNT>");
					int admob_id_end = online_config.indexOf("</ADMOB_ACCOUNT>");
					
					// 15 is the length of "<ADMOB_ACCOUNT>".
					String admob_key = online_config.substring(admob_id_start+15, admob_id_end);  
					
					AdManager.setPublisherId(admob_key);
									
		      	}else if(admob_enabled.equalsIgnoreCase("0")){
		      		
		      		//without admob or banner, so remove the empty space
		      		bMap = null;
		      		no_banner_atall = true;

		      	}        	
	    		
	    	}
	    	
	    	int latest_feed_items_start  = online_config.indexOf("<LATEST_FEED_ITEMS>");
	    	int latest_feed_items_end   = online_config.indexOf("</LATEST_FEED_ITEMS>");
	    	
	    	late_feed_item = online_config.substring(latest_feed_items_start+19, latest_feed_items_end);

	    	// For example, "30" requests posts=30. An empty tag falls back to 20 for both the URL
	    	// and late_feed_item.
	    	if(late_feed_item.length() > 0)
	    	{
	    		late_site_name = BASE_FEED_URL + "?linkto=source&content=full&posts="+late_feed_item+"&atts=true";
	    	}
	    	else
	    	{
	    		late_site_name = BASE_FEED_URL + "?linkto=source&content=full&posts=20&atts=true";
	    		late_feed_item = "20";
	    	}

	    	int pop_feed_start  = online_config.indexOf("<POPULAR_FEED_ITEMS>");
	    	int pop_feed_end   = online_config.indexOf("</POPULAR_FEED_ITEMS>");
	    	
	    	// 20 is the length of "<POPULAR_FEED_ITEMS>".
	    	pop_feed_item = online_config.substring(pop_feed_start+20, pop_feed_end);
	    	if(pop_feed_item.length() < 1) {
	    		pop_feed_item = "10";
	    	}

	    	int popup_text_start = online_config.indexOf("<INSTALL_POPUP>");
	    	int popup_text_end  = online_config.indexOf("</INSTALL_POPUP>");
	    	
	    	popupText = online_config.substring(popup_text_start+15, popup_text_end);
			popupText = popupText.replace("%fullname%", FULL_PRODUCT_NAME);
	    	
	    	int wall_title_start = online_config.indexOf("<WALL_POST_TITLE>");
	    	int wall_title_end  = online_config.indexOf("</WALL_POST_TITLE>");
	    	
	    	wallPostTitle = online_config.substring(wall_title_start+17, wall_title_end);
	    	wallPostTitle = wallPostTitle.replace("%fullname%", FULL_PRODUCT_NAME);


	    	int wall_desc_start = online_config.indexOf("<WALL_POST_DESC>");
	    	int wall_desc_end  = online_config.indexOf("</WALL_POST_DESC>");
	    	
	    	wallPostDescription = online_config.substring(wall_desc_start+16, wall_desc_end); 
	    	wallPostDescription = wallPostDescription.replace("%fullname%", FULL_PRODUCT_NAME);
	    	
	    	int image_proxy_start = online_config.indexOf("<IMAGE_PROXY>");
	    	int image_proxy_end = online_config.indexOf("</IMAGE_PROXY>");
	    	
	    	String is_use_caching_proxy = online_config.substring(image_proxy_start+13, image_proxy_end); 	
	    	
	    	if(is_use_caching_proxy.equalsIgnoreCase("prireto-resizer")) {
	    		use_caching_proxy = true;
	    	}else {
	    		use_caching_proxy = false;
	    	}

	    	// Number of articles required for Rate app popup
	    	int image_rateApp_start = online_config.indexOf("<RATE_POPUP_ARTICLES>");
	    	int image_rateApp_end = online_config.indexOf("</RATE_POPUP_ARTICLES>");
	    	
	    	// Only this tag may be missing altogether: when indexOf returns -1, rateNum is empty
	    	// and the threshold falls back to 3.
	    	String rateNum = image_rateApp_start < 0 ? "" : online_config.substring(image_rateApp_start+21, image_rateApp_end); 	
	    	if(rateNum.length() > 0) {
	    		rateAppThreshold = Integer.parseInt(rateNum);
	    	}else {
	    		rateAppThreshold = 3;
	    	}
            
	    	// compareAndSet lets only one caller load items at a time; if a load is already
	    	// running, this call skips loading. The flag is cleared once loadItems returns.
	    	if ((isContentUpdater) && Lead.loadingMoreItems.compareAndSet(false, true)) {
	    		Lead.no_more_items = false;
	    		Lead.loadItems(c, dm, scom, replaceFirstPage);            		
	    		Lead.loadingMoreItems.set(false);
	    	}
		return ALLRIGHT;

    }
  
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Set the orientation
		orientation = newConfig.orientation;
	}

    @Override
    public void onStop() {
    	
    	super.onStop();    
    }
    
    @Override
    public void onDestroy() {
    	if(dialog !=null) {
    		  try { 
    		    	dialog.hide();
    				dialog.dismiss();

    		  }
    		  catch (Exception e) {}
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onStart() {
    	// Compare the versions to detect an upgrade or a first run
    	PackageManager pm = getPackageManager();
    	String currentVersionName = null;
    	try{
    		// If this lookup fails, currentVersionName stays null and isUpgrade keeps its earlier
    		// value.
    		PackageInfo pi = pm.getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);
    		currentVersionName = pi.versionName;
    	}catch (Exception e) {
		}

    	String savedVersion = new Settings("PriretoVersion").ReadSettings(this);
    	if(currentVersionName != null) {
    		// Any difference from the saved name counts as an upgrade, including an empty saved
    		// value on first install.
    		isUpgrade = savedVersion.equalsIgnoreCase(currentVersionName) ? false : true;
    	}
    	if(savedVersion == "") {
    		firstRun = true;
    	}
    	
    	// Drip.tracker was created by setEnvironment in onCreate, which runs before onStart.
    	if(isUpgrade)
    		Drip.tracker.trackEvent("Upgrades", currentVersionName, FULL_PRODUCT_NAME, 1);
    	
    	// Reads the stored count, adds one and writes it back. "4" becomes 5; an empty or
    	// unparseable value restarts the count at 1.
    	if(rateFilesLoaded != 2) {
    		// Increment the app counter
        	Settings appCounterSettings = new Settings("AppOpenCounter");
        	String s = appCounterSettings.ReadSettings(this);
        	try {
           	  appCounter = Integer.parseInt(s) + 1;
          	} catch(NumberFormatException e) {
            	e.printStackTrace();
            	appCounter = 1;
          	}  
          	appCounterSettings.WriteSettings(this, appCounter.toString());
    	}

    	
       	super.onStart();
       	
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	
    	// Coming back to this stopped activity closes it instead of showing the splash again.
    	finish();
    }
    
    @Override
    public void onResume() {   	

       	super.onResume();
    }

    @Override  
    public void onPause() {  
       super.onPause();
       
       if(dialog !=null) {
    	  try { 
	    	dialog.hide();
			dialog.dismiss();
    	  }
		  catch (Exception e) {}
       }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean retVal = true;

         // Back sends the whole task to the background instead of finishing, so the load keeps
         // running; returning true consumes the key.
         if (keyCode == KeyEvent.KEYCODE_BACK) {         	
            moveTaskToBack(true);
		 }else{
			 retVal = super.onKeyDown(keyCode, event);
		 }
       return retVal;
    }
    
    
    // Dialog 2- Rate app dialog when more than RATE APP THRESHOLD views
    public static Dialog createRateDialog(int id, Context runContext, String currentVersion) {

    	// Logs a "Rate Popup" event with its trigger, then builds a dialog. Rate opens the store
    	// page and Feedback opens a mail intent; each logs the choice and saves "AppRated" as 1 or
    	// 2. Cancelling the dialog saves nothing.
    	AlertDialog.Builder dialog = new AlertDialog.Builder(runContext);
    	final Context dialogContext = runContext;
    	final String currentAppVersion = currentVersion;
    	final Context rc = runContext;	// We can't straightaway use runContext (complains var should be final)
    	
    	String trigger;
    	if(doneAndroidShare) {
    		trigger = "Shared an article";
    	}
    	else {
    		trigger = "Read " + rateAppThreshold + " articles";
    	}

    	Drip.tracker.trackEvent("Rate Popup", trigger, "Popup", 1);

    	final String s = trigger;
        
        dialog.setMessage("Show your support by rating it 5 stars!\nDon't think it deserves 5 stars? Tell us why.\nThanks!");
    	dialog.setTitle("Like our app?");
    	dialog.setCancelable(true);
 
        dialog.setPositiveButton("Rate 5 Stars", new DialogInterface.OnClickListener() {
            @Override
           	public void onClick(DialogInterface dialog, int id) {
            	Intent i = new Intent(Intent.ACTION_VIEW);
    			// NEW_TASK is needed because runContext may not be an Activity.
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
	    		rc.startActivity(i);
            	
    			Drip.tracker.trackEvent("Rate Popup", s, "Rate", 1);

            	dialog.dismiss();
            	
            	Settings rateSettings = new Settings("AppRated");
    			rateAction = 1;
    			rateSettings.WriteSettings(dialogContext, "1");
           	}
        });
        
        dialog.setNeutralButton("Feedback", new DialogInterface.OnClickListener()  {
            @Override
           	public void onClick(DialogInterface dialog, int which) {
            	Intent i = new Intent(Intent.ACTION_VIEW);
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse(resources.getString(R.string.mailto_address)));
				i.putExtra(Intent.EXTRA_SUBJECT, "Prireto HTC Desire S Feedback");
				// The feedback mail body carries the device model, Android release, build and app
				// version.
				String message_info = "\n\nDevice info:\nModel: " + Build.MODEL + ", Product Name: " + Build.PRODUCT 
											+ "\nAndroid Version: " + Build.VERSION.RELEASE + ", Build: " + Build.DISPLAY
											+ "\n\nApp Version: " + currentAppVersion;
				i.putExtra(Intent.EXTRA_TEXT, message_info);

	    		rc.startActivity(i);
            	
    			Drip.tracker.trackEvent("Rate Popup", s, "Feedback", 1);

            	dialog.dismiss();
            	
            	
            	Settings rateSettings = new Settings("AppRated");
            	rateAction = 2;
            	rateSettings.WriteSettings(dialogContext, "2");
           	}
        });
        
        return dialog.create();
    }    
    
 // Convert integer value to notification level (should be string value)
    public static String getNotificationLevel (int c2dmLevelPref) {
    	String s;
    	// Maps the preference index to a level string: 0 "Off", 1 "5", 2 "3", 3 "2", 4 "0", and
    	// any other value "2". For example, a stored 2 yields "3".
    	switch(c2dmLevelPref) {
    	case 0:
    		s = "Off";
    		break;
    	case 1:
    		s = "5";
    		break;
    	case 2:
    		s = "3";
    		break;
    	case 3:
    		s = "2";
    		break;
    	case 4:
    		s = "0";
    		break;
    	default:
    		s = "2";
    	}
    	
    	return s;
    }
    
    
    public static boolean testConnectivity(Context context)
    {
   	 // Get the Connectivity Manager
       ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       
       // Get details on the currently active default data network
       NetworkInfo info = conMgr.getActiveNetworkInfo();
       
       // getActiveNetworkInfo returns null when no network is active, so either case returns
       // false.
       if (info != null && info.isConnected()) {
    	  return true;
       }else {
    	   
    	   return false;
       }

         
     }    
    
	public static void setEnvironment(Context context, boolean isSplashScreen) {

		// The tracker is created once per process and reused by later calls.
		if(Drip.tracker == null) {
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			Drip.tracker.startNewSession("UA-00000000-0", 10, context);
		}

		// Sets the C2DM flags and level before the stored registration ID is read below.
		initC2DMSettings(context);
		
		// Populate the default values of the Settings menu items
		PreferenceManager.setDefaultValues(context, R.xml.settings_menu, false);

	     // Check if C2DMRegistrationId has changed  
        Settings C2DMERegistrationSettings = new Settings("C2DMRegistrationId");
        String t = C2DMERegistrationSettings.ReadSettings(context);
        // An empty stored value means no registration ID.
        if (!t.equalsIgnoreCase("")) {  
       	    C2DMRegistrationId = t; 
        }
        else {  
       	    C2DMRegistrationId = null;
        }
        
        if(isSplashScreen) {
        	// Only the splash screen records its start time in Drip.t.
        	Drip.t = new Time(System.currentTimeMillis());
        }
	}

	/* This function will read the settings related to C2DM*/
	public static void initC2DMSettings(Context context) {
		
     	Settings C2DMERetry = new Settings("C2DMRetry");
        String x = C2DMERetry.ReadSettings(context);
        // Only "1" enables a retry; an empty or any other value leaves it off.
        C2DMRetry = (x.equalsIgnoreCase("1") ? true : false);
		Settings C2DMEnabledSettings = new Settings("C2DMEnabled");
        String s = C2DMEnabledSettings.ReadSettings(context);
        // An empty or any non-"0" value keeps push messages enabled.
        if (s.equalsIgnoreCase("")) {
        	C2DMEnabled = true;
        }
        else {
        	if (s.equalsIgnoreCase("0")) {
        		C2DMEnabled = false;
        	}
        	else {
        		C2DMEnabled = true;
        	}
        }
  
        
     // Get the default values to identify the notification level
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // -9999 marks a missing "notificationLevel" key. In that case an enabled legacy flag maps
        // to level "2", while a disabled one maps to "Off", flags the settings screen and stores
        // 0, so the next run takes the normal path.
        int c2dmtemp = sp.getInt("notificationLevel", -9999);
        if(c2dmtemp == -9999) {
        	// Edge case - user needs to update the settings menu
        	if(C2DMEnabled) {
        		C2DMLevel = "2";
        	}else {
        		C2DMLevel = "Off"; 
        		splash.showSettingsScreen = true;
        		// We needed to read the depracated "C2DMEnabled" and map it
        		SharedPreferences.Editor sped = sp.edit();
        		sped.putInt("notificationLevel", 0); 
        		sped.commit();
        	}
        }else {
            C2DMLevel = splash.getNotificationLevel(c2dmtemp);
        }

	}
	
    /**
     * Created with the activity on the UI thread, so handleMessage runs there; it shows the
     * connection error and closes the splash.
     */
    Handler configHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	 Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you have Internet connection and try again.",Toast.LENGTH_LONG).show();
        	 finish();
        }
    	
    };	
}
