/*
 * Wraps one ICipherStrategy chosen at construction and hands it each decryption, returning the
 * text it produces.
 */
package com.evtetec.mobilenetwork.utils;

/**
 * Encrypts and decrypts through the cipher strategy that it is built on.
 */
public class Cryptographer
{
  public Cryptographer( ICipherStrategy cipherStrategy )
  {
    m_cipherStrategy = cipherStrategy;
  }

  public String decrypt( byte[] message )
  {
    return m_cipherStrategy.decrypt( message );
  }

  private ICipherStrategy m_cipherStrategy;
}
