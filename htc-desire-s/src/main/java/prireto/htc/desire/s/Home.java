/*
 * Shows the rows of a content-provider query one at a time as pages in a swipeable pager, each
 * page a WebView with HTML built from the row's columns, plus share, previous/next, read-source
 * and banner-ad controls. createSingleView reads the launching intent, opens the cursor, picks the
 * starting row and sets up the controls. The pager adapter then builds pages on demand. The cursor
 * and the per-row fields filled by fetchContentValues are state shared by the page listener, the
 * adapter and the click handlers, so every move of the cursor is followed by a refetch. Analytics
 * events are sent for page views, swipes, button navigation, shares and outbound links, and
 * onNewIntent plus onResume rebuild the view when a different article is requested.
 */
package prireto.htc.desire.s;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.bestappsmarket.android.affiliate.BAMUtils;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Single-article screen; the ORIGIN_* constants below are compared with the "origin" intent extra
 * to choose tracking events and the Back key behaviour.
 */
public class Home extends Activity {
	
	/**
	 * Opened from the list; this is also the default when the intent carries no origin extra.
	 */
	public final static int ORIGIN_LIST = 0;
	public final static int ORIGIN_SAMPLER = 1;
	public final static int ORIGIN_WIDGET = 2;
	public final static int ORIGIN_NOTIFICATION = 3;
	
	
/**
 * Builds the pager pages; its page count is numberOfDrips, so that field must be current before
 * the adapter is notified of changes.
 */
private SwipePagerAdapter swipeAdapter;
	
	/**
	 * Query result that backs every page; its current row is the one whose values sit in the
	 * fields below, and createSingleView closes any previous cursor before replacing it.
	 */
	private Cursor c;
	private ViewPager swipePager;
	/**
	 * Row index the pager is first set to in onCreate, copied from the cursor after
	 * createSingleView positions it.
	 */
	private int CurrentPosition;
	/**
	 * Row count of the cursor, counted by hand in createSingleView.
	 */
	private int numberOfDrips;
	private String item;
	private String link;
	private String fileName;
	private String data_encoded;
	public WebView webView; 
	private String desc;
	private int origin;
	
	public serverCom scom = new serverCom();
	
	private String post_id;
	private String post_link;
	private String post_date;
	private String thumb_url;
	private String post_credit;
	/**
	 * Row's "flag" column; 1 and 2 select the orange and green header styles in updateWebView, and
	 * any other value keeps grey.
	 */
	private int flag;
	/**
	 * Set by the previous/next buttons just before they move the pager, so onPageSelected reports
	 * a button event instead of a swipe; onPageSelected clears it again.
	 */
	private boolean analyticsButtonFlag;
	// interface
	public Button android_share_btn;
	public ImageView LeadAlter; // alternate banner image
	/**
	 * Raised by onNewIntent and consumed by onResume, which rebuilds the view from the new intent.
	 */
	private boolean gotNewIntent = false;
	Button prevButton;
	Button nextButton;
	Button fbButton;
	Button twitterButton;
	ImageView secondSep;
	ImageView thirdSep;
	public static LoginButton mLoginButton;
	public static ImageView fb_share; 
	/**
	 * These three are static, so the share-app scan in onCreate runs once per process and its
	 * result is reused by later instances.
	 */
	private static boolean hasFB = false;
	private static boolean hasTwitter = false;
	private static boolean checkedFBTwitter = false;
	private static ResolveInfo fbApp;
	private static ResolveInfo twitterApp;
	private Uri myUri;
	// google analytics support
	private static GoogleAnalyticsTracker tracker;

	public static AdView home_ad;
	public static LinearLayout main_home;
	public static RelativeLayout home_banner_place;
	/**
	 * Index of the page last shown; onPageSelected compares it with the new index to tell forward
	 * moves from backward ones.
	 */
	private int position;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Starts an analytics session only when no shared tracker exists yet, so all screens
        // report through one tracker.
        super.onCreate(savedInstanceState);
        if(Drip.tracker==null)
		{
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			Drip.tracker.startNewSession(Drip.google_analytics_id,10, this);	
		}
		tracker = Drip.tracker;
        
        // Title removal must come before setContentView, as Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		// set font
		Typeface font = Typeface.createFromAsset(getAssets(), "arlrdbd.ttf");
		
		TextView txt = (TextView) findViewById(R.id.site_pointer);
		txt.setTypeface(font); 
		
		TextView txt1 = (TextView) findViewById(R.id.android_share);
		txt1.setTypeface(font); 
		
		TextView txt2 = (TextView) findViewById(R.id.prev_button);
		txt2.setTypeface(font);
		
		TextView txt3 = (TextView) findViewById(R.id.next_button);
		txt3.setTypeface(font);
		
		// Looks for the two share activities whose class names are checked below among the
		// handlers of a plain-text ACTION_SEND; a match only counts when display density is at
		// least 1.0. The loop stops early once both are found.
		if(!checkedFBTwitter)
		{
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        Intent share = new Intent(android.content.Intent.ACTION_SEND);
	        share.setType("text/plain");
	        final PackageManager pm = getPackageManager();
	        final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
	        if(!activityList.isEmpty()){
	        for (final ResolveInfo app : activityList) {
	            if ("com.facebook.katana.ShareLinkActivity".equals(app.activityInfo.name)&&dm.density>=1.0f) {
	               hasFB = true;
	               fbApp = app;
	            }
	            else if ("com.twitter.android.PostActivity".equals((app.activityInfo.name))&&dm.density>=1.0f){
	            	hasTwitter = true;
	            	twitterApp = app;
	            }
	            if(hasFB&&hasTwitter)
	            	break;
	        }
	        }
	       checkedFBTwitter = true;
		}
		// The dedicated share buttons and their separators are only made visible when the matching
		// app was found, which keeps the handlers from running with a null ResolveInfo.
		if(hasFB)
		{
			fbButton = ((Button)findViewById(R.id.android_fb_share));
			fbButton.setVisibility(View.VISIBLE);
			secondSep = ((ImageView)findViewById(R.id.second_top_separator));
			secondSep.setVisibility(View.VISIBLE);
		}
		if(hasTwitter)
		{
			twitterButton = ((Button)findViewById(R.id.android_twitter_share));
			twitterButton.setVisibility(View.VISIBLE);
			thirdSep = ((ImageView)findViewById(R.id.thrid_top_separator));
			thirdSep.setVisibility(View.VISIBLE);
		}
		

		// Must run before the adapter is attached, because it opens the cursor and sets
		// numberOfDrips and CurrentPosition that the adapter and setCurrentItem read.
		createSingleView();

		swipeAdapter = new SwipePagerAdapter();
		swipePager = (ViewPager) findViewById(R.id.awesomepager);
		swipePager.setAdapter(swipeAdapter);
		swipePager.setCurrentItem(CurrentPosition);
	    
		 swipePager.setOnPageChangeListener (new ViewPager.OnPageChangeListener(){
		        @Override
		        public void onPageScrollStateChanged(int state) { }

		        @Override
		        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		        @Override
		        public void onPageSelected(final int position) {
		        	
		        	// Keeps the shared cursor and the item fields in step with the visible page,
		        	// so share and read-source act on the page the user sees.
		        	c.moveToPosition(position);
		        	
		        	fetchContentValues();

		        	// The page title is copied into a final local so the background thread reports
		        	// this page even if the fields change before it runs.
		        	final String pageItem = item;
					new Thread(){
	        		public void run(){
	        			 // google analytics tracking implementation (open)
	            			reportOnScrollChange("/HTC Desire S/Posts/" + pageItem,0);
	        		}
	        	  }.start();
	        	 
	        	

			        // Direction comes from comparing the old index with the new one; moving from 2
			        // to 3 reports a forward event, from 3 to 2 a backward one, and an equal index
			        // reports nothing.
			        if (analyticsButtonFlag == false) {
						if (Home.this.position < position) {
							new Thread() {
								public void run() {
									// google analytics tracking implementation
									// (open)
									reportOnScrollChange("Next Post Swipe",1);
								}
							}.start();
						} else if (Home.this.position > position) {
							new Thread() {
								public void run() {
									// google analytics tracking implementation
									// (open)
									reportOnScrollChange("Previous Post Swipe",1);
								}
							}.start();
						}
					}
					else{
						if (Home.this.position < position) {
							new Thread() {
								public void run() {
									// google analytics tracking implementation
									// (open)
									reportOnScrollChange("Next Post Button",1);
								}
							}.start();
						} else if (Home.this.position > position) {
							new Thread() {
								public void run() {
									// google analytics tracking implementation
									// (open)
									reportOnScrollChange("Previous Post Button",1);
								}
							}.start();
						}
					}
		        	  // Records this page as the base for the next comparison and resets the
		        	  // button flag, so a later swipe is not counted as a button press.
		        	  Home.this.position = position;
		        	  analyticsButtonFlag = false;
					removeNotification(post_id);
					
					// Buttons are enabled from the cursor's place: on the first row Previous is
					// disabled, on the last row Next is.
					if (c.isLast()) nextButton.setEnabled(false);
						else nextButton.setEnabled(true);
					if (c.isFirst()) prevButton.setEnabled(false);
						else prevButton.setEnabled(true);

		        } 
		    });
		 
    }
    
    
    /**
     * Synchronized so the several reporting threads started by onPageSelected call the tracker one
     * at a time; flag 0 sends a page view, any other value sends an event in the "Single"
     * category.
     */
    protected synchronized void reportOnScrollChange(String page, int flag) {
		if (flag==0)
			tracker.trackPageView(page);
		else
			tracker.trackEvent("Single",page, "", 1);
	}
    
 	/**
 	 * Saves the cursor's row when a cursor exists, else the last known position, together with the
 	 * origin.
 	 */
 	@Override
 	public void onSaveInstanceState(Bundle savedInstanceState) {
 	  // Save UI state changes to the savedInstanceState.
 	  // This bundle will be passed to onCreate if the process is
 	  // killed and restarted.
 	  if(c!=null)
 		  savedInstanceState.putInt("position", c.getPosition());
 	  else
 		  savedInstanceState.putInt("position",position);
 	  savedInstanceState.putInt("origin",origin);
 	  super.onSaveInstanceState(savedInstanceState);
 	}
 	
 	/**
 	 * Restores position and origin saved by onSaveInstanceState; these run after onCreate, so the
 	 * restored values only take effect on later use.
 	 */
 	@Override
 	public void onRestoreInstanceState(Bundle savedInstanceState)
 	{
 		super.onRestoreInstanceState(savedInstanceState);
 		position = savedInstanceState.getInt("position");
 		origin = savedInstanceState.getInt("origin");
 	}
    
	/**
	 * Copies every column of the cursor's current row into the fields; callers must first put the
	 * cursor on a valid row, since reading a column on a row before the first or past the last
	 * throws.
	 */
	public void fetchContentValues (){

		
			     	
		item = c.getString(c.getColumnIndex("item"));
		post_id = c.getString(c.getColumnIndex("post_id"));
		link = c.getString(c.getColumnIndex("link"));
		desc = c.getString(c.getColumnIndex("desc"));
		data_encoded = c.getString(c.getColumnIndex("data_encoded"));
		fileName = c.getString(c.getColumnIndex("fileName"));
		post_link = c.getString(c.getColumnIndex("post_link"));
		post_date = c.getString(c.getColumnIndex("post_date"));
		thumb_url = c.getString(c.getColumnIndex("thumb_url"));
		post_credit = c.getString(c.getColumnIndex("post_credit"));
		flag = c.getInt(c.getColumnIndex("flag"));
	}
	
	/**
	 * The notification id is the post id read as an integer, falling back to 100 when it does not
	 * parse; "4521" cancels notification 4521, while a non-numeric or null id cancels 100.
	 */
	public void removeNotification(String post_id) {
		int notificationID = 100;
		try {
			notificationID = Integer.valueOf(post_id);
		}catch (NumberFormatException ex) {
			// do nothing
		}
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager NM = (NotificationManager) getSystemService(ns);     
	    NM.cancel(notificationID);
	}
	
	
	/**
	 * Opens the system chooser with the title and post link, logs the share and sets a splash flag
	 * that records a share was done.
	 */
	public void onClickShare(View v){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = item + " " + post_link + " Via j.mp/getNewsApp"; 
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Check out this article: "+item);
		startActivity(Intent.createChooser(sharingIntent, "Share this Drip via"));
		
		// google analytics tracking implementation (open)
		tracker.trackEvent("Single", "Sharing", item, 1);
		
		splash.doneAndroidShare = true;

	}
	
	/**
	 * Sends the same text straight to the share activity found during the scan in onCreate by
	 * setting its component explicitly; the name check guards against a different app having been
	 * stored.
	 */
	public void onClickFBShare(View v){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = item + " " + post_link + " Via j.mp/getNewsApp"; 
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Check out this article: "+item);
        
            if ("com.facebook.katana.ShareLinkActivity".equals(fbApp.activityInfo.name)){
                ActivityInfo activity = fbApp.activityInfo; 
                ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
                sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sharingIntent.setComponent(name);
                v.getContext().startActivity(sharingIntent);
                // google analytics tracking implementation (open)
    			tracker.trackEvent("Single", "Sharing FB", item, 1);
                
    			splash.doneAndroidShare = true;
            }
            
            
	}

	/**
	 * Titles longer than 91 characters are cut to their first 91 and end with "..."; a
	 * 100-character title gives trim_length 9 and twit_length 91. Shorter titles are sent whole.
	 */
	public void onClickTwitterShare(View v){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = item + " " + post_link + " Via j.mp/GetNewsApp"; 
        if(item.length()>91)
        {
        	int trim_length = item.length() - 91;
        	int twit_length = item.length() - trim_length;
        	String twit_item = item.substring(0, twit_length) + "...";
        	shareBody = twit_item + " " + post_link + " Via j.mp/GetNewsApp";
        }
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Check out this article: "+item);
		
            if ("com.twitter.android.PostActivity".equals(twitterApp.activityInfo.name)){
                ActivityInfo activity = twitterApp.activityInfo; 
                ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
                sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sharingIntent.setComponent(name);
                v.getContext().startActivity(sharingIntent);
                // google analytics tracking implementation (open)
    			tracker.trackEvent("Single", "Sharing Twitter", item, 1);
                
    			splash.doneAndroidShare = true;
            }
	}
	
	/**
	 * The cursor is moved first and the pager follows it; setCurrentItem then fires
	 * onPageSelected, which refetches the row and sets both buttons. Previous cannot leave Next
	 * disabled, so Next is enabled here directly.
	 */
	public void onClickPrev(View v){
		
		if (c.moveToPrevious()) {
				
			analyticsButtonFlag = true;
			swipePager.setCurrentItem(c.getPosition());
				nextButton.setEnabled(true);
				
	
		}
	}
	
	/**
	 * Mirror of onClickPrev: when the cursor advances, the pager is moved to its row and Previous
	 * is enabled.
	 */
	public void onClickNext(View v){
		
		if ( c.moveToNext()) {
							
			analyticsButtonFlag = true;
			swipePager.setCurrentItem( c.getPosition());
				prevButton.setEnabled(true);

		} 
	}
	
	/**
	 * Logs the click and an outbound-traffic event keyed by the link's host; a link that does not
	 * parse as a URL is logged under "ERROR". The link then opens in a browser.
	 */
	public void onClickReadSource(View v)
	{
		// google analytics tracking implementation (open)
		tracker.trackEvent("Single","Read Source", item,1);
		try {
			tracker.trackEvent("Outbound Traffic",new URL(link).getHost(),link,1);
		}
		catch (Exception error) 
		{
			tracker.trackEvent("Outbound Traffic","ERROR",link,1);
		}
			
		Uri uriUrl = Uri.parse(link);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	

	
	/**
	 * The delimiter is a regular expression, as String.split treats it.
	 */
	public static String[] splitter(String in, String delim)
	{
		return in.split(delim);
	}
	
	/**
	 * Height-to-width ratio of the screen times 30, truncated; with scrH 800 and scrW 480 this
	 * gives 1.666... * 30, which truncates to 50.
	 */
	public static int getScale()
	{
		Double val = new Double(splash.scrH) / new Double(splash.scrW);
        val =  val*30;
        return val.intValue();
	}


	/**
	 * Replaces a fixed set of HTML entities with their characters, removes some tags and all
	 * newlines, then trims. "&amp;#39;" is replaced before "&amp;" so it becomes an apostrophe,
	 * not "&#39;".
	 */
	public static String validator(String in) {
		return(in.replaceAll("&#039;", "'").replaceAll("&#39;", "'").replaceAll("&amp#039;", "'").replaceAll("&amp;#39;", "'").replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("<title>", "").replaceAll("<link>", "").replaceAll("\n", "").replaceAll("</description>", "").trim());
	}
    
    /**
     * True only when the URL's host equals the fixed host below, ignoring case; a malformed URL or
     * a missing host gives false.
     */
    private boolean isBAMlink(String url) {
    	
    	boolean ans = false;
    	try {
			if (new URL(url).getHost().equalsIgnoreCase("api.buzzrank.com"))
				ans = true;
    	}
    	catch (Exception e)
		{}
		return ans;
    }
    
	
    
    
    @Override
	public void onStop(){
		super.onStop();
		Log.v("Prireto", "Home onStop");
	}
    
    @Override
	public void onDestroy(){
		super.onDestroy();
		// The cursor was opened in createSingleView; it is closed here when the activity is
		// destroyed.
		c.close();
		Log.v("Prireto", "Home onDestroy");
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		Log.v("Prireto", "Home onStart");
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.v("Prireto", "home onResume");
		// The shared tracker may have been cleared while this screen was paused, so a new session
		// is started before any tracking.
		if(Drip.tracker==null)
		{
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			Drip.tracker.startNewSession(Drip.google_analytics_id,10, this);	
		}
		tracker = Drip.tracker;
		// Rebuilds from the intent stored by onNewIntent: reopens the cursor, refreshes the page
		// count and jumps to the new row.
		if(gotNewIntent)
		{
			createSingleView();
			swipeAdapter.notifyDataSetChanged();
			swipePager.setCurrentItem(position);
			gotNewIntent = false;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	  
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		int newOrigin = intent.getIntExtra("origin", 0);
		// Accepts the intent when origin, article id or position differ from the current intent,
		// or when the position differs from the shown one; -999 stands for a missing position
		// extra. An intent matching on all of these is ignored.
		if(origin != newOrigin || !TextUtils.equals(intent.getStringExtra("id"), getIntent().getStringExtra("id")) || intent.getIntExtra("position", -999)!=getIntent().getIntExtra("position", -999) || intent.getIntExtra("position", -999)!= position)
		{

			setIntent(intent);
			gotNewIntent = true;
		}

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only list-origin screens use the default Back handling. Sampler, widget and
			// notification origins fall through to one branch that opens the list screen on top of
			// the cleared stack and finishes this one.
			switch (origin) {
				default:
					handled = super.onKeyDown(keyCode, event);
					break;
				case ORIGIN_SAMPLER:
					
				case ORIGIN_WIDGET:
					
				case ORIGIN_NOTIFICATION:
					Intent list = new Intent().setClass(this, Drip.class);
					list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(list);
		    		
		    		// store the current version name
		    		  PackageManager pm = getPackageManager();
		    		  
		    		  String currentVersionName = null;
					try {
						PackageInfo pi;
						pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
						currentVersionName = pi.versionName;
					} catch (Exception e) {
						
					} 

					  		
				// Reads the version stored on the last such exit; a different version marks an
				// upgrade, and a missing file marks a first run.
				try 
				  {
					FileInputStream fileVersions = openFileInput("PriretoVersion");	
				   	ByteArrayOutputStream bos;
					
			   			bos = 	new ByteArrayOutputStream();		   		
						byte[] b = new byte[1024];
					   	
						int bytesRead;
						try {
							while ((bytesRead = fileVersions.read(b)) != -1)
								bos.write(b, 0, bytesRead);
							byte[] inputBuffer;
							inputBuffer = bos.toByteArray();
							String savedVersion = new String(inputBuffer);
							bos.close();
							fileVersions.close();
							
							if (currentVersionName != null)
								splash.isUpgrade = !savedVersion.equalsIgnoreCase(currentVersionName);
						} catch (IOException e) {
							
						}
				 }							  
				 catch (FileNotFoundException e) 
				   {
						// if the file is not found - it is the first run
						splash.firstRun = true;
				   }
					
					  if(splash.isUpgrade)
					  {
						  tracker.trackEvent("Upgrades",currentVersionName,"HTC Desire S",1);
					  }
						// Stores the current version so the next comparison sees it.
						if (currentVersionName != null) {
								 FileOutputStream fos;
								 try {
									
									fos = openFileOutput("PriretoVersion", MODE_PRIVATE);
									OutputStreamWriter osw = new OutputStreamWriter(fos, "utf8");
						        	 
									osw.write(currentVersionName);
						     try {
						    	 osw.flush();
						    	 osw.close();
						    	 fos.close();
			
						     } catch (IOException e) {
						     }
								 } catch (Exception ex){
								 }
						}
		    		
		    		finish();
		    		handled = true;
		    	break;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
    
    @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.options_menu, menu);
	     return true;
	    }
	  
	  /**
	   * Menu handling is delegated to Drip.mainMenu; false is returned whatever that does.
	   */
	  @Override 
	  public boolean onOptionsItemSelected(MenuItem item){
		  Drip.mainMenu(item, this);
		  return false;
		  }



  		/**
  		 * Rebuilds the screen from the current intent: reads position and origin, requeries the
  		 * data URI ordered by _id, and for notification launches finds the row by post id. The
  		 * tracker call below is the point of failure: if it throws, the app's launch activity is
  		 * started and this screen finishes.
  		 */
  		private void createSingleView(){
  			
            final Intent myIntent = getIntent();
            position = myIntent.getIntExtra("position", 0);
            origin = myIntent.getIntExtra("origin", 0);
            
        	myUri = myIntent.getData();
            if (c != null) c.close();
            c = getContentResolver().query(myUri, null, null, null, "_id ASC ");
            // Counts rows by walking the cursor: 1 for the first row plus one per further row, so
            // three rows give 3 and an empty result gives 0. The walk leaves the cursor past the
            // end, and it is repositioned further down.
            numberOfDrips = 1;
            // count the rows of the cursor
            if (!c.moveToFirst()) numberOfDrips = 0;
            while (c.moveToNext()) numberOfDrips++;
            
            if(origin==ORIGIN_NOTIFICATION)
            {
            	String articleId = myIntent.getStringExtra("id");
            	boolean found = false;
            	// Scans from the first row for a post id equal to the intent's id, ignoring case.
            	// A match sets the position; with no match the list screen is started instead and
            	// this one finishes.
            	if(c.moveToFirst())
            	{
	            	do{
	            		if(c.getString(c.getColumnIndex("post_id")).equalsIgnoreCase(articleId))
	            		{
	            			found = true;
	            			break;
	            		}
	            	}while(found==false && c.moveToNext());
            	}
            	
            	if(found)
            	{
            		position = c.getPosition();
            	}
            	else
            	{
            		Intent list = new Intent().setClass(this, Drip.class);
            		this.startActivity(list);
            		finish();
            	}
            }
            //Check Environment
            if(origin!=ORIGIN_LIST||splash.online_config==null)
    		{
    			splash.setEnvironment(this, true);
    			splash.setOnline(this, scom, false, true);
    			
    			// The article-view counter is loaded from settings only while it is still 0; text
    			// that is not a number resets it to 0 before this view is counted.
    			if (splash.articlesViewed==0) {
    				Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
    				String u = articleViewsSettings.ReadSettings(this);
    				try {
    					splash.articlesViewed = Integer.parseInt(u);
    				} catch (NumberFormatException e) {
    					e.printStackTrace();
    					splash.articlesViewed = 0;
    				}
    			}
    			splash.articlesViewed++;

    			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();       
    	
    	        splash.orientation = getResources().getConfiguration().orientation;
    	        
    	        // In landscape the display's width and height are stored swapped, so scrW and scrH
    	        // keep their portrait meaning: width is the short side.
    	        switch(splash.orientation){
    	        		case Configuration.ORIENTATION_PORTRAIT:
    					       
    					    splash.scrW = display.getWidth();
    	        		    splash.scrH = display.getHeight();
    	        		    
    	        			break;
    	        			
    	        		case Configuration.ORIENTATION_LANDSCAPE:
    	        			
    					   splash.scrH =display.getWidth();
    		        	   splash.scrW = display.getHeight();
    					   
    	        		break;
    	        		default:
    	        			
    	        			splash.scrW = display.getWidth();
   	        		    	splash.scrH = display.getHeight();
   	        		    	break;
    	        }
    		}
            
            //Move cursor to Position
			if(c.moveToPosition(position))
			{
				CurrentPosition = c.getPosition();
				fetchContentValues();
			}
			
		    // Only articles opened from the list post a view count to the server, in the
		    // background.
		    if(origin==ORIGIN_LIST)
		    	new AddViewTask().execute(new String[]{post_id});	
            
            //Dismiss cancel notification
            removeNotification(post_id);
            
        	try 
    	    {
    	    	tracker.trackPageView("/HTC Desire S/Posts/" + item);

    	    	    if(origin == ORIGIN_WIDGET)
    	    	    	tracker.trackEvent("Widget", "Post Click", "HTC Desire S",1);
    	    	    else if(origin == ORIGIN_NOTIFICATION)
    	    	    {
    	    	    	String notification_level = myIntent.getStringExtra("notification_level");
    	    	    	if(notification_level==null)
    	    	    		notification_level = "Error";
    	    	    	tracker.trackEvent("Notification", "Open" + " Level " + notification_level, item, 1);
    	    	    }
    	    	
    	    	
    	    } catch (Exception e){
    	    	// relaunch the app
    	    	Intent i = getBaseContext().getPackageManager()
        	    	      .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    startActivity(i);
    	    
    	    	finish();
    	    	return;
    	    }
    	    	    	    	
    	    	// Only disabling is done here; onPageSelected enables the buttons again as the
    	    	// page changes.
    	    	prevButton = ((Button)findViewById(R.id.prev_button));
    	    	if(c.isFirst())
    	    		prevButton.setEnabled(false);
    	    	
    	    	nextButton = ((Button)findViewById(R.id.next_button));
    	    	if(c.isLast())
    				nextButton.setEnabled(false);
    	    	
    	    	
    			splash.from_sync = false;
    			main_home = ((LinearLayout) findViewById(R.id.webContainer));
    			
    			
    			// With banners turned off the banner area is hidden. Otherwise a bitmap already
    			// held by splash replaces the ad view with a clickable image, and without one the
    			// ad view gets a listener that shows or hides the area.
    			if(splash.no_banner_atall){
    				home_banner_place = ((RelativeLayout) findViewById(R.id.BannerPlace));
    				home_banner_place.setVisibility(View.GONE);
    			}else{
    				
    				home_banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
    				LeadAlter = (ImageView) findViewById(R.id.Alternate);
    				
    		    	home_ad = (AdView) findViewById(R.id.ad);
    		    	
    		    	if (splash.bMap!=null){
    		    		
    		    		home_banner_place.removeView(home_ad);

    		    		LeadAlter.setImageBitmap(splash.bMap);
    		    		LeadAlter.setOnClickListener(home_banner_clickt);
    		    		
    		    	}else{

    		    		home_ad.setAdListener(new PriretoHomeAdListener());
    		    	}
    		    	
    			}
    			
    			tracker = Drip.tracker;
	
			
  		}
  		
  		// AdMob support
  		public class PriretoHomeAdListener extends SimpleAdListener {
  			
  			public void onFailedToReceiveAd(AdView adView) {

  				Log.i("AdMobSDK", "NOT Recieved ad");
  				super.onFailedToReceiveAd(adView);
  				home_banner_place.setVisibility(View.INVISIBLE);

  			}
  		
  			public void onFailedToReceiveRefreshedAd(AdView adView) {

  				Log.i("AdMobSDK", "NOT Recieved refresh");
  				super.onFailedToReceiveRefreshedAd(adView);
  				home_banner_place.setVisibility(View.INVISIBLE);

  			}
  		
  			public void onReceiveAd(AdView adView) {

  				Log.i("AdMobSDK", "Recieved ad");
  				super.onReceiveAd(adView);
  				home_banner_place.setVisibility(View.VISIBLE);
  			
  			
  				main_home.requestLayout();
  				
  				
  			}
  			
  			public void onReceiveRefreshedAd(AdView adView) {

  				Log.i("AdMobSDK", "Recieved refresh");
  				super.onReceiveRefreshedAd(adView);
  				home_banner_place.setVisibility(View.VISIBLE);
  			
  			
  				main_home.requestLayout();
  				
  				
  			}
  		}
  		
  	/**
  	 * Takes the text between the BANNER_LINK_TO tags of the online config; 16 is the length of the
  	 * opening tag, so the substring starts just after it. That text is passed to the About screen
  	 * as the site name.
  	 */
  	View.OnClickListener home_banner_clickt = new View.OnClickListener() {
  		public void onClick(View v) {
  			String banner_link_to = splash.online_config.substring((splash.online_config.indexOf("<BANNER_LINK_TO>")+16), splash.online_config.indexOf("</BANNER_LINK_TO>")); 
  			startActivity(new Intent().setClass(getApplicationContext(), About.class).putExtra("site_name", banner_link_to));
  		}
  	};
 
		
		/**
		 * Writes the current row's fields into the given WebView. Callers must call
		 * fetchContentValues for the wanted row first.
		 */
		private void updateWebView(WebView wv) {
			
			DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
	
	        Date curDate = new Date();
	        // The last six characters are removed before parsing, such as a space and a four-digit
	        // zone offset. A date that cannot be parsed shows today's date instead.
	        String date = post_date.substring(0, post_date.length()-6);
	        Date datePub;
			try {
				datePub = formatter.parse(date);
		        
			} catch (ParseException e) {
				datePub = new Date();
			}      
	
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(datePub);
			// Calendar months count from 0, hence the +1; the result has no zero padding, so month
			// 3, day 5 gives "3.5." followed by the year.
			Integer monthTemp = rightNow.get(Calendar.MONTH)+1;
			date = monthTemp+"."+rightNow.get(Calendar.DAY_OF_MONTH)+"."+rightNow.get(Calendar.YEAR);
	
			String clip = "popular_icon_grey.png";
			String dateColor = "#DCE0E4";
			switch (flag){
				case 1:
					clip = "popular_icon_orange.png"; 
					dateColor = "#FFA200";
					break;
				case 2:
					clip = "popular_icon_green.png";
					dateColor = "#9FD321";
					break;
			}
				
			//the page
			wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				// The asset folder is the base URL, so the clip image and font files named in the
				// HTML load from the app's assets. Title and credit are HTML-escaped, while the
				// article body is inserted as it is.
				wv.loadDataWithBaseURL("file:///android_asset/", 
				"<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"" + 
				"xml:lang=\"en\">" +
				"<head><style type='text/css'>" +
				"img {" +
				"max-width: 100%;" +
				"height:initial;" +
				"} " +
				"div,p,span,a {" +
				"max-width: 100%;" +
				"}" +
				"@font-face {font-family: Arial Rounded MT Bold; src: url('arlrdbd.ttf')}" +
				"@font-face {font-family: Arial Bold; src: url('arialbd.ttf')}" +
				"@font-face {font-family: Arial; src: url('arial.ttf')}" +
				"</style></head>" +
				"<body style='background-color:#F9FAFC;margin:0;padding:0;'><div class='header' style='padding: 0 10px;margin:0;'>" +
				"<img class='clip' style='height:1.8em;padding:0;margin:-1px 5px 0 0;float: left;' src='"+clip+"'>" +
				"<p class='date' style='font-family: Arial Bold, Arial; font-size: 0.8em;color:#454545;float: right;margin: 0.5em 0 0 0.4em;background: "+dateColor+";padding: 3px 14px;border-radius: 7px;'>"+date+"</p>" +
				"<p class='title' style='margin:0 0 0.5em 0;padding:0.25em 0 0 0;font-family: Arial Rounded MT Bold, Arial; font-size:1.2em; color:#454545; line-height:1.2em;'>"+TextUtils.htmlEncode(item)+"</p></div>" +
				"<div class='post_credit' style='background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#929292), color-stop(25%,#e1e1e1));padding:6px 0;margin:0 0 0 0;'>" +
				"<p style='font-family: Arial Bold; color: #505050; font-size: 0.8em; margin:0 10px; text-shadow: 0 1px 1px rgba(255, 255, 255, 0.4);'>"+TextUtils.htmlEncode(post_credit)+"</p></div>" +
				"<div class='item' style='font-family: Arial; font-size: 1em;color:#5b5d5e;margin: 7px 10px;'>"+data_encoded+"</div>" +
				"</body></html>", "text/html", "utf8", "");
				
		}
		
	/**
	 * Handles every link clicked inside an article outside the WebView: it logs the host, or
	 * "ERROR" when the host cannot be found, then tries the campaign handler, then the host check,
	 * then any app able to view the URL.
	 */
	private class PriretoWebViewClient extends
			WebViewClient {

		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   String domain;
			   try            
			   {
				   domain = new URL(url).getHost();
				   if(domain==null)
					   domain = "ERROR";
			   }
			   catch (Exception e)
			   {
				   domain = "ERROR";
			   } 
				tracker.trackEvent("Outbound Traffic",domain,url,1);
				BluTrumpetHandler bt = new BluTrumpetHandler(url, false);
		        if(bt.isCampaign()) {
		            bt.launch(Home.this);
		        }else
		        	if (isBAMlink(url)){
						BAMUtils.openUrl(Home.this, url);
					}
		        	else
		        	{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							Home.this.startActivity(intent);
						} catch (Exception e){
						}	
		        	}
		        // Returning true tells the WebView not to load the URL itself, so article pages
		        // never navigate away.
		        return true;
		   }
		} 
	private class SwipePagerAdapter extends PagerAdapter {		
		
			/**
			 * Pages get JavaScript, zoom, scroll bars and saved passwords or form data turned off,
			 * and links go through PriretoWebViewClient.
			 */
			private WebView blankWebViewConstructor()
			{
				WebView wv = new WebView(getBaseContext());
				wv.setWebChromeClient(new WebChromeClient());
				WebSettings webSettings = wv.getSettings();
				
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(false);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setSupportZoom(false);
				wv.setHorizontalScrollBarEnabled(false);
				wv.setVerticalScrollBarEnabled(false);

				wv.setWebChromeClient(new WebChromeClient());
				wv.setWebViewClient(new PriretoWebViewClient());
				
				return wv;
				
			}
			
			/**
			 * Fills the page from its own row, then returns the cursor and the fields to the row
			 * they were on. Without that restore, pre-building a neighbouring page would leave
			 * share and read-source acting on the wrong article.
			 */
			public synchronized Object instantiateItem(View collection, int position) {
				WebView wv = blankWebViewConstructor();
				int savePos = c.getPosition();
				c.moveToPosition(position);
				fetchContentValues();
				updateWebView(wv);
				((ViewPager) collection).addView(wv, 0);
				c.moveToPosition(savePos);
				fetchContentValues();
				return wv;
			}

			/**
			 * Blanks, frees and destroys the page's WebView before taking it out of the pager, so
			 * off-screen pages do not keep their content in memory.
			 */
			public void destroyItem(View collection, int position, Object view) {
				
				((WebView)view).loadData("", "text/html", null);
				((WebView)view).freeMemory();
				((WebView)view).destroy();
				((ViewPager) collection).removeView((WebView) view);
			}
		
			
			
			
			
			/**
			 * Keeps the default result, so existing pages stay where they are when the adapter is
			 * notified.
			 */
			@Override
			public int getItemPosition(Object object) {
				
				return super.getItemPosition(object);
			}
			
			
			
			@Override
			public void finishUpdate(View container) { }
			
			/**
			 * The page count equals the cursor's row count, updated by createSingleView.
			 */
			@Override
			public int getCount() { return numberOfDrips; }

			@Override
			public boolean isViewFromObject(View view, Object object) { return view == object; }

			/**
			 * No pager state is saved or restored; the position is kept through the activity's own
			 * saved state.
			 */
			@Override
			public Parcelable saveState() { return null; }

			@Override
			public void startUpdate(View container) { }

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) { }

			
		
	}
	

	 /**
	  * Sends the post id for a view count to the server in the background; an I/O failure is only
	  * printed, and true is returned either way.
	  */
	 private class AddViewTask extends AsyncTask<String, Void, Object>  {
			 protected Boolean doInBackground(String... params) {
				 
				 try {
					 scom.postAns("http://news-sync.example/addview.php", 
								"product", Drip.PRODUCT_ID,  "post", params[0],
								"api", "API_KEY_PLACEHOLDER","", "", "", "", "", "", "", "", "", "");
				 } catch (IOException e){
					 e.printStackTrace();
				 }
				
				 return true;
			 }
		     protected void onPostExecute(Object result) {
		     }
		 }	
}
