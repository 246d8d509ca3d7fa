/*
 * A single static helper that needs a live activity, both for its package manager and as the
 * toast's context.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

public class BannerUtils {
	/**
	 * Shows the app's label as a short toast.
	 */
	public static void showBanner(Activity activity) {
		CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		Toast.makeText(activity, label, Toast.LENGTH_SHORT).show();
	}
}
