/*
 * Encrypts strings to bytes and back with AES in CBC mode, using a 256-bit key stretched from a
 * password and a 32-byte salt by PBKDF2 with HMAC-SHA1. The constructor derives the key once and
 * keeps one Cipher, which encrypt and decrypt re-initialise on each call, so one instance must not
 * be used from two threads at once. encrypt emits a fresh 16-byte random IV followed by the
 * ciphertext, which is exactly the layout decrypt splits apart. Every failure, including bad
 * arguments, surfaces as junit's AssertionFailedError.
 */
package com.evtetec.mobilenetwork.utils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements ICipherStrategy
{
  public AesCipher( String password, byte[] saltBytes, int hashIterations )
  {
    // Preconditions: a non-empty password, a salt of exactly 32 bytes and a positive iteration
    // count.
    junit.framework.Assert.assertNotNull( password );
    junit.framework.Assert.assertFalse( password.isEmpty() );
    junit.framework.Assert.assertEquals(32, saltBytes.length);
    junit.framework.Assert.assertFalse( hashIterations <= 0 );

    // m_salt is already allocated here because field initialisers run before the constructor body,
    // and copying keeps later changes to the caller's array out of the key.
    System.arraycopy( saltBytes, 0, this.m_salt, 0, saltBytes.length );

    try
    {
      // Create the pbkdf2 key spec
      this.m_keySpec = new PBEKeySpec( password.toCharArray(), this.m_salt, hashIterations, 256 );
      // The spec asks for 256 bits, so taking 32 bytes keeps the whole derived key, which selects
      // AES-256.
      byte[] aesKey  = Rfc2898DeriveBytes( m_keySpec, 32 );
      m_secretKeySpec = new SecretKeySpec( aesKey, "AES" );
      m_cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
    }
    catch (Exception e) {
      junit.framework.Assert.fail();
      throw new RuntimeException(e);
    }
  }

  protected byte[] Rfc2898DeriveBytes( KeySpec keySpec, int byteCount)
  {
    byte[] result = null;
    try
    {
      // create the pbkdf2 factory
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

      // create key from key spec
      SecretKey secret = keyFactory.generateSecret( keySpec );

      // extract bytes from secret
      byte[] fullBytes = secret.getEncoded();

      // only return 'byteCount' bytes
      result = Arrays.copyOfRange(fullBytes, 0, byteCount);

    }
    catch (Exception e) {
      junit.framework.Assert.fail(e.getMessage());
      throw new RuntimeException( e );
    }

    return result;
  }

  @Override
  public String decrypt(byte[] message)
  {
    String plainText = null;
    try
    {
      // extract iv
      byte[] iv = new byte[16]; // 128bit
      // A message shorter than 16 bytes gives a negative size here, which lands in the catch.
      // Example: 48 bytes split into a 16-byte IV and 32 bytes, two blocks, of ciphertext.
      byte[] encryptedMessage = new byte[ message.length - iv.length ];
      System.arraycopy( message, 0, iv, 0, iv.length );
      System.arraycopy( message, iv.length, encryptedMessage, 0, message.length - iv.length);

      // build iv parameters
      IvParameterSpec ivParams = new IvParameterSpec( iv );
      // init cipher for decryption
      m_cipher.init(  Cipher.DECRYPT_MODE, m_secretKeySpec, ivParams );
      // perform decryption
      byte[] messageBytes = m_cipher.doFinal( encryptedMessage );
      // convert message to string
      plainText = new String( messageBytes, Charset.forName("UTF-8") );
    }
    catch (Exception e)
    {
      junit.framework.Assert.fail( e.getMessage() );
      throw new RuntimeException( e );
    }

    return plainText;
  }

  @Override
  public byte[] encrypt(String message)
  {
    try
    {
      // get bytes from message
      byte[] messageBytes = message.getBytes( Charset.forName("UTF-8") );

      // create a random iv; decrypt reads it back from the message prefix
      byte[] iv = new byte[16];
      new SecureRandom().nextBytes( iv );

      IvParameterSpec ivSpec = new IvParameterSpec(iv);

      // init cipher for encryption
      m_cipher.init( Cipher.ENCRYPT_MODE, m_secretKeySpec, ivSpec );
      // PKCS5 padding rounds up to the next 16-byte block and always adds at least one byte, so
      // "hello" (5 bytes) becomes 16 bytes of ciphertext and a 32-byte result.
      byte[] cipherArray = m_cipher.doFinal(messageBytes);

      byte[] finalArray = new byte[ iv.length + cipherArray.length];

      // copy iv and encrypted message to finalArray
      System.arraycopy( iv, 0, finalArray, 0, iv.length);
      System.arraycopy( cipherArray, 0, finalArray, iv.length, cipherArray.length);

      return finalArray;
    }
    catch (Exception e)
    {
      junit.framework.Assert.fail( e.getMessage() );
      throw new RuntimeException( e );
    }
  }

  KeySpec                  m_keySpec;
  SecretKeySpec            m_secretKeySpec;
  SecretKeyFactory         m_keyFactory;
  Cipher                   m_cipher;
  private int              m_saltSize = 32;
  private byte[]           m_salt     = new byte[m_saltSize];
}
