/*
 * A Button, created from layouts, that init disables while a session is valid and wires to start
 * Facebook authorization on tap, passing the result to the given listener.
 */
package prireto.samsung.galaxy.y;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;

/* Signs in to Facebook when tapped. */
public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Activity activity, final Facebook facebook, final Facebook.DialogListener listener) {
		setEnabled(!facebook.isSessionValid());
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				facebook.authorize(activity, listener);
			}
		});
	}
}
