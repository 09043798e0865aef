/*
 * Shows a cursor of posts, queried from the content URI in the launching intent, as swipeable
 * ViewPager pages, each a WebView whose HTML is built from one cursor row. The cursor c is shared
 * state: fetchContentValues copies the current row into the page-data fields, and the share,
 * read-source, notification and analytics code read those fields, so the cursor must sit on the
 * visible page before they run. createSingleView runs from onCreate, and again from onResume after
 * onNewIntent accepts a different intent. It requeries, counts rows, picks the start page and sets
 * up the buttons and banner. Page changes, button taps, shares and followed links are reported to
 * the static tracker. Back from a non-list origin returns to Drip and records the app version in a
 * private file.
 */
package prireto.samsung.galaxy.y;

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

public class Home extends Activity {
	/**
	 * Reopened by every createSingleView, which closes the previous one first. onPageSelected and
	 * the prev/next handlers move it, and onDestroy closes it.
	 */
	private Cursor c;
	public WebView webView;
	/**
	 * A static copy of Drip.tracker, reassigned in onCreate, onResume and at the end of
	 * createSingleView so it follows whatever session Drip holds.
	 */
	private static GoogleAnalyticsTracker tracker;
	Button fbButton;
	Button twitterButton;
	public Button android_share_btn;
	ImageView secondSep;
	ImageView thirdSep;
    private boolean gotNewIntent = false;
    /**
     * Set by onClickPrev/onClickNext just before setCurrentItem, so the onPageSelected call that
     * follows labels the move "Button" rather than "Swipe". onPageSelected clears it again.
     */
    private boolean analyticsButtonFlag;
	/**
	 * These share-target results are static, so the ACTION_SEND scan in onCreate runs once per
	 * process and later instances reuse fbApp and twitterApp.
	 */
	private static boolean hasFB = false;
	private static boolean hasTwitter = false;
	private static boolean checkedFBTwitter = false;
	private static ResolveInfo fbApp;
	private static ResolveInfo twitterApp;
	/**
	 * The row count of c, computed in createSingleView and returned by the adapter as its page
	 * count.
	 */
	private int numberOfDrips;

	private SwipePagerAdapter swipeAdapter;
	private ViewPager swipePager;
	/**
	 * The first page shown. It is set only when moveToPosition(position) succeeds, so an
	 * out-of-range position leaves the earlier value (0 at first).
	 */
	private int CurrentPosition;
	/**
	 * The last selected page index. It comes from the intent extra, from restored state or from
	 * onPageSelected, and is compared with the new index there to tell direction.
	 */
	private int position;
	
    /**
     * Values of the "origin" extra. They decide the back-key behaviour, whether a view is posted
     * to the server, and which analytics event is sent.
     */
    public static final int ORIGIN_LIST	 			= 0;
    public static final int ORIGIN_SAMPLER 			= 1;
    public static final int ORIGIN_WIDGET 			= 2;
    public static final int ORIGIN_NOTIFICATION		= 3;

    //page data
    private String item;
    /**
     * This field and the ones that follow, with item above, always describe the row last read by
     * fetchContentValues, not necessarily the visible page while instantiateItem is running.
     */
    private String post_id;
    private String link;
    private String desc;
    private String data_encoded;
    private String fileName;
    private String post_link;
    private String post_date;
    private String thumb_url;
    private String post_credit;
    /**
     * A value of 1 or 2 picks the orange or green icon and date colour in updateWebView; any other
     * value keeps grey.
     */
    private int flag;

    private int origin;
    private Uri myUri;
    public ImageView LeadAlter;

    /**
     * The same instance posts views in AddViewTask and is handed to splash.setOnline.
     */
    public serverCom scom = new serverCom();

    /**
     * These are static so the ad listener and banner code can reach them; every createSingleView
     * reassigns them from the current layout.
     */
    public static AdView home_ad;
	public static LinearLayout main_home;
	public static RelativeLayout home_banner_place;
	public static LoginButton mLoginButton;
	public static ImageView fb_share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A session is started only when Drip has none yet, so a session opened elsewhere is
        // reused rather than restarted.
        if (Drip.tracker==null) {
            Drip.tracker = GoogleAnalyticsTracker.getInstance();
            Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
        }

        tracker = Drip.tracker;
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        // A single typeface loaded from assets is applied to all four text views below.
        Typeface font = Typeface.createFromAsset( getAssets(), "arlrdbd.ttf" );
		
    	TextView txt = (TextView) findViewById(R.id.site_pointer);
        txt.setTypeface( font );
        
        TextView txt1 = (TextView) findViewById(R.id.android_share);
        txt1.setTypeface( font );
        
        TextView txt2 = (TextView) findViewById(R.id.prev_button);
        txt2.setTypeface( font );
        
        TextView txt3 = (TextView) findViewById(R.id.next_button);
        txt3.setTypeface( font );
        
        // Scans every activity that accepts a text/plain ACTION_SEND. A direct share button is
        // enabled only when the activity with the exact class name checked is installed and screen
        // density is at least 1, so low-density screens never get these buttons. The loop stops
        // early once both are found.
        if(!checkedFBTwitter){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	
			intent.setType("text/plain");
	
			List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
	
			if (!activityList.isEmpty()){ 
			   for (ResolveInfo app : activityList) {
			    if ("com.facebook.katana.ShareLinkActivity".equals(app.activityInfo.name)) {
			    	if(dm.density >= 1 ) {
                        hasFB = true;
                        fbApp = app;
                    }
			    }
			    if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
			    	if(dm.density >= 1 ) {
                        hasTwitter = true;
                        twitterApp = app;
                    }
			    }					
	
				if(hasFB==true && hasTwitter==true){
					break;
				}			   
			}     
			}
		   checkedFBTwitter = true;
        }
		   
		// fbApp and twitterApp are dereferenced by the direct-share click handlers, so their
		// buttons are made visible only when the scan set them.
		if(hasFB){
			fbButton = (Button) findViewById(R.id.android_fb_share);
			fbButton.setVisibility(View.VISIBLE);

			secondSep	= (ImageView) findViewById(R.id.second_top_separator);
			secondSep.setVisibility(View.VISIBLE);
		}
		
		if(hasTwitter){
			twitterButton = (Button) findViewById(R.id.android_twitter_share);
			twitterButton.setVisibility(View.VISIBLE);

			thirdSep	= (ImageView) findViewById(R.id.thrid_top_separator);
			thirdSep.setVisibility(View.VISIBLE);
		}
				
	    // Must run before the adapter is created: getCount reads numberOfDrips, instantiateItem
	    // reads c, and CurrentPosition (used two lines later) is set here.
	    createSingleView();
	    swipeAdapter = new SwipePagerAdapter();

	    swipePager = (ViewPager)findViewById(R.id.awesomepager);
	    swipePager.setAdapter(swipeAdapter);
	    swipePager.setCurrentItem(CurrentPosition);

	    swipePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	    	 
	        public void onPageScrollStateChanged(int arg0) {  }
	 
	        public void onPageScrolled(int arg0, float arg1, int arg2) {     }
	 
	        // Moves the cursor to the selected page and reloads the fields, so share, read-source
	        // and the notification cancel act on the visible post.
	        public void onPageSelected(int newPos) {
				c.moveToPosition(newPos);
				fetchContentValues();
				// A final copy is taken because item can change before the background thread runs.
				final String pageItem = item;
				new Thread () {
					public void run () {
						reportOnScrollChange("/Samsung Galaxy Y/Posts/"+pageItem,0);
					}
				}.start();
				
				// Direction comes from comparing the old and new index, and re-selecting the same
				// index sends no event. For example, position 3 to newPos 4 by finger sends "Next
				// Post Swipe"; through onClickNext it sends "Next Post Button".
				if(!analyticsButtonFlag) {
					if(position<newPos){
						new Thread () {
							public void run () {
								reportOnScrollChange("Next Post Swipe",1);
							}
						}.start();					
					}else if(position>newPos){
						new Thread () {
							public void run () {
								reportOnScrollChange("Previous Post Swipe",1);
							}
						}.start();
					}							
				} else {
					if(position<newPos){
						new Thread () {
							public void run () {
								reportOnScrollChange("Next Post Button",1);
							}
						}.start();					
					}else if(position>newPos){
						new Thread () {
							public void run () {
								reportOnScrollChange("Previous Post Button",1);
							}
						}.start();
					}
				}
				// Updated only after the comparison. Clearing the flag keeps a later swipe from
				// being counted as a button press.
				position = newPos;
				analyticsButtonFlag = false;
				
    		removeNotification(post_id);
			// Edge checks use the cursor just moved to newPos, so the first and last pages disable
			// the matching button.
			if(c.isLast()){
				nextButton.setEnabled(false);
			}else{
				nextButton.setEnabled(true);
			}
			if(c.isFirst()){
				prevButton.setEnabled(false);
			}else{
				prevButton.setEnabled(true);
			}
			
	        }
	    });
 
 }
    
    /**
     * Synchronized on this activity, so the background threads started from onPageSelected hit the
     * tracker one at a time. A flag of 0 records a page view; any other value records a "Single"
     * event with page as the action, an empty label and value 1.
     */
    synchronized protected void reportOnScrollChange(String page, int flag) {
		if(flag==0){
			tracker.trackPageView(page);
		}else{
			tracker.trackEvent("Single", page, "", 1);
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The cursor position is the page actually shown, so it is preferred. The field is the
        // fallback when no cursor exists yet.
        if (c!=null){
    	    savedInstanceState.putInt("position",c.getPosition());   	
        } else {
    	    savedInstanceState.putInt("position",position);
        }
	    savedInstanceState.putInt("origin",origin);
        super.onSaveInstanceState(savedInstanceState); 
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so it does not change the page createSingleView already
        // opened. The restored values feed the next direction check in onPageSelected and the
        // back-key switch.
        position = savedInstanceState.getInt("position");
        origin   = savedInstanceState.getInt("origin");
    }

    public void fetchContentValues() {
	    // Columns are looked up by name on the cursor's current row, so the cursor must sit on a
	    // valid row. Each call overwrites all eleven page fields.
	    item 			= c.getString(c.getColumnIndex("item"));
	    post_id			= c.getString(c.getColumnIndex("post_id"));
	    link			= c.getString(c.getColumnIndex("link"));
	    desc 			= c.getString(c.getColumnIndex("desc"));
	    data_encoded 	= c.getString(c.getColumnIndex("data_encoded"));
	    fileName 		= c.getString(c.getColumnIndex("fileName"));
	    post_link		= c.getString(c.getColumnIndex("post_link"));
	    post_date		= c.getString(c.getColumnIndex("post_date"));
	    thumb_url		= c.getString(c.getColumnIndex("thumb_url"));
	    post_credit		= c.getString(c.getColumnIndex("post_credit"));
	    flag			= c.getInt   (c.getColumnIndex("flag"));   	
    }
    
    public void removeNotification(String post_id){
    	// A numeric post_id is used as the notification ID. For example, "1234" cancels
    	// notification 1234, while a non-numeric or null id makes Integer.valueOf throw
    	// NumberFormatException, so 100 is cancelled instead.
    	int notificationID = 100;
    	try {
    		notificationID = Integer.valueOf(post_id);
    	}  catch (NumberFormatException e) {    	
		};
		NotificationManager NM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		NM.cancel(notificationID);
    }

    /**
     * Both are assigned in createSingleView and used by onPageSelected and the prev/next handlers.
     */
    Button prevButton;
    Button nextButton;

	public void onClickShare(View v){
    	// Opens the system chooser with the title, the post link and a fixed suffix as body, and
    	// the title in the subject.
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
	    String shareBody = item + " " + post_link + " Via short.example/getapp";
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this article: " + item);
	    startActivity(Intent.createChooser(sharingIntent, "Share this Drip via"));
		tracker.trackEvent("Single","Sharing", item, 1);
        splash.doneAndroidShare = true;
	}
    
	/**
	 * Builds the same body as onClickShare but sends it straight to the component found in the
	 * onCreate scan, skipping the chooser.
	 */
	public void onClickFBShare(View v){
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
	    String shareBody = item + " " + post_link + " Via short.example/getapp";
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this article: " + item);

		if ("com.facebook.katana.ShareLinkActivity".equals(fbApp.activityInfo.name)) {
			    ActivityInfo activity=fbApp.activityInfo;
			    ComponentName ccn = new ComponentName(activity.applicationInfo.packageName, activity.name);
			    sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			    sharingIntent.setComponent(ccn);
			    v.getContext().startActivity(sharingIntent);
				tracker.trackEvent("Single","Sharing FB", item, 1);
		        splash.doneAndroidShare = true;
		}	    
	}
	
	public void onClickTwitterShare(View v){
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	String shareBody = item + " " + post_link + " Via short.example/Getapp";
    	// Titles longer than 91 characters are cut to exactly 91 plus "...". For example, a
    	// 100-character title gives trim_length 9 and twit_length 100 - 9 = 91.
    	if(item.length()>91){
    		int trim_length = item.length()-91;
    		int twit_length = item.length()-trim_length;
    		String twit_item = item.substring(0, twit_length) + "...";
    		shareBody = twit_item + " " + post_link + " Via short.example/Getapp";
    	}
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this article: " + item);

		// The class-name check repeats the scan condition; twitterApp is non-null only when
		// hasTwitter was set.
		if ("com.twitter.android.PostActivity".equals(twitterApp.activityInfo.name)) {
			    ActivityInfo activity=twitterApp.activityInfo;
			    ComponentName ccn = new ComponentName(activity.applicationInfo.packageName, activity.name);
			    sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			    sharingIntent.setComponent(ccn);
			    v.getContext().startActivity(sharingIntent);
				tracker.trackEvent("Single","Sharing Twitter", item, 1);
                splash.doneAndroidShare = true;
		}	    
	}
	
	public void onClickPrev(View v){
		// moveToPrevious returns false on the first row, so nothing happens there. setCurrentItem
		// fires onPageSelected, which repositions the cursor to the same index, reloads the fields
		// and disables the button at an edge.
		if(c.moveToPrevious()){        
	    	analyticsButtonFlag = true;
			swipePager.setCurrentItem(c.getPosition()); 
			nextButton.setEnabled(true);
		}
	}

	public void onClickNext(View v){
		// This mirrors onClickPrev: it does nothing on the last row, and otherwise re-enables
		// Prev, since leaving the first row makes it valid.
		if(c.moveToNext()){
	    	analyticsButtonFlag = true;
			swipePager.setCurrentItem(c.getPosition());
			prevButton.setEnabled(true);
		}
	}
	
	public void onClickReadSource(View v){
		tracker.trackEvent("Single", "Read Source", item, 1);

		// An unparsable link is still reported, with "ERROR" as the action, and the browser is
		// launched with it either way.
		try {
            URL domainURL = new URL(link);
            tracker.trackEvent("Outbound Traffic",domainURL.getHost(), link, 1);
		} catch (Exception e) {
            tracker.trackEvent("Outbound Traffic","ERROR", link, 1);
		}
		
		Uri uriUrl = Uri.parse(link);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
    
    /**
     * Posts the post id, the product id and fixed form fields to the view-count endpoint off the
     * UI thread. An IOException is only printed, and the task always returns true.
     */
    private class AddViewTask extends AsyncTask<String, Void, Object> {
		@Override
		protected Boolean doInBackground(String... params) {
	        	try {
					scom.postAns("http://news-app.example/addview.php","product", Drip.PRODUCT_ID,"post", params[0], "api", "API_KEY_PLACEHOLDER", "", "", "", "", "", "", "", "", "", "");
				} catch (IOException e) {
					e.printStackTrace();
				}
	        return true;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}

    public static String[] splitter(String in , String delim){
    	// String.split treats delim as a regular expression, so a delimiter such as "." or "|"
    	// must be escaped by the caller.
    	return in.split(delim);
    }
    
    public static int getScale() {
		// Screen height over width times 30, truncated. For example, scrH 320 and scrW 240 give
		// 1.333... × 30 = 40. A scrW of 0 yields Infinity, which intValue turns into
		// Integer.MAX_VALUE, or NaN (→ 0) when both are 0.
		Double val = new Double(splash.scrH)/new Double(splash.scrW);   
		val = val * 30d;  
		return val.intValue();  
	} 
    
    public static String validator(String in){
    	String ans = in;
    	// Order matters. The apostrophe entities, including "&amp;#39;", are replaced before
    	// "&amp;" is decoded. Because "&amp;" is decoded before "&lt;", "&gt;" and "&quot;",
    	// doubly escaped text such as "&amp;lt;" ends up as "<". A few tag fragments and all
    	// newlines are then removed and the result trimmed.
    	ans = ans.replaceAll("&#039;", "'");
    	ans = ans.replaceAll("&#39;", "'");
    	ans = ans.replaceAll("&amp#039;", "'");
    	ans = ans.replaceAll("&amp;#39;", "'");
    	ans = ans.replaceAll("&amp;", "&");
    	ans = ans.replaceAll("&lt;","<");
    	ans = ans.replaceAll("&gt;",">");
    	ans = ans.replaceAll("&quot;","\"");
    	ans = ans.replaceAll("<title>","");
    	ans = ans.replaceAll("<link>","");
    	ans = ans.replaceAll("\n","");
    	ans = ans.replaceAll("</description>","");
    	ans = ans.trim();
    	return ans;
    }
    
    private boolean isBAMlink(String url) {
    	// True only for an exact host match, ignoring case; a malformed URL falls through to
    	// false.
    	try {
    		URL domainURL = new URL(url);
    		if (domainURL.getHost().equalsIgnoreCase("api.buzzrank.com")) {
    			return true;
    		}
    	} catch (Exception e) {}
    	return false;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	Log.v("Prireto","Home onStop");
    } 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The cursor is the one last opened by createSingleView.
    	c.close();
    	Log.v("Prireto","Home onDestroy");
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	Log.v("Prireto","Home onStart");	
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Log.v("Prireto","home onResume");
        if (Drip.tracker==null) {
            Drip.tracker = GoogleAnalyticsTracker.getInstance();
            Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
        }
        tracker = Drip.tracker;

        // onNewIntent only records that a different intent arrived; the rebuild happens here
        // because onResume follows it. createSingleView resets position from the new intent before
        // the pager jumps to it.
        if (gotNewIntent) {
        	createSingleView();
        	swipeAdapter.notifyDataSetChanged();
        	swipePager.setCurrentItem(position);
        	gotNewIntent = false;
        }
    }

    @Override
    public void onPause() {
    	super.onPause();
    }
	 
	@Override
	 protected void onNewIntent(Intent intent) {
	 	super.onNewIntent(intent);
	 	
	 	// The intent is accepted only when the origin, the "id" extra or the "position" extra
	 	// differ from the current intent, or the position differs from the page now shown. -999
	 	// makes two intents without a position compare equal. For example, a repeat tap for the
	 	// same post at the same page is ignored.
	 	int newOrigin = intent.getIntExtra("origin",0);
	 	
	 	if((origin != newOrigin)
	 		|| !TextUtils.equals(intent.getStringExtra("id"), getIntent().getStringExtra("id"))
	 		|| (intent.getIntExtra("position",-999) != getIntent().getIntExtra("position",-999))
		 	|| intent.getIntExtra("position",-999) != position
	 		) {
			this.setIntent(intent);
			gotNewIntent = true;
		}
	 }
	 
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ans = false; 
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back from the list origin, or any unknown origin, uses the default handling. Back
	    	// from the sampler, widget or notification origins opens Drip with CLEAR_TOP, finishes
	    	// this activity and consumes the key.
	    	switch (origin) {
		    	case ORIGIN_LIST:
		    		ans = super.onKeyDown(keyCode, event);
		    		break;
	    		case ORIGIN_SAMPLER:
	    		case ORIGIN_WIDGET:
	    		case ORIGIN_NOTIFICATION:
	    			Intent mainIntent = new Intent().setClass(Home.this, Drip.class);
	    			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	startActivity(mainIntent);
		    		
		            String currentVersionName = null;
		            PackageManager pm = this.getPackageManager();
		            try {
		                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		                currentVersionName = pi.versionName;
		            } catch (Exception e){}

		            try {
						// The stored version is read with the platform default charset but written
						// back as UTF-8. A differing version, compared ignoring case, sets
						// splash.isUpgrade; a missing file sets splash.firstRun and leaves
						// isUpgrade unchanged.
						FileInputStream fileVersions = this.openFileInput("PriretoVersion");
	                    try {
	                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                        byte[] b = new byte[1024];

	                        int bytesRead = 0;
	                        while ((bytesRead=fileVersions.read(b)) != -1) {
	                            bos.write(b, 0, bytesRead);
	                        }
	                        byte[] inputBuffer = bos.toByteArray();

	                        String savedVersion = new String(inputBuffer);

	                        bos.close();
	                        fileVersions.close();

	                        if (currentVersionName!=null) splash.isUpgrade = savedVersion.equalsIgnoreCase(currentVersionName) ? false : true;
	                    } catch (IOException e) {
	                    }
	
						} catch (FileNotFoundException e) {
		            	splash.firstRun = true;
					}

		            if (splash.isUpgrade) tracker.trackEvent("Upgrades", currentVersionName, "Samsung Galaxy Y", 1);

		            // The current version overwrites the file on every such back press, so the
		            // next comparison sees it. Write errors are ignored.
		            if (currentVersionName!=null) {
			            try {
			                FileOutputStream fos = this.openFileOutput("PriretoVersion", Context.MODE_PRIVATE);
			                OutputStreamWriter osw = new OutputStreamWriter(fos, "utf8");
	
	                        osw.write(currentVersionName);
	
	                        osw.flush();
	                        osw.close();
	                        fos.close();
	                    } catch (Exception e) {}
		            }
		            
		    		ans = true;
		    		this.finish();
		    		break;

		    	default:
		    		ans = super.onKeyDown(keyCode, event);
	    		}
    	} else {
    		ans = super.onKeyDown(keyCode, event);
    	}
		return ans;   		
	 }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Drip.mainMenu handles the item, and false is returned whatever it does.
    	Drip.mainMenu(item, this);
    	return false;
    }
	    
    private void createSingleView() {
	    // Position and origin always come from getIntent(), so after onNewIntent calls setIntent
	    // they reflect the newer intent.
	    Intent myIntent = getIntent();
	    position	= myIntent.getIntExtra("position",0);
	    origin		= myIntent.getIntExtra("origin",0);
	    
		myUri = myIntent.getData();
		String[] projection = null;
        if (c != null) c.close();
        c = getContentResolver().query(
            myUri,        		//uri,
            projection,         //projection,
            null,               //selection,
            null,               //selectionArgs,
            "_id ASC "			//sortOrder
        );

        // Counts rows by walking the cursor. For example, 5 rows give 1 + 4 = 5, and an empty
        // cursor gives 0 because moveToNext then fails too. This leaves the cursor past the end,
        // so later steps reposition it.
        numberOfDrips = 1;
        if (!c.moveToFirst()) numberOfDrips = 0;
        while (c.moveToNext()){
        	numberOfDrips ++;
        };
        
	    // A notification carries a post id rather than a reliable index, so the row whose post_id
	    // matches it (ignoring case) becomes the position. With no match, Drip is started and this
	    // activity finished.
	    if(origin==ORIGIN_NOTIFICATION){
		    String articleId = myIntent.getStringExtra("id"); 
		    
		    boolean found = false;
		    
		    if(c.moveToFirst()){
			    do{
			    	String itemId1 = c.getString(c.getColumnIndex("post_id"));
					if(itemId1.equalsIgnoreCase(articleId)){
						found=true;
						break;
				   	}
			    }while (!found && c.moveToNext());
		    }
            if(found){
            	position=c.getPosition();
            }else{
		    	Intent in = new Intent().setClass(this, Drip.class);
				startActivity(in);
				this.finish();
		    }
	    }
	    	    
		// Runs when not opened from the list, or before splash.online_config is set. The stored
		// view counter is read only while the in-memory count is 0, a non-numeric value counts as
		// 0, and the count then rises by one.
		if(origin != ORIGIN_LIST || splash.online_config == null ){//Not from list, environment not yet set 
			splash.setEnvironment(this, true);
			splash.setOnline(this, scom,false, true);
			if(splash.articlesViewed==0){
				Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
				String u = articleViewsSettings.ReadSettings(this);
				try {
					splash.articlesViewed = Integer.parseInt(u);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					splash.articlesViewed=0;
				}				
			}
			splash.articlesViewed = splash.articlesViewed + 1;
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
            splash.orientation = getResources().getConfiguration().orientation;
            // In landscape the display sides are swapped so scrW stays the short side and scrH the
            // long one. For example, a display reporting 320×240 in landscape gives scrW 240 and
            // scrH 320, the same as in portrait.
            switch(splash.orientation){
	            case Configuration.ORIENTATION_PORTRAIT:
	            	splash.scrW = display.getWidth();
	            	splash.scrH = display.getHeight();
	                break;
	            case Configuration.ORIENTATION_LANDSCAPE:
	            	splash.scrH = display.getWidth();
	            	splash.scrW = display.getHeight();
	                break;
	            default:
	            	splash.scrW = display.getWidth();
	            	splash.scrH = display.getHeight();
            }			
		}

        // For a position outside the rows, such as 7 of 5, moveToPosition fails, so the page
        // fields and CurrentPosition keep their previous values.
        if ( c.moveToPosition(position) ) {
        	CurrentPosition = c.getPosition();
		    fetchContentValues();
        }

	    // Only list opens post a view count to the server.
	    if(origin==ORIGIN_LIST) {
	       new AddViewTask().execute(post_id);
	    }

		removeNotification(post_id);
		
        // If any tracking call throws, the app's launch intent is started with CLEAR_TOP and this
        // activity finishes before the buttons and banner are set up.
        try{
            tracker.trackPageView("/Samsung Galaxy Y/Posts/"+item);
		       
            if (origin==ORIGIN_WIDGET) {
                tracker.trackEvent("Widget", "Post Click", "Samsung Galaxy Y", 1);
            } else if (origin==ORIGIN_NOTIFICATION) {
		    	String notification_level = myIntent.getStringExtra("notification_level");
		    	if(notification_level==null)notification_level = "Error";
                tracker.trackEvent("Notification", "Open Level " + notification_level, item, 1);
            }

        } catch (Exception  e){
            Intent i = this.getBaseContext().getPackageManager()
            .getLaunchIntentForPackage( this.getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
    		this.finish();
		    return;
        }
        
    	prevButton = (Button)findViewById(R.id.prev_button);
    	// Buttons are only disabled here; re-enabling is done by onPageSelected and the click
    	// handlers.
    	if(c.isFirst()){
		        prevButton.setEnabled(false);
    	}
    	
    	nextButton = (Button)findViewById(R.id.next_button);
    	if(c.isLast()){
		        nextButton.setEnabled(false);
    	}
    	
		splash.from_sync = false;
	        main_home = (LinearLayout) findViewById(R.id.webContainer);
	        
	        // A banner is hidden entirely when no_banner_atall is set. If a downloaded bitmap
	        // exists, the ad view is removed and the bitmap is shown with home_banner_clickt.
	        // Otherwise the ad listener shows or hides the banner as ads arrive.
	        if (splash.no_banner_atall) {
	        	home_banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
	        	home_banner_place.setVisibility(View.GONE);
	        } else {                
		        home_banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
		        LeadAlter         = (ImageView)			findViewById(R.id.Alternate);
		        home_ad 		  = (AdView)			findViewById(R.id.ad);
		        if (splash.bMap != null) {
			        home_banner_place.removeView(home_ad);
			        LeadAlter.setImageBitmap(splash.bMap);
			        LeadAlter.setOnClickListener(home_banner_clickt);
		        } else {
		            home_ad.setAdListener(new PriretoHomeAdListener());
		        }
	        };
	    
	    tracker = Drip.tracker;
    }
    
    View.OnClickListener home_banner_clickt=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	// Takes the text between the BANNER_LINK_TO tags in the online config; 16 is the
        	// length of the opening tag. Both tags must be present, or substring throws. The text
        	// is passed to About as "site_name".
        	String banner_link_to = splash.online_config.substring(splash.online_config.indexOf("<BANNER_LINK_TO>") + 16, splash.online_config.indexOf("</BANNER_LINK_TO>"));
            startActivity(new Intent().setClass(getApplicationContext(), About.class).putExtra("site_name" , banner_link_to));            
        }
    };
    
    /**
     * A failed ad makes the banner INVISIBLE, which still keeps its space. A received ad makes it
     * visible and asks main_home to lay out again.
     */
    public class PriretoHomeAdListener extends SimpleAdListener {
    	
        @Override
        public void onFailedToReceiveAd(AdView adView) {
            Log.i("AdMobSDK", "NOT Recieved ad");
            super.onFailedToReceiveAd(adView);
            home_banner_place.setVisibility(View.INVISIBLE);        
        }

        @Override
        public void onFailedToReceiveRefreshedAd(AdView adView) {
            Log.i("AdMobSDK", "NOT Recieved refresh");
            super.onFailedToReceiveRefreshedAd(adView);
            home_banner_place.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceiveAd(AdView adView) {
            Log.i("AdMobSDK", "Recieved ad");
            super.onReceiveAd(adView);
    		home_banner_place.setVisibility(View.VISIBLE);

    		main_home.requestLayout();
        }

        @Override
        public void onReceiveRefreshedAd(AdView adView) {
            Log.i("AdMobSDK", "Recieved refresh");
            super.onReceiveRefreshedAd(adView);
    		home_banner_place.setVisibility(View.VISIBLE);

    		main_home.requestLayout();
        }
    }
    
    private void updateWebView(WebView wv){
    	 DateFormat formatter ;
    	 Date datePub;
    	 formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss",  Locale.US);
    	 datePub = new Date();
    	 // drop the trailing time zone offset before parsing
    	 String date = post_date.substring(0, post_date.length()-6);
    	 try{
    		 datePub = formatter.parse(date);
    	 } catch (ParseException e){
    		 datePub = new Date();
    	 }
    	 Calendar rightNow = Calendar.getInstance();
    	 rightNow.setTime(datePub);
    	 // Calendar months start at 0, hence the +1. The shown form is month.day.year without zero
    	 // padding, e.g. month index 2 and day 5 give "3.5." plus the year.
    	 Integer monthTemp = rightNow.get(Calendar.MONTH)+1;
    	 date = monthTemp + "." + rightNow.get(Calendar.DAY_OF_MONTH) + "." + rightNow.get(Calendar.YEAR);
    	 
    	 String clip = "popular_icon_grey.png";
    	 String dateColor = "#DCE0E4";

         switch(flag){
         	case(1):
         	clip = "popular_icon_orange.png";
         	dateColor = "#FFA200";
         	break;
         	case(2):
         	clip = "popular_icon_green.png";
         	dateColor = "#9FD321";
         	break;
         }
    	 wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    	 // The base URL lets the icon image and the font files resolve from the app's assets. The
    	 // title and credit are HTML-escaped, while data_encoded is inserted as-is into the body.
    	 wv.loadDataWithBaseURL("file:///android_asset/", "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"xml:lang=\"en\"><head><style type='text/css'>img {max-width: 100%;height:initial;} div,p,span,a {max-width: 100%;}@font-face {font-family: Arial Rounded MT Bold; src: url('arlrdbd.ttf')}@font-face {font-family: Arial Bold; src: url('arialbd.ttf')}@font-face {font-family: Arial; src: url('arial.ttf')}</style></head><body style='background-color:#F9FAFC;margin:0;padding:0;'><div class='header' style='padding: 0 10px;margin:0;'><img class='clip' style='height:1.8em;padding:0;margin:-1px 5px 0 0;float: left;' src='" + clip + "'><p class='date' style='font-family: Arial Bold, Arial; font-size: 0.8em;color:#454545;float: right;margin: 0.5em 0 0 0.4em;background: " + dateColor + ";padding: 3px 14px;border-radius: 7px;'>" + date + "</p><p class='title' style='margin:0 0 0.5em 0;padding:0.25em 0 0 0;font-family: Arial Rounded MT Bold, Arial; font-size:1.2em; color:#454545; line-height:1.2em;'>" + TextUtils.htmlEncode(item) + "</p></div><div class='post_credit' style='background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#929292), color-stop(25%,#e1e1e1));padding:6px 0;margin:0 0 0 0;'><p style='font-family: Arial Bold; color: #505050; font-size: 0.8em; margin:0 10px; text-shadow: 0 1px 1px rgba(255, 255, 255, 0.4);'>" + TextUtils.htmlEncode(post_credit) + "</p></div><div class='item' style='font-family: Arial; font-size: 1em;color:#5b5d5e;margin: 7px 10px;'>" + data_encoded + "</div></body></html>", "text/html", "utf8", "");
     }

	/**
	 * Each page is a new WebView with JavaScript, zoom, and saved passwords and form data turned
	 * off. Its links are routed through PriretoWebViewClient.
	 */
	private class SwipePagerAdapter extends PagerAdapter
	 {

		 private WebView blankWebViewConstructor(){
			 WebView wv = new WebView(getBaseContext());
			 wv.setWebChromeClient( new WebChromeClient() );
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
		 
		 @Override
		 public int getCount()
		 {
			 // Must already hold the new row count when notifyDataSetChanged is called, as
			 // onResume does after createSingleView.
			 return numberOfDrips;
		 }

		 @Override
		 public synchronized Object instantiateItem(View collection, int position)  {
			 
			WebView wv = blankWebViewConstructor();
			// ViewPager also builds neighbouring pages, so the cursor is moved to the requested
			// row only long enough to render it. Afterwards both the cursor and the page fields
			// are put back, keeping them on the visible post.
			int savePos = c.getPosition();
			 
			c.moveToPosition(position);
			fetchContentValues();
			
			updateWebView(wv);
			

	        ((ViewPager) collection).addView(wv,0);
	        
			c.moveToPosition(savePos);
			fetchContentValues();
	        return wv;
		}		

		 @Override
		 public void destroyItem(View collection, int position, Object view) {
			 ((WebView) view).loadData("", "text/html", null);
			 ((WebView) view).freeMemory();
			 ((WebView) view).destroy();
             ((ViewPager) collection).removeView((WebView)view);
		 }

		 @Override
		 public boolean isViewFromObject(View view, Object object) {
			 // Pages are matched by identity, so their index among the pager's children, always 0
			 // on insert, does not matter.
			 return view==object;
		 }

		 @Override
		 public void finishUpdate(View arg0) {}

		 @Override
		 public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		 @Override
		 public Parcelable saveState() {
			 return null;
		 }

		 @Override
		 public void startUpdate(View arg0) {}

		 @Override
		 public int getItemPosition(Object object) {
		  // The default keeps every existing page unchanged, so notifyDataSetChanged does not
		  // rebuild pages that are already built.
		  return super.getItemPosition(object);
		 }

	 }
	
    private class PriretoWebViewClient extends WebViewClient {
        // override the web client to open all links in the external browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// The link is reported with its host, or with "ERROR" when it cannot be parsed or has
        	// none. It then goes to the campaign handler, to BAMUtils for isBAMlink hosts, or to a
        	// VIEW intent whose missing-handler error is swallowed. Returning true keeps the
        	// WebView itself from loading it.
        	String domain = "ERROR";
        	
    		try {
    			URL domainURL = new URL(url);
    			if ( (domain = domainURL.getHost())==null ) domain="ERROR";
			} catch (Exception e) {}
    		tracker.trackEvent("Outbound Traffic",domain, url, 1);

        	BluTrumpetHandler bt = new BluTrumpetHandler(url, false);
        	if (bt.isCampaign()) {
        		bt.launch(Home.this);
        	} else {
	        	if (!isBAMlink(url)) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        	intent.setData(Uri.parse(url));
		        	try { startActivity(intent);
		        	} catch (Exception e) {/*ActivityNotFoundException*/}
	        	} else {
	        		BAMUtils.openUrl(Home.this, url);
	        	}
        	}
            return true;
        }
    }
}
