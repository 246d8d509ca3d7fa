/*
 * Wires the HockeyApp SDK into the plugin lifecycle, and a build setting read in init switches
 * each feature on or off. init must run first, because the lifecycle callbacks use the app ID and
 * flags it stores, along with the activity held by the base Plugin. onCreate registers the update
 * check. onResume starts usage timing and registers crash reporting, and onPause stops the timing,
 * so tracking covers each visible period. Crash and update work is skipped while the app ID is
 * null or empty.
 */
package com.evtetec.mobilenetwork.plugins;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.Plugin;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppPlugin extends Plugin
{
  // Build Settings Constants
  private final String BUILD_SETTING_APP_ID                    = "mobilenetwork.hockeyApp.appID";
  private final String BUILD_SETTING_AUTO_SEND_CRASH_REPORT    = "mobilenetwork.hockeyApp.autoSendCrashReport";
  private final String BUILD_SETTING_CHECK_FOR_UPDATES         = "mobilenetwork.hockeyApp.checkForUpdates";
  private final String BUILD_SETTING_TRACK_USAGE_TIME          = "mobilenetwork.hockeyApp.trackUsageTime";

  // Instance Data

  // Build Settings Defaults
  private String mAppID                                        = "";
  private boolean mShouldAutoSendCrashReport                   = true;
  private boolean mShouldCheckForUpdates                       = false;
  private boolean mShouldTrackUsageTime                        = false;

  // Private

  private boolean appIDIsValid()
  {
    return (( mAppID != null ) && !mAppID.isEmpty());
  }

  private void checkForCrashes()
  {
    if ( appIDIsValid() )
    {
      mLogger.logInfo( String.format( "=== %s %s mShouldAutoSendCrashReport: %s",
          getClass().getSimpleName(),
          "checkForCrashes",
          mShouldAutoSendCrashReport ) );

      if ( mShouldAutoSendCrashReport )
      {
        // Returning true from this listener lets the library send stored crash reports without
        // asking the user; the two-argument register leaves that choice to the library's default
        // listener.
        CrashManager.register( mActivity, mAppID, new CrashManagerListener()
        {
          @Override
          public boolean shouldAutoUploadCrashes()
          {
            return true;
          }
        } );
      }
      else
      {
        CrashManager.register( mActivity, mAppID );
      }
    }
  }

  private void checkForUpdates()
  {
    if ( mShouldCheckForUpdates && appIDIsValid() )
    {
      mLogger.logInfo( String.format( "=== %s %s mShouldCheckForUpdates: %s",
          getClass().getSimpleName(),
          "checkForUpdates",
          mShouldCheckForUpdates ) );

      UpdateManager.register( mActivity, mAppID );
    }
  }

  /**
   * Posts to the main looper, so the call returns at once and the exception is thrown later on the
   * main thread as an uncaught crash, never reaching the caller.
   */
  public static void forceCrash()
  {
    Handler handler = new Handler( Looper.getMainLooper() );
    handler.post( new Runnable()
    {
      @Override
      public void run()
      {
        List<String> list = new ArrayList<String>();
        list.get( 0 ); // index out of bounds exception
      }
    } );
  }

  private void startTrackingUsage()
  {
    if ( mShouldTrackUsageTime )
    {
      mLogger.logInfo( String.format( "=== %s %s mShouldTrackUsageTime: %s",
          getClass().getSimpleName(),
          "startTrackingUsage",
          mShouldTrackUsageTime ) );

      Tracking.startUsage( mActivity );
    }
  }

  private void stopTrackingUsage()
  {
    if ( mShouldTrackUsageTime )
    {
      mLogger.logInfo( String.format( "=== %s %s mShouldTrackUsageTime: %s",
          getClass().getSimpleName(),
          "stopTrackingUsage",
          mShouldTrackUsageTime ) );

      Tracking.stopUsage( mActivity );
    }
  }

  // Plugin Lifecycle

  @Override
  public void init( Application application, BuildSettings buildSettings )
  {
    // Runs before the reads below, which use the base class's mBuildSettings rather than the
    // parameter.
    super.init( application, buildSettings );

    mAppID                  = mBuildSettings.getString( BUILD_SETTING_APP_ID );
    mShouldAutoSendCrashReport = mBuildSettings.getBool( BUILD_SETTING_AUTO_SEND_CRASH_REPORT );
    mShouldCheckForUpdates  = mBuildSettings.getBool( BUILD_SETTING_CHECK_FOR_UPDATES );
    mShouldTrackUsageTime   = mBuildSettings.getBool( BUILD_SETTING_TRACK_USAGE_TIME );
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    checkForUpdates();
  }

  @Override
  public void onPause()
  {
    // Tracking stops before the base pause, mirroring onResume, which starts it only after the
    // base resume.
    stopTrackingUsage();
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    startTrackingUsage();
    // Registration runs on every resume, not only at launch, so stored reports are looked for each
    // time the activity returns.
    checkForCrashes();
  }
}
