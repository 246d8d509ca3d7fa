/*
 * The resolution is a plain Intent started by startActivityForResult, whereas Play services sends
 * a PendingIntent's IntentSender.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services (stubs/): a sign-in service and a game's server, which are not
 * rebuilt. Only the members that the project calls. A failure's resolution is an Intent that is
 * started for a result.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
		}
		activity.startActivityForResult(mResolution, requestCode);
	}
}
