/*
 * Facebook tab. The login button is enabled only without a valid session, and the share button
 * only with one. After sign-in, share opens the feed dialog with the wall post title and
 * description from splash, and the status line reports the outcome.
 */
package prireto.htc.desire.s;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.Facebook;

/* The "Get in sync" tab: sign in to Facebook, then share the app to the wall. */
public class Face extends Activity {
	/**
	 * Static and not assigned in this class, so it must be set before this activity is created.
	 */
	public static Facebook facebook;
	private TextView status;
	private Button share;
	private LoginButton login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.face);
		status = (TextView) findViewById(R.id.face_status);
		share = (Button) findViewById(R.id.face_share);
		login = (LoginButton) findViewById(R.id.login);
		login.init(this, facebook, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				login.setEnabled(false);
				share.setEnabled(true);
				status.setText("Signed in. Share " + splash.FULL_PRODUCT_NAME + " with your friends!");
			}

			public void onCancel() {
				status.setText("Sign-in was cancelled.");
			}
		});
		// Checked on each creation, so a session that is already valid enables sharing at once.
		share.setEnabled(facebook.isSessionValid());
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("name", splash.wallPostTitle);
				params.putString("description", splash.wallPostDescription);
				facebook.dialog(Face.this, "feed", params, new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						// post_id in the answer marks a real post; without it, nothing was posted.
						status.setText(values.containsKey("post_id") ? "Posted to your wall: " + values.getString("name") + "\n" + values.getString("description") : "Nothing was posted.");
					}

					public void onCancel() {
						status.setText("Nothing was posted.");
					}
				});
			}
		});
	}
}
