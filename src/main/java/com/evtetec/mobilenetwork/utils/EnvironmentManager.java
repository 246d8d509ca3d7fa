/*
 * Exposes device and build facts to a Unity game and forwards device events to it. A single
 * instance is built from the Application and loads the build settings at once to fix the SKU and
 * the plugin manifest. setActivity later supplies the activity that headset listening and alerts
 * need. Queries such as language, storage, tablet size and restrictions read the platform on each
 * call. Events reach the Unity GameObject named EnvironmentManager through UnitySendMessage with
 * string arguments, and headphone changes come from a broadcast receiver held in a static field.
 */
package com.evtetec.mobilenetwork.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class EnvironmentManager
{
  // A device whose smaller screen dimension in dp is equal to or greater
  // than this size is considered a tablet, anything below that is a phone.
  public static final int TABLET_MIN_DP_WEIGHT = 450;

  // Static Data
  // Build Settings Constants
  private final String BUILD_SETTING_SKU                       = "mobilenetwork.sku";
  private final String BUILD_SETTING_PLUGINS_MANIFEST_JSON     = "mobilenetwork.pluginManifestJson";

  /**
   * createInstance builds this only on its first call; later calls ignore their argument and
   * return the first instance, and getInstance returns null until then.
   */
  private static EnvironmentManager sInstance = null;
  private static  MusicIntentReceiver sMusicIntentReceiver = null;

  // Instance Data
  private Application  mApplication                           = null;
  private Activity     mActivity                              = null;
  private BuildSettings mBuildSettings                        = null;
  /**
   * The constructor replaces both defaults, so the settings must have loaded and must contain both
   * keys for construction to succeed.
   */
  private String mSKU                                         = "SKU_NEVER_SET_IN_PLAYER_PREFS";
  private String mSKUPluginManifest                           = "{ \"Plugins\" : [] }";
  private boolean mIsSystemMusicPlaying                       = false;

  public static EnvironmentManager createInstance( Application application )
  {
    if ( sInstance == null )
    {
      sInstance          = new EnvironmentManager( application );
    }

    return sInstance;
  }

  public static EnvironmentManager getInstance()
  {
    return sInstance;
  }

  // Private Constructor
  private EnvironmentManager( Application application )
  {
    mApplication                = application;
    mBuildSettings              = new BuildSettings( mApplication );
    mBuildSettings.LoadSettings();
    // Because of the upper-casing, isSKU matches only an upper-case argument: a setting of "us"
    // stores "US", so isSKU("us") is false.
    mSKU                        = mBuildSettings.getString( BUILD_SETTING_SKU ).toUpperCase();
    mSKUPluginManifest          = mBuildSettings.getString( BUILD_SETTING_PLUGINS_MANIFEST_JSON );
  }

  private EnvironmentManager()
  {

  }

  public void setActivity( Activity activity )
  {
    mActivity = activity;
    // A headset receiver registered on an earlier activity is released with that activity
    sMusicIntentReceiver = null;
  }

  public int getAPILevel()
  {
    return Build.VERSION.SDK_INT;
  }

  public boolean getAreHeadphonesConnected()
  {
    return (( AudioManager ) mApplication.getSystemService( Context.AUDIO_SERVICE )).isWiredHeadsetOn();
  }

  public String getBundleIdentifier()
  {
    return mApplication.getPackageName();
  }

  public String getBundleVersion()
  {
    String packageVersion = "";

    try
    {
      PackageInfo packageInfo = mApplication.getPackageManager().getPackageInfo( mApplication.getPackageName(), 0 );
      // On any failure the method logs and returns the empty string.
      packageVersion = packageInfo.versionName;
    }
    catch ( PackageManager.NameNotFoundException e )
    {
      Log.e( "EnvironmentManager", "No package info for package named " + mApplication.getPackageName() + ". Error getBundleVersion() " + e.toString() );
    }
    catch (Exception e)
    {
      Log.e( "EnvironmentManager", "Error getBundleVersion() " + e.toString() );
    }
    return packageVersion;
  }

  public String getDeviceLanguage()
  {
    return Locale.getDefault().getLanguage();
  }

  // Return free megabytes
  public int getDiskSpaceFreeMegabytes()
  {
    // getRootDirectory is the system partition, so this measures free space there rather than in
    // app data storage.
    String path             = Environment.getRootDirectory().getPath();
    StatFs statFs           = new StatFs( path );
    long blockCount         = statFs.getAvailableBlocks();
    // getBlockSize is an int but blockCount is a long, so the product is computed as a long before
    // the divisions and only then cast to int. Example: 4096-byte blocks times 262144 available
    // gives 1073741824 bytes, which is 1024 MB.
    int freeMegabytes       = ( int )( statFs.getBlockSize() * blockCount / 1024 / 1024 );
    return freeMegabytes;
  }

  public boolean getIsExternalLinksRestricted()
  {
    boolean isRestricted = false;
    // The restrictions API needs API 18. Older devices report unrestricted.
    if (getAPILevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      UserManager userManager = ( UserManager )mApplication.getSystemService( Context.USER_SERVICE );
      Bundle restrictions = userManager.getApplicationRestrictions( mApplication.getPackageName() );
      // The app counts as restricted only when the restrictions bundle holds an externalLinks
      // entry set to true.
      isRestricted = restrictions.containsKey( "externalLinks" ) && restrictions.getBoolean( "externalLinks", false );
    }
    return isRestricted;
  }

  public BuildSettings getBuildSettings()
  {
    return mBuildSettings;
  }

  public String getBuildSettingsJson()
  {
    return mBuildSettings.GetSettingsFileContents();
  }

  private static class MusicIntentReceiver extends BroadcastReceiver {
    private boolean m_didPassInitialOnReceive = false;

    public void onReceive(Context context, Intent intent) {
      // The first broadcast received after registering is skipped
      if (!m_didPassInitialOnReceive) {
        m_didPassInitialOnReceive = true;
        return;
      }

      if ( intent.getAction().equals( Intent.ACTION_HEADSET_PLUG ) )
      {
        // A missing state extra reads as -1 and, like any value other than 0 or 1, sends nothing.
        switch ( intent.getIntExtra( "state", -1 ) ) {
          case 0: // Headset is unplugged
            UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnHeadphonesConnected", "false" );
            break;
          case 1: // Headset is plugged
            UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnHeadphonesConnected", "true" );
            break;
          default:
        }
      }
    }
  }

  public boolean getIsMusicPlaying()
  {
    return mIsSystemMusicPlaying;
  }

  public String getLocale()
  {
    return Locale.getDefault().toString();
  }

  public String getSKU()
  {
    return mSKU;
  }

  public String getSKUPluginManifestJson()
  {
    return mSKUPluginManifest;
  }

  public boolean isSKU( String sku )
  {
    return mSKU.equals( sku );
  }

  // Returns true if the device is a tablet (such as an iPad) or false if it's a phone (such as an iPhone)
  public boolean isTablet()
  {
    boolean isTabletHardware  = false;
    DisplayMetrics metrics    = mApplication.getResources().getDisplayMetrics();
    // Using the smaller side means orientation does not matter. Example: 1200x1920 pixels at
    // density 2.0 gives 600 dp, a tablet; 1080x1920 at density 3.0 gives 360 dp, a phone.
    int dpWidth = metrics.widthPixels < metrics.heightPixels ? ( int )( metrics.widthPixels / metrics.density ) : ( int )( metrics.heightPixels / metrics.density );
    if (dpWidth >= TABLET_MIN_DP_WEIGHT)
    {
      isTabletHardware = true;
    }
    return isTabletHardware;
  }

  public void listenForHeadphonesConnected()
  {
    // Registers against the activity, so setActivity must come first. A second call replaces the
    // receiver that this activity holds.
    if ( sMusicIntentReceiver != null )
    {
      mActivity.unregisterReceiver( sMusicIntentReceiver );
    }
    sMusicIntentReceiver        = new MusicIntentReceiver();
    IntentFilter headsetIntentFilter = new IntentFilter( Intent.ACTION_HEADSET_PLUG );
    mActivity.registerReceiver( sMusicIntentReceiver, headsetIntentFilter );
  }

  public void onFocusChanged( boolean hasFocus )
  {
    if ( hasFocus )
    {
      UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnFocusChanged", "1" );
    }
    else
    {
      UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnFocusChanged", "0" );
    }
  }

  public void onLowMemory()
  {
    Log.w( "EnvironmentManager", "OnMemoryLow!" );
    UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnLowMemory", "" );
  }

  // This doesn't actually cause anything to request audio focus.
  // It only records whether system music is currently playing.
  public void requestAudioFocus()
  {
    AudioManager am = ( AudioManager ) mApplication.getSystemService( Context.AUDIO_SERVICE );
    mIsSystemMusicPlaying = am.isMusicActive();
  }

  protected static void onAlertViewDismissed( String selectedButton )
  {
    System.out.println( "onalertviewdismissed: " + selectedButton );
    UnityPlayer.UnitySendMessage( "EnvironmentManager", "OnAlertViewDismissed", selectedButton );
  }

  public void showAlert( final String alertTitle,
                         final String alertMessage,
                         final String viewButtonText,
                         final String cancelButtonText )
  {
    // The dialog must be built on the UI thread, and callers of showAlert may arrive from another
    // thread.
    mActivity.runOnUiThread(
      new Runnable()
      {
        public void run()
        {
          // Setup the dialog listener and the dialog itself
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Only button clicks report; closing the dialog any other way sends no
              // OnAlertViewDismissed message.
              switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  onAlertViewDismissed( "1" );
                  break;
                case DialogInterface.BUTTON_NEGATIVE:
                  onAlertViewDismissed( "0" );
                  break;
              }
            }
          };
          AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

          // Decide what should be show, show it
          if ( ( !viewButtonText.isEmpty() ) && ( !cancelButtonText.isEmpty() ) ) {
            builder.setTitle( alertTitle ).setMessage( alertMessage ).setPositiveButton(viewButtonText, dialogClickListener)
              .setNegativeButton(cancelButtonText, dialogClickListener).show();
          } else if ( ( viewButtonText.isEmpty() ) && ( !cancelButtonText.isEmpty() ) ) {
            builder.setTitle( alertTitle ).setMessage( alertMessage ).setNegativeButton(cancelButtonText, dialogClickListener).show();
          }
        }
      }
    );
  }

}
