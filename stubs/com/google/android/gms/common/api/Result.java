package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (stubs/): a sign-in service and a game's server, which are not
 * rebuilt. Only the members that the project calls.
 */
public interface Result {
	Status getStatus();
}
