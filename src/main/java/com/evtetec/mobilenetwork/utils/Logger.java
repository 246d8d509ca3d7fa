/*
 * Writes messages to the Android log under a settable tag, filtered by a bitmask of levels that
 * can be set whole or toggled bit by bit; a new Logger has every level on.
 */
package com.evtetec.mobilenetwork.utils;

import android.util.Log;

public class Logger
{
  public Logger()
  {
    setLogLevel( ALL );
    setTag( "MobileNetworkLogger" );
  }

  // Log Levels
  public final static int NONE   = 0;
  public final static int ERROR  = (1 << 0);
  public final static int WARN   = (1 << 1);
  public final static int INFO   = (1 << 2);
  public final static int DEBUG  = (1 << 3);
  public final static int ALL = Integer.MAX_VALUE;

  // Tag to use for log
  private String m_tag = "Logger";

  // Filter
  private int m_logLevel = NONE;

  private boolean logLevelFlagSet( int flag )
  {
    // Every bit of the flag must be set, so a combined mask matches only if all its levels are
    // enabled, and NONE always matches.
    return ((m_logLevel & flag) == flag);
  }

  private boolean shouldLogMessage( int flag )
  {
    return (logLevelFlagSet(flag));
  }

  public void disableLogLevel( int logLevel )
  {
    // Because of that all-bits test, disableLogLevel(ERROR | WARN) with only ERROR enabled clears
    // nothing.
    if (logLevelFlagSet( logLevel ))
    {
      m_logLevel &= ~logLevel;
    }
  }

  public void enableLogLevel( int logLevel )
  {
    m_logLevel |= logLevel;
  }

  public void logDebug( String logMessage )
  {
    if (shouldLogMessage( DEBUG ))
    {
      Log.d( m_tag, logMessage );
    }
  }

  public void logError( String logMessage )
  {
    if (shouldLogMessage( ERROR ))
    {
      Log.e( m_tag, logMessage );
    }
  }

  public void logInfo( String logMessage )
  {
    if (shouldLogMessage( INFO ))
    {
      Log.i( m_tag, logMessage );
    }
  }

  public void logWarn( String logMessage )
  {
    if (shouldLogMessage( WARN ))
    {
      Log.w( m_tag, logMessage );
    }
  }

  public void setLogLevel( int logLevel )
  {
    this.m_logLevel = logLevel;
  }

  public void setTag(String tag)
  {
    m_tag = tag;
  }

}
