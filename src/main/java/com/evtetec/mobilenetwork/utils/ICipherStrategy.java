/*
 * Declares both directions of a cipher, from text to bytes and from bytes back to text.
 */
package com.evtetec.mobilenetwork.utils;

/**
 * A symmetric cipher that Cryptographer runs its work through.
 */
public interface ICipherStrategy
{
  byte[] encrypt( String message );

  String decrypt( byte[] message );
}
