/*
 * Drives GooglePlayGameServicesPlugin on a launched app and reads its outcomes from the messages
 * sent to Unity. Without an account, the sign-in prompt appears as a started activity, and
 * answerPrompt feeds each result code back to it. Other cases cover achievement and score
 * reporting, and the mapping from status codes to Unity callbacks.
 */
package com.evtetec.glendale.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;

import com.evtetec.glendale.launchpadframework.LaunchedApp;
import com.evtetec.mobilenetwork.utils.MobileNetworkActivity;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class GooglePlayGameServicesPluginTest extends LaunchedApp {

	/**
	 * Pops the next activity started for a result on the current activity, or returns null when
	 * none was started.
	 */
	private static ShadowActivity.IntentForResult nextStarted() {
		return shadowOf(MobileNetworkActivity.getInstance()).getNextStartedActivityForResult();
	}

	/**
	 * The sign-in prompt is the system's add-account screen; the player answers it.
	 */
	private static void answerPrompt(int resultCode) {
		ShadowActivity.IntentForResult prompt = nextStarted();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, prompt.intent.getAction());
		// The answer goes back through the activity's result path, and the idle lets any reconnect
		// it triggers finish.
		shadowOf(MobileNetworkActivity.getInstance()).receiveResult(prompt.intent, resultCode, null);
		idle();
	}

	@Test
	public void withAnAccountSignInSucceedsOnStartAndSignOutEndsIt() throws Exception {
		setUpPlayersDevice();
		launch();
		idle();
		assertEquals(1, sentToUnity("OnSignInSucceeded").size());
		assertTrue(GooglePlayGameServicesPlugin.instance().isSignedIn());
		GooglePlayGameServicesPlugin.instance().signOut();
		assertFalse(GooglePlayGameServicesPlugin.instance().isSignedIn());
	}

	@Test
	public void withoutAnAccountThePromptStartsAndAutoSignInStopsAfterTheAllowedCancels() throws Exception {
		// No account is added, so the sign-in at launch fails with a resolution and opens the
		// first prompt.
		installPlayServices();
		launch();
		idle();
		GooglePlayGameServicesPlugin plugin = GooglePlayGameServicesPlugin.instance();
		// Answers the prompt opened by the automatic sign-in at launch.
		answerPrompt(Activity.RESULT_CANCELED);
		plugin.attemptAutoSignIn();
		idle();
		answerPrompt(Activity.RESULT_CANCELED);
		// Each cancel bumps the stored count, and the two cancels sent two messages.
		assertEquals(2, sentToUnity("OnSignInCancelled").size());

		// Two cancels are allowed: auto sign-in is ignored, the player's own still prompts
		plugin.attemptAutoSignIn();
		idle();
		assertEquals(1, sentToUnity("OnAutoSignInIgnored").size());
		// No prompt was started for the ignored auto sign-in.
		assertNull(nextStarted());

		// Nothing reaches the server or Unity while signed out
		ShadowLog.clear();
		plugin.unlockAchievement("signed.out");
		plugin.submitScore("signed.out", 1);
		plugin.fetchAllAchievementMetaData(true);
		plugin.showAchievements();
		assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());
		assertNull(nextStarted());

		// 12345 matches no known result, so it lands on the unknown-error callback.
		int[] results = { GamesActivityResultCodes.RESULT_LICENSE_FAILED, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, 12345 };
		String[] callbacks = { "OnLicenseFailed", "OnSignInFailed", "OnUnknownError" };
		for (int i = 0; i < results.length; ++i) {
			// User-initiated sign-in prompts despite the two cancels, so every result code in the
			// loop gets its own prompt.
			plugin.beginUserInitiatedSignIn();
			idle();
			answerPrompt(results[i]);
			assertEquals(callbacks[i], 1, sentToUnity(callbacks[i]).size());
		}

		plugin.beginUserInitiatedSignIn();
		idle();
		// The account is added before answering OK, so the reconnect after the prompt succeeds.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		answerPrompt(Activity.RESULT_OK);
		assertEquals(1, sentToUnity("OnSignInSucceeded").size());
	}

	@Test
	public void achievementsAndLeaderboardsAnswerUnity() throws Exception {
		setUpPlayersDevice();
		launch();
		idle();
		GooglePlayGameServicesPlugin plugin = GooglePlayGameServicesPlugin.instance();
		plugin.unlockAchievement("test.unlock");
		plugin.revealAchievement("test.reveal");
		// Steps trace: 40, then set to 60, then 40 more makes 100 and unlocks, so test.steps is
		// reported incremented once, then set, then unlocked.
		plugin.incrementAchievement("test.steps", 40);
		plugin.setStepsForAchievement("test.steps", 60);
		plugin.incrementAchievement("test.steps", 40);
		// Incrementing an achievement that has no steps is reported as not incremental rather than
		// unlocked again.
		plugin.incrementAchievement("test.unlock", 1);
		assertEquals(Arrays.asList("test.unlock", "test.steps"), sentToUnity("OnAchievementUnlocked"));
		assertEquals(Arrays.asList("test.reveal"), sentToUnity("OnAchievementRevealed"));
		assertEquals(Arrays.asList("test.steps"), sentToUnity("OnAchievementIncremented"));
		assertEquals(Arrays.asList("{\"achievementId\":\"test.steps\",\"currentValue\":60}"), sentToUnity("OnAchievementStepsSet"));
		assertEquals(Arrays.asList("test.unlock"), sentToUnity("OnAchievementNotIncremental"));

		plugin.fetchAllAchievementMetaData(true);
		JSONArray achievements = new JSONObject(sentToUnity("OnAchievementMetaDataReceived").get(0)).getJSONArray("achievements");
		for (int i = 0; i < achievements.length(); ++i) {
			JSONObject achievement = achievements.getJSONObject(i);
			if (achievement.getString("achievementId").equals("test.steps")) {
				// In the metadata, state "0" is what the unlocked test.steps reports and "1" is
				// what the revealed one reports; the revealed one has no steps and reports -1.
				assertEquals("0", achievement.getString("state"));
				assertEquals("100", achievement.getString("currentSteps"));
			} else if (achievement.getString("achievementId").equals("test.reveal")) {
				assertEquals("1", achievement.getString("state"));
				assertEquals("-1", achievement.getString("currentSteps"));
			}
		}

		plugin.submitScore("test.board", 1200);
		// 100 is below the stored 1200, so the second submission is not a new best; 1200 is
		// formatted with a grouping comma.
		plugin.submitScore("test.board", 100);
		List<String> scores = sentToUnity("OnSubmitScoreSucceeded");
		JSONObject best = new JSONObject(scores.get(0)).getJSONObject("result");
		assertTrue(best.getBoolean("newBest"));
		assertEquals("1200", best.getString("rawScore"));
		assertEquals("1,200", best.getString("formattedScore"));
		assertFalse(new JSONObject(scores.get(1)).getJSONObject("result").getBoolean("newBest"));

		plugin.showAchievements();
		assertEquals(GooglePlayGameServicesPlugin.REQUEST_ACHIEVEMENTS, nextStarted().requestCode);
		plugin.showLeaderboard("test.board");
		assertEquals(GooglePlayGameServicesPlugin.REQUEST_LEADERBOARD, nextStarted().requestCode);
		plugin.showAllLeaderboards();
		// Showing all leaderboards uses the same request code as showing a single one.
		assertEquals(GooglePlayGameServicesPlugin.REQUEST_LEADERBOARD, nextStarted().requestCode);
	}

	@Test
	public void errorStatusCodesMapToTheirCallbacks() throws Exception {
		installPlayServices();
		launch();
		// No account and no idle: processAchievementResult maps each code without needing a
		// connection.
		GooglePlayGameServicesPlugin plugin = GooglePlayGameServicesPlugin.instance();
		int[] codes = { GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCK_FAILURE, GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN,
				GamesStatusCodes.STATUS_INTERNAL_ERROR, GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, GamesStatusCodes.STATUS_NETWORK_ERROR_STALE_DATA,
				GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA, GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED, GamesStatusCodes.STATUS_LICENSE_CHECK_FAILED };
		String[] callbacks = { "OnAchievementUnlockFailed", "OnAchievementUnknown", "OnInternalError", "OnReconnectRequired", "OnNetworkErrorStaleData",
				"OnNetworkErrorNoData", "OnNetworkErrorOperationDeferred", "OnLicenseCheckFailed" };
		for (int i = 0; i < codes.length; ++i) {
			plugin.processAchievementResult("test", codes[i]);
			assertEquals(callbacks[i], 1, sentToUnity(callbacks[i]).size());
		}

		ShadowLog.clear();
		// Success returns an empty string and sends nothing to Unity.
		assertEquals("", plugin.processAchievementResult("test", GamesStatusCodes.STATUS_OK));
		assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());
	}
}
