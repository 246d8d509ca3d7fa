/*
 * Bridges Unity game code to Google Play Games sign-in, achievements and leaderboards. init reads
 * the build settings and records the static instance. onCreate then creates the GameHelper, but
 * only when Google Play Services reports SUCCESS, and copies those settings into it, so init has
 * to run before onCreate. Activity lifecycle calls are forwarded to the helper only when services
 * are available. Achievement and score actions run only while signed in and make asynchronous
 * Games API calls. Their outcomes go back to Unity as a callback name plus a string payload, and
 * processAchievementResult and processCommonResults turn status codes into callback names.
 */
package com.evtetec.glendale.plugins;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.Plugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play GameHelper Plugin
 * 
 */
public class GooglePlayGameServicesPlugin extends Plugin implements GameHelper.GameHelperListener {

	//Static Members
	static final int TIME_SPAN_DAILY = 0;

	static final int TIME_SPAN_WEEKLY = 1;

	/**
	 * Passed to getScoreResult in submitScore, so the newBest, rawScore and formattedScore sent to
	 * Unity describe the all-time span.
	 */
	static final int TIME_SPAN_ALL_TIME = 2;

	/**
	 * Request codes given to startActivityForResult for the achievement and leaderboard screens;
	 * their results come back through onActivityResult, which hands them to the helper.
	 */
	static final int REQUEST_ACHIEVEMENTS = 1;

	static final int REQUEST_LEADERBOARD = 2;

	/**
	 * Compared with Achievement.getType to decide whether the step fields in the metadata JSON
	 * hold real values or placeholders.
	 */
	static final int TYPE_INCREMENTAL = 1;

	/**
	 * Assigned in init, so it stays null until init has run.
	 */
	public static GooglePlayGameServicesPlugin s_instance = null;

	//Constants
	private final String BUILD_SETTING_MAX_CANCELS_FOR_SIGN_IN_PROMPT = "mobilenetwork.googlePlayGameServices.maxCancelsForSignInPrompt";

	private final String BUILD_SETTING_AUTO_SIGN_IN_ON_START = "mobilenetwork.googlePlayGameServices.autoSignInOnStart";

	/**
	 * Read as an int number of milliseconds and passed to the helper's reachability timeout.
	 */
	private final String BUILD_SETTING_REACHABILITY_TIMEOUT_MS = "mobilenetwork.googlePlayGameServices.reachabilityTimeoutMS";

	//Private Members
	private boolean mGooglePlayServicesAvailable = false;

	private GoogleApiClient mClient = null;

	/**
	 * Created only in onCreate when Google Play Services is available; otherwise it is never
	 * assigned.
	 */
	private GameHelper mHelper = null;

	/**
	 * Kept at 1 when the build setting is absent, because init passes the current value as the
	 * fallback.
	 */
	private int mMaxCancelsForSignInPrompt = 1;

	private boolean mAutoSignInOnStart = false;

	/**
	 * 15000 ms default, which init overwrites with the build setting or the same 15000 fallback.
	 */
	private long mReachabilityTimeout = 15000;

	public static GooglePlayGameServicesPlugin instance() {
		return s_instance;
	}

	/**
	 * Every Unity notification in this class goes through here to one fixed Unity object:
	 * callbackName selects the method on it, and parameter is the payload, which is "" for events
	 * that carry no data.
	 */
	public void CallUnityMethod(String callbackName, String parameter) {
		UnityPlayer.UnitySendMessage("DisneyMobile.CoreUnitySystems.GooglePlayGameServicesAndroidManager", callbackName, parameter);
	}

	/**
	 * Needs the helper that onCreate creates.
	 */
	public void attemptAutoSignIn() {
		mLogger.logDebug("Attempting Auto Sign In!");
		mHelper.attemptAutoSignIn();
	}

	public void beginUserInitiatedSignIn() {
		mLogger.logDebug("Beginning User Initiated Sign In!");
		mHelper.beginUserInitiatedSignIn();
	}

	/**
	 * On STATUS_OK the loaded achievements are serialized as {"achievements":[...]} and sent to
	 * OnAchievementMetaDataReceived. Any other status sends nothing to Unity. forceReload is
	 * passed straight to the Games API load call.
	 */
	public void fetchAllAchievementMetaData(boolean forceReload) {
		if (isSignedIn()) {
			Games.Achievements.load(mHelper.getApiClient(), forceReload).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				public void onResult(Achievements.LoadAchievementsResult result) {
					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						AchievementBuffer buffer = result.getAchievements();
						JSONArray array = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						// If building the JSON throws, this stays "" and Unity still receives the
						// empty string.
						String jsonMetaDataString = "";
						try {
							// The array is attached before it is filled; the object keeps the same
							// array, so the entries added in the loop still appear in toString.
							jsonObject.put("achievements", array);
							for (int i = 0; i < buffer.getCount(); i++) {
								Achievement achievement = buffer.get(i);
								JSONObject achievementObject = new JSONObject();
								achievementObject.put("achievementId", achievement.getAchievementId());
								achievementObject.put("description", achievement.getDescription());
								// Numeric fields are sent as strings, so the Unity side receives
								// text for the timestamp, state, type and steps.
								achievementObject.put("lastUpdatedTimestamp", String.valueOf(achievement.getLastUpdatedTimestamp()));
								achievementObject.put("name", achievement.getName());
								achievementObject.put("revealedImageUri", achievement.getRevealedImageUri().toString());
								achievementObject.put("state", String.valueOf(achievement.getState()));
								achievementObject.put("type", String.valueOf(achievement.getType()));
								achievementObject.put("unlockedImageUri", achievement.getUnlockedImageUri().toString());
								// Only incremental achievements get real step counts. The others
								// get "" and "-1", so every entry carries the same keys.
								if (achievement.getType() == TYPE_INCREMENTAL) {
									achievementObject.put("currentSteps", String.valueOf(achievement.getCurrentSteps()));
									achievementObject.put("formattedCurrentSteps", achievement.getFormattedCurrentSteps());
									achievementObject.put("formattedTotalSteps", achievement.getFormattedTotalSteps());
									achievementObject.put("totalSteps", String.valueOf(achievement.getTotalSteps()));
								} else {
									achievementObject.put("formattedCurrentSteps", "");
									achievementObject.put("formattedTotalSteps", "");
									achievementObject.put("currentSteps", "-1");
									achievementObject.put("totalSteps", "-1");
								}
								array.put(achievementObject);
							}
							jsonMetaDataString = jsonObject.toString();
						} catch (JSONException e) {
							mLogger.logDebug("Problem generating json for meta data jsonObject threw an exception.");
						}

						mLogger.logDebug("Sending following json to C#: " + jsonMetaDataString);
						CallUnityMethod("OnAchievementMetaDataReceived", jsonMetaDataString);
					}
				}
			});
		}
	}

	/**
	 * processAchievementResult sends status-specific callbacks first. OnAchievementIncremented
	 * follows only for STATUS_OK, which the achievement switch does not list, so the two never
	 * fire for the same result.
	 */
	public void incrementAchievement(final String achievementId, final int numSteps) {
		mLogger.logDebug("Attempting to increment achievement: " + achievementId);
		if (isSignedIn()) {
			Games.Achievements.incrementImmediate(mHelper.getApiClient(), achievementId, numSteps).setResultCallback(
					new ResultCallback<Achievements.UpdateAchievementResult>() {
						public void onResult(Achievements.UpdateAchievementResult result) {
							processAchievementResult(achievementId, result.getStatus().getStatusCode());
							if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
								CallUnityMethod("OnAchievementIncremented", achievementId);
							}
						}
					});
		}
	}

	@Override
	public void init(Application application, BuildSettings buildSettings) {
		super.init(application, buildSettings);
		s_instance = this;
		// Each value falls back to its default when the setting is absent. onCreate reads these
		// fields, so changes here only take effect if init runs first.
		mMaxCancelsForSignInPrompt = mBuildSettings.getInt(BUILD_SETTING_MAX_CANCELS_FOR_SIGN_IN_PROMPT, mMaxCancelsForSignInPrompt);
		mAutoSignInOnStart = mBuildSettings.getBool(BUILD_SETTING_AUTO_SIGN_IN_ON_START, false);
		mReachabilityTimeout = mBuildSettings.getInt(BUILD_SETTING_REACHABILITY_TIMEOUT_MS, 15000);
	}

	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mGooglePlayServicesAvailable) {
			mHelper.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	@Override
	public void onAutoSignInIgnored() {
		CallUnityMethod("OnAutoSignInIgnored", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(mApplication);
		clientBuilder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		mClient = clientBuilder.build();

		// Checked once per onCreate. This flag gates every lifecycle forward below and whether the
		// helper exists at all.
		mGooglePlayServicesAvailable = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mApplication) == ConnectionResult.SUCCESS);
		mLogger.logDebug("Google Play Services is Available: " + mGooglePlayServicesAvailable);
		if (mGooglePlayServicesAvailable) {
			mHelper = new GameHelper(mActivity, GameHelper.CLIENT_GAMES, mLogger);
			// Registers this object as the listener, so the helper's sign-in outcomes arrive in
			// the onSignIn*, onAutoSignInIgnored, onLicenseFailed and onUnknownError methods,
			// which relay them to Unity.
			mHelper.setup(this);
			mHelper.setMaxCancelsForSignInPrompt(mMaxCancelsForSignInPrompt);
			mHelper.setReachabilityTimeOut(mReachabilityTimeout);
			// With the default false, onStart does not connect, and sign-in waits for
			// attemptAutoSignIn or beginUserInitiatedSignIn.
			mHelper.setConnectOnStart(mAutoSignInOnStart);
		}
	}

	@Override
	public void onDestroy() {
		if (mGooglePlayServicesAvailable) {
			mHelper.onDestroy();
		}
	}

	@Override
	public void onLicenseFailed() {
		CallUnityMethod("OnLicenseFailed", "");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSignInCancelled() {
		CallUnityMethod("OnSignInCancelled", "");
	}

	@Override
	public void onSignInFailed() {
		CallUnityMethod("OnSignInFailed", "");
	}

	@Override
	public void onSignInSucceeded() {
		CallUnityMethod("OnSignInSucceeded", "");
	}

	@Override
	public void onStart() {
		if (mGooglePlayServicesAvailable) {
			mHelper.onStart(mActivity);
		}
	}

	@Override
	public void onStop() {
		if (mGooglePlayServicesAvailable) {
			mHelper.onStop();
		}
	}

	@Override
	public void onUnknownError() {
		CallUnityMethod("OnUnknownError", "");
	}

	/**
	 * Returns the logged message and sends a Unity callback for the four achievement-specific
	 * codes. Any other code falls through to processCommonResults. For example, STATUS_OK matches
	 * no case there either, so the result is "" and no callback is sent.
	 */
	protected String processAchievementResult(String achievementId, int result) {
		String message = "";
		mLogger.logDebug("processAchievementResult statusCode: " + result);
		switch (result) {
		case GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCK_FAILURE:
			message = "processAchievementResult for: " + achievementId + " is STATUS_ACHIEVEMENT_UNLOCK_FAILURE";
			mLogger.logDebug(message);
			CallUnityMethod("OnAchievementUnlockFailed", achievementId);
			break;

		case GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN:
			message = "processAchievementResult for: " + achievementId + " is STATUS_ACHIEVEMENT_UNKNOWN";
			mLogger.logDebug(message);
			CallUnityMethod("OnAchievementUnknown", achievementId);
			break;

		case GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL:
			message = "processAchievementResult for: " + achievementId + " is STATUS_ACHIEVEMENT_NOT_INCREMENTAL";
			mLogger.logDebug(message);
			CallUnityMethod("OnAchievementNotIncremental", achievementId);
			break;

		// Sends the same callback that unlockAchievement sends on STATUS_OK, so Unity gets
		// OnAchievementUnlocked for either code.
		case GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED:
			message = "processAchievementResult for: " + achievementId + " is GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED";
			mLogger.logDebug(message);
			CallUnityMethod("OnAchievementUnlocked", achievementId);
			break;

		default:
			message = processCommonResults(result);
			break;
		}
		return message;
	}

	/**
	 * Covers codes shared by achievement and leaderboard calls. Each listed code sends a callback
	 * with an empty payload; any other code returns "" and sends nothing.
	 */
	protected String processCommonResults(int result) {
		String message = "";
		mLogger.logDebug("processCommonResults statusCode: " + result);
		switch (result) {
		case GamesStatusCodes.STATUS_INTERNAL_ERROR:
			message = "processCommonResults is STATUS_INTERNAL_ERROR";
			mLogger.logDebug(message);
			CallUnityMethod("OnInternalError", "");
			break;

		case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
			message = "processCommonResults is STATUS_CLIENT_RECONNECT_REQUIRED";
			mLogger.logDebug(message);
			CallUnityMethod("OnReconnectRequired", "");
			break;

		case GamesStatusCodes.STATUS_NETWORK_ERROR_STALE_DATA:
			message = "processCommonResults is STATUS_NETWORK_ERROR_STALE_DATA";
			mLogger.logDebug(message);
			CallUnityMethod("OnNetworkErrorStaleData", "");
			break;

		case GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA:
			message = "processCommonResults is STATUS_NETWORK_ERROR_NO_DATA";
			mLogger.logDebug(message);
			CallUnityMethod("OnNetworkErrorNoData", "");
			break;

		case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
			message = "processCommonResults is STATUS_NETWORK_ERROR_OPERATION_DEFERRED";
			mLogger.logDebug(message);
			CallUnityMethod("OnNetworkErrorOperationDeferred", "");
			break;

		case GamesStatusCodes.STATUS_LICENSE_CHECK_FAILED:
			message = "processCommonResults is STATUS_LICENSE_CHECK_FAILED";
			mLogger.logDebug(message);
			CallUnityMethod("OnLicenseCheckFailed", "");
			break;

		default:
			break;
		}
		return message;
	}

	/**
	 * The same pattern as unlockAchievement, except that STATUS_OK sends OnAchievementRevealed.
	 */
	public void revealAchievement(final String achievementId) {
		mLogger.logDebug("Attempting to reveal achievement: " + achievementId);
		if (isSignedIn()) {
			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.revealImmediate(mHelper.getApiClient(), achievementId);
			pendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
				public void onResult(Achievements.UpdateAchievementResult result) {
					processAchievementResult(achievementId, result.getStatus().getStatusCode());
					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						CallUnityMethod("OnAchievementRevealed", achievementId);
					}
				}
			});
		}
	}

	public void setStepsForAchievement(final String achievementId, final int totalSteps) {
		if (isSignedIn()) {
			// On STATUS_OK, currentValue in the payload is the totalSteps argument as requested,
			// not a value read back from the result.
			Games.Achievements.setStepsImmediate(mHelper.getApiClient(), achievementId, totalSteps).setResultCallback(
					new ResultCallback<Achievements.UpdateAchievementResult>() {
						public void onResult(Achievements.UpdateAchievementResult result) {
							processAchievementResult(achievementId, result.getStatus().getStatusCode());
							if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("achievementId", achievementId);
									jsonObject.put("currentValue", totalSteps);
									CallUnityMethod("OnAchievementStepsSet", jsonObject.toString());
								} catch (JSONException e) {
									mLogger.logDebug("Problem generating json for meta data jsonObject threw an exception.");
								}
							}
						}
					});
		}
	}

	/**
	 * Opens the platform achievements screen. No Unity callback is sent here; the activity result
	 * returns through onActivityResult.
	 */
	public void showAchievements() {
		mLogger.logDebug("Attempting to Show Achievements!");
		if (isSignedIn()) {
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
		}
	}

	public void showAllLeaderboards() {
		if (isSignedIn()) {
			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), REQUEST_LEADERBOARD);
		}
	}

	public void showLeaderboard(String leaderboardId) {
		if (isSignedIn()) {
			mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), leaderboardId), REQUEST_LEADERBOARD);
		}
	}

	public void signOut() {
		mHelper.signOut();
	}

	/**
	 * Both outcomes are wrapped as {"result":{...}}. Success carries the leaderboardId and the
	 * all-time score data; failure carries the leaderboardId and an error message.
	 */
	public void submitScore(final String leaderboardId, long score) {
		mLogger.logDebug("Java Score: " + score);
		if (isSignedIn()) {
			Games.Leaderboards.submitScoreImmediate(mHelper.getApiClient(), leaderboardId, score).setResultCallback(
					new ResultCallback<Leaderboards.SubmitScoreResult>() {
						public void onResult(Leaderboards.SubmitScoreResult result) {
							// The processCommonResults message, or "" for codes it does not list.
							String message = processCommonResults(result.getStatus().getStatusCode());
							JSONObject jsonResult = new JSONObject();
							JSONObject jsonObject = new JSONObject();
							try {
								// The inner object is attached first and filled afterwards; the
								// wrapper keeps that same object, so toString shows the fields
								// added later.
								jsonResult.put("result", jsonObject);
								if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
									ScoreSubmissionData.Result data = result.getScoreData().getScoreResult(TIME_SPAN_ALL_TIME);
									jsonObject.put("leaderboardId", leaderboardId);
									jsonObject.put("newBest", data.newBest);
									// The raw long score is sent as a string, for example 12345
									// becomes "12345".
									jsonObject.put("rawScore", Long.toString(data.rawScore));
									jsonObject.put("formattedScore", data.formattedScore);
									CallUnityMethod("OnSubmitScoreSucceeded", jsonResult.toString());
								} else {
									jsonObject.put("leaderboardId", leaderboardId);
									jsonObject.put("error", message);
									CallUnityMethod("OnSubmitScoreFailed", jsonResult.toString());
								}
							} catch (JSONException e) {
								mLogger.logDebug("Problem generating json for meta data jsonObject threw an exception.");
							}
						}
					});
		}
	}

	/**
	 * STATUS_OK sends OnAchievementUnlocked after processAchievementResult has had the chance to
	 * report any achievement-specific failure code.
	 */
	public void unlockAchievement(final String achievementId) {
		mLogger.logDebug("Attempting to unlock achievement: " + achievementId);
		if (isSignedIn()) {
			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.unlockImmediate(mHelper.getApiClient(), achievementId);
			pendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
				public void onResult(Achievements.UpdateAchievementResult result) {
					processAchievementResult(achievementId, result.getStatus().getStatusCode());
					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						CallUnityMethod("OnAchievementUnlocked", achievementId);
					}
				}
			});
		}
	}
}
