package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games (stubs/): a game's server, which is not rebuilt. Only the members
 * that the project calls. The values are the real API's.
 */
public final class GamesActivityResultCodes {
	public static final int RESULT_SIGN_IN_FAILED = 10002;
	public static final int RESULT_LICENSE_FAILED = 10003;
}
