package prireto.htc.desire.s;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/* Empty shadows in place of Robolectric's fakes, so that the framework's tab host runs for real
 * and starts each tab's activity, whose parent is the TabActivity; and implicit service intents refused only from target 21 on,
 * as the platform does (Robolectric refuses them at every target). */
public class HostShadows {
	@Implements(className = "android.app.ContextImpl")
	public static class ContextImplShadow extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {
			// Below target 21 the platform accepts implicit service intents, so the check runs
			// only from 21 on.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(intent);
		}
	}

	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			// Reads the real parent field, so a tab's activity sees the TabActivity that started
			// it.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Empty shadows, so the framework's own TabActivity code runs.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// No intent is taken as a sandbox activity, so every activity starts normally.
			return false;
		}
	}
}
