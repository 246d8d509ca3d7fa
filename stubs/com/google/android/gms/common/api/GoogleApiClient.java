/*
 * Connecting here needs only a Google account on the device, whereas Play services connects to its
 * own service.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services (stubs/): a sign-in service and a game's server, which are not
 * rebuilt. Only the members that the project calls. A connection succeeds when the device holds a
 * Google account; else it fails with SIGN_IN_REQUIRED, whose resolution is the system's add-account
 * screen. The outcome is delivered on the main looper, as the real client answers asynchronously.
 */
public class GoogleApiClient {
	public static final String ACCOUNT_TYPE = "com.google";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
			this(context, null, null);
		}

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/**
		 * addApi and addScope ignore their argument, whereas Play services' builder records the
		 * APIs and scopes to connect.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting = false;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			public void run() {
				finishConnect();
			}
		});
	}

	private void finishConnect() {
		if (!mConnecting) {
			return; // disconnected meanwhile
		}
		mConnecting = false;
		if (AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE).length > 0) {
			mConnected = true;
			if (mCallbacks != null) {
				mCallbacks.onConnected(null);
			}
		} else if (mFailedListener != null) {
			Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
			addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
		}
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
