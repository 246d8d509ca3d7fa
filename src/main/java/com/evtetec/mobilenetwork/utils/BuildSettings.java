/*
 * Holds key/value build settings read from an encrypted asset. The asset's Base64 text is decoded,
 * decrypted with an AES key derived from the package name, and parsed from JSON into a map.
 * LoadSettings must run before any getter, because the map stays null until then, and also stays
 * null when the file is missing or the JSON does not parse.
 */
package com.evtetec.mobilenetwork.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildSettings
{
  public BuildSettings(Context context)
  {
    m_context = context;
  }

  public String GetSettingsFileContents()
  {
    byte[] base64Bytes = AssetHelper.loadByteArrayFromAsset( m_context, SETTINGS_FILE );
    // The key changes with the package name, and this salt and the 1000 iterations must match
    // those used to encrypt the asset.
    ICipherStrategy aes = new AesCipher( m_context.getPackageName() + "BuildSettingsKey", m_saltBytes, 1000 );
    Cryptographer crypto = new Cryptographer( aes );
    byte[] cipherBytes = Base64.decode( base64Bytes, Base64.DEFAULT );
    return crypto.decrypt( cipherBytes );
  }

  public void LoadSettings()
  {
    String settingsString = GetSettingsFileContents();
    if ((settingsString == null) || (settingsString.isEmpty()))
    {
      Log.e( "BuildSettings", "Could not find " + SETTINGS_FILE );
    }
    else
    {
      try
      {
        JSONObject buildSettingsJSON = JsonHelper.parseJson( settingsString );
        m_keyValueStore              = JsonHelper.toMap(buildSettingsJSON);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  public boolean getBool( String key )
  {
    // Any value other than 0 or false counts as true, so a missing key (null) reads as true.
    Object value = m_keyValueStore.get( key );
    // Example: 0 or false gives false, while 1, or the strings "0" or "false", give true.
    return !((Integer)0).equals( value ) && !Boolean.FALSE.equals( value );
  }

  public boolean getBool( String key, boolean defaultValue )
  {
    // The two-argument forms fall back to the default only when the key is absent; a present key
    // goes through the one-argument form.
    return ( m_keyValueStore.containsKey( key ))? getBool( key ) : defaultValue;
  }

  public int getInt( String key )
  {
    return (Integer)m_keyValueStore.get( key );
  }

  public int getInt( String key, int defaultValue )
  {
    return ( m_keyValueStore.containsKey( key ))? getInt( key ) : defaultValue;
  }

  public String getString( String key )
  {
    return m_keyValueStore.get( key ).toString();
  }

  public String getString( String key, String defaultValue )
  {
    return ( m_keyValueStore.containsKey( key ))? getString( key ) : defaultValue;
  }

  protected Map           m_keyValueStore    = null;
  protected final String  SETTINGS_FILE      = "BuildSettings.txt";
  protected Context       m_context          = null;
  private byte[]          m_saltBytes        = new byte[32];
}
