/*
 * Static helpers over org.json: one parses text into an object, and the other copies an object's
 * top-level entries into a map.
 */
package com.evtetec.mobilenetwork.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper
{
  /**
   * Returns null when the text is not a JSON object.
   */
  public static JSONObject parseJson( String jsonString )
  {
    try
    {
      return new JSONObject( jsonString );
    }
    catch ( JSONException e )
    {
      // The parse error goes to standard error with its stack trace before the null return.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The top-level keys with their values as org.json parsed them; nested objects stay JSON.
   */
  public static Map<String, Object> toMap( JSONObject jsonObject ) throws JSONException
  {
    Map<String, Object> map = new HashMap<String, Object>();
    Iterator<String> keys = jsonObject.keys();
    while ( keys.hasNext() )
    {
      String key = keys.next();
      // get returns the stored value itself, so a JSON null arrives as JSONObject.NULL; the
      // HashMap keeps none of the object's key order.
      map.put( key, jsonObject.get( key ) );
    }
    return map;
  }
}
