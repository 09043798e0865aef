/*
 * Shows an animated splash screen while a background task loads the remote configuration and feed
 * items, then opens Drip or finishes with a connection toast. onCreate runs setEnvironment first,
 * so C2DMLevel and Drip.tracker are set before DownloadTask and onStart use them.
 * DownloadTask.doInBackground syncs C2DM registration and calls setOnline, which parses the tagged
 * config into static fields other classes read. When the splash animation ends, a progress dialog
 * is scheduled six seconds later; onPostExecute cancels it and picks the next screen.
 */
package prireto.samsung.galaxy.y;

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

public class splash extends Activity {

	/**
	 * Request id for the rate dialog; 1 and 2 below are the two result codes setOnline returns.
	 */
	public static final int rateAppDialog = 0;
	public final static int INTERNET_CONNECTIVITY_PROBLEM = 1;
	public final static int ALLRIGHT = 2;
	public static final String PATH = "/data/data/prireto.samsung.galaxy.y/";
	public static final String CACHE_PATH = "/data/data/prireto.samsung.galaxy.y/cache/";
	public static final String THUMBNAIL_PATH = "/data/data/prireto.samsung.galaxy.y/cache/thumbnails/";
	public static final String PACKAGE_NAME = "prireto.samsung.galaxy.y";
	/**
	 * In seconds; multiplied by 1000 where dialogRunner is posted.
	 */
	public static final int SPLASH_DELAY = 6;
	public static final String FULL_PRODUCT_NAME = "Samsung Galaxy Y";
	public static final String LOGO_NAME = "Galaxy Y";
	/**
	 * Milliseconds; setOnline replaces it with CACHE_TTL minutes, or 750000 when that tag is
	 * empty.
	 */
	public static long EXPIRATION_TIME = 10 * 1000 * 1000;
	public static final int KeepLastThumbnailsInCache = 200;
	public static int scrW = 0;
	public static int scrH = 0;
	public static int orientation;
	/**
	 * Static, so one progress dialog is shared by dialogRunner, onPostExecute, onPause and
	 * onDestroy.
	 */
	public static ProgressDialog dialog = null;
	public ImageView splash_2;
	/**
	 * Created on the thread that builds the activity, so a message sent from doInBackground runs
	 * the toast and finish back on that thread.
	 */
	Handler configHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you have Internet connection and try again.",Toast.LENGTH_LONG).show();
   			splash.this.finish();
		}
	};
	Animation.AnimationListener splashAnimationListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			// Posting the dialog only after the 500 ms scale ends means the loading dialog appears
			// about 6.5 s after launch, unless onPostExecute removes this callback first.
			handler.postDelayed(dialogRunner, SPLASH_DELAY * 1000);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};
	public static Context splashContext = null;
	public static String online_config = null;
	public static final String emailOfSender = "info@feeds.example";
	public static final String BASE_FEED_URL = "http://feeds.example/samsung/galaxy_y/rss.xml";
	public String cache_key;
	public static String lead_feed;
	public serverCom scom;
	public static String late_site_name = BASE_FEED_URL +"?linkto=source&content=full&posts=20&atts=true";
	public static Handler handler = new Handler();
	public static Resources resources;
	public static String late_feed_item = "20";
	public static String pop_feed_item;
	public static SharedPreferences LEhState;
	public static SharedPreferences.Editor LEed;
	public static SharedPreferences TLEhState;
	public static SharedPreferences.Editor TLEed;
	public static boolean is_admob = false;
	public static boolean from_sync = false;
	public static boolean no_banner_atall = false;
	public static BitmapDrawable sMap;
	public static Bitmap bMap;
	public static AdView adview;
	public static String popupText;
	public static String wallPostTitle;
	public static String wallPostDescription;
	public static boolean firstRun = false;
	public static boolean isUpgrade = false;
	public static boolean use_caching_proxy=false;
	public static Integer articlesViewed = 0;
	/**
	 * Article count before the rate popup; setOnline may replace it from RATE_POPUP_ARTICLES.
	 */
	public static int rateAppThreshold = 3;
	public static Integer rateFilesLoaded = 0;
	public static boolean doneAndroidShare = false;
	public static Integer rateAction;
	public static Integer appCounter = 1;
	public static boolean C2DMEnabled = true;
	public static String C2DMLevel = null;
	public static String C2DMRegistrationId = null;
	/**
	 * Static, so onPostExecute can remove it from the static handler after this instance built it.
	 */
	public static Runnable dialogRunner;
	public static boolean C2DMRetry = false;	
	public static boolean showSettingsScreen = false;
	

	
	/**
	 * Readies analytics, notification settings and the stored registration id for any caller with
	 * a Context; setTime also stamps Drip.t with the current time.
	 */
	public static void setEnvironment(Context context, boolean setTime) {
		// Global Analytics tracker
		if (Drip.tracker == null) {
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			// Only the first call opens a session, with a dispatch period of 10; later calls reuse
			// the shared tracker.
			Drip.tracker.startNewSession("UA-00000000-0", 10, context);
		}	
		// Must run before DownloadTask starts, because doInBackground calls equalsIgnoreCase on
		// C2DMLevel, which this sets on every path.
		initC2DMSettings(context);
		
		// With readAgain false, XML defaults are written only once, so user-changed settings
		// survive.
		PreferenceManager.setDefaultValues(context, R.xml.settings_menu, false);
		Settings C2DMERegistrationSettings = new Settings("C2DMRegistrationId");
		String t = C2DMERegistrationSettings.ReadSettings(context);
		// An empty stored id becomes null so doInBackground treats the device as not registered.
		if (!t.equalsIgnoreCase(""))
			C2DMRegistrationId = t;
		else
			C2DMRegistrationId = null;
		if (setTime) {
			Drip.t = new Time(System.currentTimeMillis());
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

		// Runs before the task is started, giving the task the C2DM fields and tracker it needs.
		setEnvironment(splash.this, true);
		
		DownloadTask downTask = new DownloadTask();
		downTask.execute("");
        
    	resources =  getResources();
    	
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 

    	orientation = getResources().getConfiguration().orientation;
		
		// In landscape, width and height are swapped before they are stored.
		// In every other orientation they are stored as reported.
		switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
        	scrW = display.getWidth();
        	scrH = display.getHeight();
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
        	scrH = display.getWidth();
        	scrW = display.getHeight();
            break;
        default:
        	scrW = display.getWidth();
        	scrH = display.getHeight();
		}
		
        setContentView(R.layout.splash);
        
        // used to display once the loading progress dialog
    	dialogRunner = new Runnable() {
            public void run() {
            	try{
            		if(dialog!=null)
            			dialog.dismiss();            		
            		dialog = ProgressDialog.show(splash.this, "", 
                            "Loading. Please wait...", true);
            	}catch (Exception e){
            	}
            }
        };

		Animation splashAnim = new ScaleAnimation(
                0f, 1f, // Start and end values for the X axis scaling
                0f, 1f, // Start and end values for the Y axis scaling
                display.getWidth()/2, display.getHeight()/2); // Pivot point (screen center)
		splashAnim.setDuration(500);
		splashAnim.setAnimationListener(splashAnimationListener);

		splash_2 = (ImageView)findViewById(R.id.SplashImg);
		splash_2.setAnimation(splashAnim);
		
    }
    
    public void registerC2DM() {
    	Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
         
         // sets the app name in the intent
    	registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    	 registrationIntent.putExtra("sender", emailOfSender);
         startService(registrationIntent);

    }
    public void unregisterC2DM() {
    	Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        startService(unregIntent);
    }
	

	
	/**
	 * Fetches the config from the URL in R.string.config_url through scom, caches it and copies
	 * its tagged values into static fields. Returns ALLRIGHT or INTERNET_CONNECTIVITY_PROBLEM; an
	 * IOException maps to the latter. With load_items it also loads feed items through Lead before
	 * returning.
	 */
	static public int setOnline(Context context,serverCom scom,boolean load_items,boolean is_add_to_stacks) {

		online_config = context.getResources().getString(R.string.config_url);
		
		downloadMan dm = new downloadMan();
		int ans=0;

		try {
			online_config = scom.getAns(online_config, "", "");
			
			SharedPreferences configCache = context.getSharedPreferences("Prireto", Context.MODE_PRIVATE);
			SharedPreferences.Editor configCacheEd = configCache.edit();						
	    	
			// This check runs before the cache write, so an error reply or a reply without a
			// closing SETTINGS tag never replaces the config cached under "Prireto".
			if (online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") || !online_config.contains("</SETTINGS>")) {	    		
	    		return INTERNET_CONNECTIVITY_PROBLEM;
	    	}
	    	
			configCacheEd.putString("Prireto", online_config);
			configCacheEd.commit();			
		} catch (IOException e) {
			e.printStackTrace();
			return INTERNET_CONNECTIVITY_PROBLEM;
		}
		
		// Each field below is cut between its opening and closing tag, the added number being the
		// opening tag's length. A tag missing from a reply that passed this check gives indexOf -1
		// and makes substring throw.
		if(online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") == false && online_config.contains("<LATEST_FEED_ITEMS>")){ //config file look ok
			
			// For example "<SECOND_SPLASH>a.png</SECOND_SPLASH>" yields "a.png", saved as
			// splash2.png; any other ending is saved as splash2.jpg.
			String splash_url = online_config.substring(online_config.indexOf("<SECOND_SPLASH>")+15, online_config.indexOf("</SECOND_SPLASH>"));
			if (splash_url.length() > 0) {
				String file_name;
				if (splash_url.endsWith(".png"))
					file_name = "splash2.png";
				else
					file_name = "splash2.jpg";
				
				dm.DownloadFromUrl(splash_url,file_name);				
				String where = PATH + file_name;
				// Reads the static resources field, which onCreate assigns.
				sMap = new BitmapDrawable(resources, where);
			} else {
				sMap = null;
			}
			
			// For example "<CACHE_TTL>5</CACHE_TTL>" gives 5*60*1000 = 300000 ms.
			String cache_experation = online_config.substring(online_config.indexOf("<CACHE_TTL>")+11, online_config.indexOf("</CACHE_TTL>"));
			if (cache_experation.length() > 0)
				EXPIRATION_TIME = Integer.valueOf(cache_experation)*60*1000;
			else
				EXPIRATION_TIME = 750*1000;
								
			String banner_url = online_config.substring(online_config.indexOf("<BANNER_URL>")+12, online_config.indexOf("</BANNER_URL>"));
			// A banner image URL wins; AdMob settings are read only when it is empty.
			if (banner_url.length() > 0) {
				String file_name;
				if (banner_url.endsWith(".png"))
					file_name = "banner.png";
				else
					file_name = "banner.jpg";
				
				dm.DownloadFromUrl(banner_url,file_name);				
				String where = PATH + file_name;
				bMap = BitmapFactory.decodeFile(where);
			}
			
			else {
				
				String is_admob_enabled = online_config.substring(online_config.indexOf("<ADMOB_ENABLED>")+15, online_config.indexOf("</ADMOB_ENABLED>"));
				// Values other than "1" or "0" leave bMap and no_banner_atall as they were;
				// no_banner_atall is never set back to false here.
				if (is_admob_enabled.equalsIgnoreCase("1")) {
					bMap=null;
					String admob_key = online_config.substring(online_config.indexOf("<ADMOB_ACCOUNT>")+15, online_config.indexOf("</ADMOB_ACCOUNT>"));
					AdManager.setPublisherId(admob_key);
				} else if (is_admob_enabled.equalsIgnoreCase("0")) {
					bMap=null;
					no_banner_atall=true;
				}
			}
			
			// For example "30" builds a feed URL with posts=30; an empty value restores 20 in both
			// the URL and late_feed_item.
			late_feed_item = online_config.substring(online_config.indexOf("<LATEST_FEED_ITEMS>")+19, online_config.indexOf("</LATEST_FEED_ITEMS>"));
			if (late_feed_item.length() > 0)
				late_site_name = BASE_FEED_URL+"?linkto=source&content=full&posts="+late_feed_item+"&atts=true";
			else {
				late_site_name = BASE_FEED_URL+"?linkto=source&content=full&posts=20&atts=true";
				late_feed_item = "20";
			}
			
			pop_feed_item = online_config.substring(online_config.indexOf("<POPULAR_FEED_ITEMS>")+20, online_config.indexOf("</POPULAR_FEED_ITEMS>"));
			if (pop_feed_item.length() < 1)
				pop_feed_item = "10";
			
			popupText = online_config.substring(online_config.indexOf("<INSTALL_POPUP>")+15, online_config.indexOf("</INSTALL_POPUP>"));
			popupText = popupText.replace("%fullname%", FULL_PRODUCT_NAME);
			
			wallPostTitle = online_config.substring(online_config.indexOf("<WALL_POST_TITLE>")+17, online_config.indexOf("</WALL_POST_TITLE>"));
			wallPostTitle = wallPostTitle.replace("%fullname%", FULL_PRODUCT_NAME);
			
			wallPostDescription = online_config.substring(online_config.indexOf("<WALL_POST_DESC>")+16, online_config.indexOf("</WALL_POST_DESC>"));
			wallPostDescription = wallPostDescription.replace("%fullname%", FULL_PRODUCT_NAME);

			String use_proxy = online_config.substring(online_config.indexOf("<IMAGE_PROXY>")+13, online_config.indexOf("</IMAGE_PROXY>"));
			// Only this exact value, ignoring case, turns the caching proxy on; anything else,
			// including empty, turns it off.
			if (use_proxy.equalsIgnoreCase("prireto-resizer"))
				use_caching_proxy = true;
			else 
				use_caching_proxy = false;
			
			// An empty or missing RATE_POPUP_ARTICLES falls back to 3; a non-numeric value throws
			// NumberFormatException.
			String rateNum = online_config.contains("<RATE_POPUP_ARTICLES>") ? online_config.substring(online_config.indexOf("<RATE_POPUP_ARTICLES>")+21, online_config.indexOf("</RATE_POPUP_ARTICLES>")) : "";
			rateAppThreshold = rateNum.length() > 0 ? Integer.parseInt(rateNum) : 3;
			
			// compareAndSet lets only one caller load items at a time; if another load holds the
			// flag, items are skipped and the result is still ALLRIGHT.
			if (load_items &&  Lead.loadingMoreItems.compareAndSet(false, true)) {
				Lead.no_more_items = false;		        	
	        	Lead.loadItems(context,dm,scom,is_add_to_stacks);
	        	Lead.loadingMoreItems.set(false);
			} 
			
			ans = ALLRIGHT;
		}
		else {
			// Replaces the reply with the error text, so onPostExecute, which checks
			// online_config, takes the failure path.
			online_config = "No RSS feed seems to be available in the URL which was entered, please try again.";
			ans = INTERNET_CONNECTIVITY_PROBLEM;
			return ans;
		}  
		
		return ans;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the shared orientation in step with rotations; scrW and scrH are not recomputed
		// here.
		orientation = newConfig.orientation;
	}    
	
	/**
	 * Runs the network work off the UI thread; onPostExecute then chooses between opening Drip and
	 * finishing.
	 */
	class DownloadTask extends AsyncTask<String, Void, Object> 
	{
	    protected Void doInBackground(String... args)
	    {

			// When saveLocale reports a change, a retry flag is stored so registration is redone
			// now and on later launches until cleared.
			boolean isLocaleC2DMupdateneeded = UserUtils.saveLocale(splash.this.getApplicationContext());
			if (isLocaleC2DMupdateneeded) {
				new Settings("C2DMRetry").WriteSettings(splash.this.getApplicationContext(), "1");
				C2DMRetry= true;
			}

			// Registers when notifications are not off and there is no id or a retry is pending;
			// unregisters only when they are off and an id is still stored.
			if(!C2DMLevel.equalsIgnoreCase("Off") && (C2DMRegistrationId==null || C2DMRetry)) {
				registerC2DM();
			} else if (C2DMLevel.equalsIgnoreCase("Off") && C2DMRegistrationId!=null) {
				unregisterC2DM();
			}

			scom = new serverCom();
			// Cleared before setOnline, so onPostExecute proceeds only if it is assigned a
			// non-error value during this run.
			lead_feed = null;
			int flag = setOnline(splash.this,scom,true,false);
	        
			if (flag == splash.INTERNET_CONNECTIVITY_PROBLEM) {
	        	// The message comes from the static handler's pool, but sendMessage delivers it to
	        	// configHandler.
	        	configHandler.sendMessage(handler.obtainMessage());
	        } 
			return null;
	    }

	    protected void onPostExecute(Object result) 
	    {
			// Hides any shown dialog and cancels a pending dialogRunner so no loading dialog
			// appears after the screen moves on.
			if (dialog != null)
				dialog.hide();
			if (handler!=null) {
				handler.removeCallbacks(dialogRunner);
			}
			
			// Either value null or equal to the error text counts as failure; the toast is skipped
			// if the activity is already finishing.
			if (online_config == null || lead_feed == null ||
					online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") || 
    				lead_feed.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")){
				
					if (!isFinishing())
						Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you have Internet connection and try again.",Toast.LENGTH_LONG).show();
					splash.this.finish();
			}		
			else {
				
				splash.this.startActivity(new Intent().setClass(getApplicationContext(),Drip.class));
				splash.this.finish();
			}

	    }
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {		
		if (dialog!=null) {
			try{
				dialog.hide();
				dialog.dismiss();
			}catch(Exception e){						
			}
	    }
	    super.onDestroy();
	}
	
	@Override
	public void onStart() {
		// Compares the installed versionName with the value stored under PriretoVersion; a stored
		// value that differs, empty included, marks an upgrade.
		PackageInfo pi = null;
		String version = null;
		PackageManager pm = getPackageManager();
		try {
			pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA); 
			version = pi.versionName; 
		} catch (Exception e) {}
		
		Settings versionSettings = new Settings("PriretoVersion");
		String  oldVersion = versionSettings.ReadSettings(this);

		if(version != null)
			isUpgrade = !oldVersion.equalsIgnoreCase(version) ? true : false;
		if(oldVersion == "")
			firstRun = true;

		// Drip.tracker is non-null here because onCreate ran setEnvironment before onStart.
		if(isUpgrade)
			Drip.tracker.trackEvent("Upgrades", version, FULL_PRODUCT_NAME, 1);

		// Each start increments the stored open count, e.g. "4" becomes 5; an empty or non-numeric
		// value restarts it at 1.
		if (rateFilesLoaded != 2) {
			Settings appCounterSettings = new Settings("AppOpenCounter");
			String s = appCounterSettings.ReadSettings(this);
			try {
				appCounter = Integer.parseInt(s)+1;
			} catch (NumberFormatException e) {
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
		// Coming back to this activity after it was stopped closes it rather than showing the
		// splash again.
		this.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (dialog!=null) {
			try{
				dialog.hide();
				dialog.dismiss();
			}catch(Exception e){						
			}
	    }
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      
	      boolean ans = false;
	      
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	  // Back sends the task to the background instead of finishing, so DownloadTask keeps
	    	  // running.
	    	  moveTaskToBack(true);
	    	  ans = true;
	      }
	      
	      else {
	    	  ans = super.onKeyDown(keyCode, event);
	      }
	      
	      return ans;
	  } 
	
	/**
	 * Builds the rate prompt and logs why it appeared, e.g. "Read 3 articles" with the default
	 * threshold, or "Shared an article". Rate opens the store page and saves "1" under AppRated;
	 * Feedback opens a mail intent with device details and saves "2". Cancelling saves nothing.
	 */
	public static Dialog createRateDialog(int id, Context context, final String ver) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final Context dialogContext = context;
        final Context runContext = context;
        final String currentVersion = ver;
        final String eventRecord = (doneAndroidShare) ? "Shared an article" : "Read " + rateAppThreshold + " articles";
        Drip.tracker.trackEvent("Rate Popup", eventRecord, "Popup", 1);
        dialog.setMessage("Show your support by rating it 5 stars!\nDon't think it deserves 5 stars? Tell us why.\nThanks!");
        dialog.setTitle("Like our app?");
        dialog.setCancelable(true);

        dialog.setPositiveButton("Rate 5 Stars", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        		// The context may not be an activity, so the new task flag is added before
        		// starting.
        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		i.setData(Uri.parse("market://details?id=" + splash.PACKAGE_NAME));        		
        		runContext.startActivity(i);
    			Drip.tracker.trackEvent("Rate Popup", eventRecord, "Rate", 1);
        		dialog.dismiss();
        		Settings rateSettings = new Settings("AppRated");
        		rateAction = 1;
        		rateSettings.WriteSettings(dialogContext, "1");
        	}
        });  
    
        dialog.setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		// Uses the static resources set in onCreate, so that must have run before this
        		// dialog is shown.
        		i.setData(Uri.parse(resources.getString(R.string.mailto_address)));
        		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Prireto " + splash.FULL_PRODUCT_NAME + " Feedback");
        		String message_info = "\n\nDevice info:\nModel: "+android.os.Build.MODEL+ ", Product Name: "+android.os.Build.PRODUCT + 
        		"\nAndroid Version: "+android.os.Build.VERSION.RELEASE+ ", Build: "+android.os.Build.DISPLAY + "\n\nApp Version: "+ currentVersion;

        		i.putExtra(android.content.Intent.EXTRA_TEXT, message_info);
        		runContext.startActivity(i);
        		Drip.tracker.trackEvent("Rate Popup", eventRecord, "Feedback", 1);
        		dialog.dismiss();
        		Settings rateSettings = new Settings("AppRated");
        		rateAction = 2;
        		rateSettings.WriteSettings(dialogContext, "2");  
            }
        });  
        
        return dialog.create();
	}
	
	/**
	 * Maps the stored notificationLevel index to the level string: 0 gives "Off", 1 "5", 2 "3", 3
	 * "2", 4 "0", and any other value "2".
	 */
	public static String getNotificationLevel(final int c2dmLevelPref) {
		String s;
		switch (c2dmLevelPref) {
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
	
	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean testConnectivity(final Context context){
		boolean result = false;
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		if (i != null)
    		if (!i.isConnected())
    			result = false;
    		else
    			result = true;
		else
			result = false;
			
		return result;
	}
	
	/**
	 * Loads the retry flag, the enabled flag and the notification level, which doInBackground
	 * reads when deciding to register or unregister.
	 */
	public static void initC2DMSettings(Context context) {
		Settings C2DMERetry = new Settings("C2DMRetry");
		C2DMRetry = C2DMERetry.ReadSettings(context).equalsIgnoreCase("1") ? true : false;
		
		Settings C2DMEnabledSettings = new Settings("C2DMEnabled");
		String s = C2DMEnabledSettings.ReadSettings(context);
		// Only a stored "0" disables; empty or any other value leaves notifications enabled.
		if (s.equalsIgnoreCase(""))
			C2DMEnabled = true;
		else if (s.equalsIgnoreCase("0"))
			C2DMEnabled = false;
		else
			C2DMEnabled = true;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// -9999 marks that no level preference has been saved yet.
		final int c2dmtemp = sp.getInt("notificationLevel", -9999);
		
		if (c2dmtemp == -9999) {
			if (C2DMEnabled) {
				// Same string getNotificationLevel returns for index 3.
				C2DMLevel = "2";
			} else {
				C2DMLevel = "Off";
				// A disabled user with no saved level gets level 0 stored and the settings screen
				// flagged.
				showSettingsScreen = true;
				SharedPreferences.Editor sped = sp.edit();
				sped.putInt("notificationLevel", 0);
				sped.commit();    		            			
			}									
		}
		else {
			C2DMLevel = getNotificationLevel(c2dmtemp);
		}		
	}
}
