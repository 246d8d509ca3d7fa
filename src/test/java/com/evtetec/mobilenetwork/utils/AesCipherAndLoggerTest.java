/*
 * Checks that AesCipher decrypts what it encrypts, gives a different ciphertext for the same text
 * on each call and rejects a 16-byte salt. It also checks that Logger writes to the Android log
 * only the levels in its bit mask, which the test reads back from ShadowLog by tag.
 */
package com.evtetec.mobilenetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.evtetec.glendale.launchpadframework.LaunchedApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AesCipherAndLoggerTest extends LaunchedApp {

	@Test
	public void aesCipherRoundTripsAndNeedsA32ByteSalt() {
		byte[] encrypted = new AesCipher("password", new byte[32], 10).encrypt("h\u00e9llo");
		// IV and one padded block
		assertEquals(32, encrypted.length);
		assertEquals("h\u00e9llo", new AesCipher("password", new byte[32], 10).decrypt(encrypted));
		// The IV is random and holds no part of the key
		AesCipher cipher = new AesCipher("password", new byte[32], 10);
		assertFalse(Arrays.equals(encrypted, cipher.encrypt("h\u00e9llo")));
		assertFalse(Arrays.equals(Arrays.copyOf(encrypted, 16), Arrays.copyOf(cipher.m_secretKeySpec.getEncoded(), 16)));

		// A 16-byte salt makes the constructor itself fail with JUnit's AssertionFailedError.
		assertThrows(AssertionFailedError.class, () -> new AesCipher("password", new byte[16], 10));
	}

	@Test
	public void loggerWritesOnlyTheLevelsInItsMask() {
		Logger logger = new Logger();
		logger.setTag("MaskTest");
		logger.setLogLevel(Logger.ERROR | Logger.INFO);
		logger.logError("error");
		logger.logWarn("warn");
		logger.logInfo("info");
		logger.logDebug("debug");
		// Only partly enabled, so nothing is cleared
		logger.disableLogLevel(Logger.INFO | Logger.WARN);
		logger.logInfo("still info");
		logger.disableLogLevel(Logger.INFO);
		logger.logInfo("info off");
		logger.enableLogLevel(Logger.DEBUG);
		logger.logDebug("debug on");

		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MaskTest")) {
			messages.add(item.msg);
		}
		// Traced: the ERROR|INFO mask passes error and info. The mixed disable keeps INFO, so
		// still info is written. The INFO-only disable drops info off, and adding DEBUG lets debug
		// on through.
		assertEquals(Arrays.asList("error", "info", "still info", "debug on"), messages);
	}
}
