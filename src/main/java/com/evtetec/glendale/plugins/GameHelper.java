/*
 * Drives one Play Games connection through a cycle. attemptAutoSignIn or beginUserInitiatedSignIn
 * calls connect, and the client answers through onConnected or onConnectionFailed. A failure with
 * a resolution opens the prompt, whose answer comes back through onActivityResult and may
 * reconnect. The mConnecting flag and a delayed check on the main looper bound each attempt, and
 * endConnectionAttempt closes the attempt on every outcome. setup must run before any other call,
 * because it creates the client and stores the listener that every outcome is reported to.
 */
package com.evtetec.glendale.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evtetec.mobilenetwork.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Signs the player in to Play Games through a GoogleApiClient of its own and reports the outcome to
 * its listener. A connection that needs the user starts the sign-in prompt, whose result comes
 * back through onActivityResult. Automatic sign-in stops prompting once the user has cancelled the
 * prompt the allowed number of times; that count is kept on the device across launches.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onAutoSignInIgnored();

		void onLicenseFailed();

		void onSignInCancelled();

		void onSignInFailed();

		void onSignInSucceeded();

		void onUnknownError();
	}

	/**
	 * Bit tested against clientsToUse in setup; with the bit clear, no Games API or scope is added
	 * to the client.
	 */
	public static final int CLIENT_GAMES = 1;

	/**
	 * Request code of the sign-in prompt.
	 */
	static final int RC_RESOLVE = 9001;

	private static final String PREFERENCES_NAME = "GameHelper";

	private static final String KEY_SIGN_IN_CANCELLATIONS = "signInCancellations";

	private Activity mActivity;

	private final int mRequestedClients;

	private final Logger mLogger;

	/**
	 * Bound to the main looper, so the reachability check always runs on the UI thread, whichever
	 * thread called connect.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private GameHelperListener mListener = null;

	private GoogleApiClient mClient = null;

	/**
	 * Compared with the stored cancel count: with 3, auto sign-in stops prompting once the player
	 * has cancelled three times.
	 */
	private int mMaxCancelsForSignInPrompt = 3;

	/**
	 * Zero waits for the connection without a limit.
	 */
	private long mReachabilityTimeOut = 0;

	/**
	 * Cleared by signOut, so a later onStart does not sign the player back in on its own.
	 */
	private boolean mConnectOnStart = true;

	/**
	 * True from connect until endConnectionAttempt; a second connect in between is ignored rather
	 * than starting another attempt.
	 */
	private boolean mConnecting = false;

	/**
	 * Set by whichever entry point started the attempt, and read in onConnectionFailed to decide
	 * whether the cancel limit applies.
	 */
	private boolean mUserInitiatedSignIn = false;

	/**
	 * Set while the sign-in prompt is up, so that onStart leaves the connection to its result.
	 */
	private boolean mExpectingResolution = false;

	private final Runnable mReachabilityCheck = new Runnable() {
		public void run() {
			// An attempt that already finished cleared this flag through endConnectionAttempt, so
			// only a still-pending connection is abandoned and reported as failed.
			if (mConnecting) {
				mLogger.logDebug("GameHelper: no connection within " + mReachabilityTimeOut + " ms, giving up");
				mConnecting = false;
				mClient.disconnect();
				mListener.onSignInFailed();
			}
		}
	};

	public GameHelper(Activity activity, int clientsToUse, Logger logger) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
		mLogger = logger;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		// The helper itself is passed twice, as both the connection callbacks and the failure
		// listener.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		}
		mClient = builder.build();
	}

	public void setMaxCancelsForSignInPrompt(int maxCancels) {
		mMaxCancelsForSignInPrompt = maxCancels;
	}

	public void setReachabilityTimeOut(long timeOutMs) {
		mReachabilityTimeOut = timeOutMs;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	/**
	 * Prompts only while the user's cancels stay below the maximum.
	 */
	public void attemptAutoSignIn() {
		mUserInitiatedSignIn = false;
		connect();
	}

	/**
	 * Always prompts when the user must sign in.
	 */
	public void beginUserInitiatedSignIn() {
		mUserInitiatedSignIn = true;
		connect();
	}

	public void signOut() {
		mLogger.logDebug("GameHelper: signing out");
		endConnectionAttempt();
		mConnectOnStart = false;
		// The attempt is ended first, so the pending timeout cannot report a failure for a client
		// that was dropped on purpose.
		mClient.disconnect();
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		// While the prompt is up, the activity is covered and started again afterwards; a new
		// connect then would run alongside the prompt's own result.
		if (mConnectOnStart && !mExpectingResolution) {
			attemptAutoSignIn();
		}
	}

	public void onStop() {
		// The reachability check is cancelled so it cannot fire after the stop, and the client
		// reconnects on the next onStart if mConnectOnStart is still set.
		endConnectionAttempt();
		mClient.disconnect();
	}

	public void onDestroy() {
		endConnectionAttempt();
		mActivity = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes belong to other prompts and leave the state untouched.
		if (requestCode != RC_RESOLVE) {
			return;
		}
		mExpectingResolution = false;
		mLogger.logDebug("GameHelper: sign-in prompt result " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// After the player signs in, connecting again picks up the account; if the client is
			// already connected, connect reports success at once.
			connect();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Read, add one, write: a stored 2 becomes 3. apply writes in the background, but the
			// in-memory preferences see the new count at once. The count only rises in this class.
			getPreferences().edit().putInt(KEY_SIGN_IN_CANCELLATIONS, getSignInCancellations() + 1).apply();
			mListener.onSignInCancelled();
		} else if (resultCode == GamesActivityResultCodes.RESULT_LICENSE_FAILED) {
			mListener.onLicenseFailed();
		} else if (resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
			mListener.onSignInFailed();
		} else {
			mListener.onUnknownError();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		endConnectionAttempt();
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mLogger.logDebug("GameHelper: connection suspended, cause " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		endConnectionAttempt();
		mLogger.logDebug("GameHelper: connection failed, error " + result.getErrorCode());
		if (!result.hasResolution()) {
			mListener.onSignInFailed();
		} else if (!mUserInitiatedSignIn && getSignInCancellations() >= mMaxCancelsForSignInPrompt) {
			mListener.onAutoSignInIgnored();
		} else {
			try {
				// Set before the prompt starts, so an onStart that follows sees it.
				mExpectingResolution = true;
				result.startResolutionForResult(mActivity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				mExpectingResolution = false;
				mListener.onUnknownError();
			}
		}
	}

	private void connect() {
		// An already-connected client reports success without a new attempt, so repeated sign-in
		// calls each still get an answer.
		if (mClient.isConnected()) {
			mListener.onSignInSucceeded();
			return;
		}
		if (mConnecting) {
			return;
		}
		mConnecting = true;
		// Zero or a negative value posts no check, and the attempt waits for the client's own
		// answer.
		if (mReachabilityTimeOut > 0) {
			mHandler.postDelayed(mReachabilityCheck, mReachabilityTimeOut);
		}
		mClient.connect();
	}

	private void endConnectionAttempt() {
		mHandler.removeCallbacks(mReachabilityCheck);
		mConnecting = false;
	}

	private int getSignInCancellations() {
		// Zero when the player has never cancelled, so a first auto sign-in always prompts unless
		// the maximum is zero or less.
		return getPreferences().getInt(KEY_SIGN_IN_CANCELLATIONS, 0);
	}

	private SharedPreferences getPreferences() {
		// Uses the application context, so the count is shared by every activity that hosts a
		// helper and outlives each of them.
		return mActivity.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
