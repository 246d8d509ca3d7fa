/*
 * The callback runs synchronously inside setResultCallback, whereas Play services delivers it
 * later.
 */
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (stubs/): a sign-in service and a game's server, which are not
 * rebuilt. Only the members that the project calls. The result is known when the call is made and
 * is handed to the callback as soon as it is set.
 */
public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(mResult);
	}
}
