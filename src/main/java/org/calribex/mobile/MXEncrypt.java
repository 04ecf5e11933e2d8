/*
 * Encrypts and decrypts byte arrays with AES, deriving a 128-bit key from a caller-supplied key
 * combined with a built-in byte array. Both public methods return the data unchanged when the
 * caller's key is null or too short; otherwise they build the key with getKey and run the cipher.
 */
package org.calribex.mobile;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MXEncrypt
{
   private static final String ALGORITHM = "AES";
   /**
    * getKey keeps BITS / 8 = 16 bytes of the digest, which gives an AES-128 key.
    */
   private static final int    BITS      = 128;

   private static final byte[] USERKEY   = { 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   //-----------------------------------------------------------------------------
   // static methods
   //
   // These methods can be used to help decrypt/encrypt data
   //
   public static byte[] decrypt(final byte[] randomKey,
                                final byte[] data)
   throws Exception {
      // A null key, or one of a single byte or none, returns the data unchanged.
      if ((randomKey != null) && (randomKey.length > 1)) {
         final SecretKey key = getKey(randomKey);

         final Cipher c = Cipher.getInstance(ALGORITHM);
         c.init(Cipher.DECRYPT_MODE, key);
         final byte[] outputBytes = c.doFinal(data);

         return outputBytes;
      }

      return data;
   }

   public static byte[] encrypt(final String randomKey,
                                final byte[] data)
   throws Exception {
      if ((randomKey != null) && (randomKey.length() > 0)) {
         // getBytes uses the platform default charset, so decrypt must be given key bytes produced
         // the same way.
         final SecretKey key = getKey(randomKey.getBytes());

         final Cipher c = Cipher.getInstance(ALGORITHM);
         c.init(Cipher.ENCRYPT_MODE, key);
         final byte[] outputBytes = c.doFinal(data);

         return outputBytes;
      }

      return data;
   }

   //-----------------------------------------------------------------------------
   //  private static methods
   //
   //  These methods are used by the above public methods
   //
   private static SecretKey getKey(final byte[] userkey)
   throws Exception {
      // The caller's bytes come first, then USERKEY; for example, a 5-byte key gives a 37-byte
      // buffer whose 32-byte SHA-256 digest is cut to 16 bytes.
      byte[] key = new byte[userkey.length + USERKEY.length];

      System.arraycopy(userkey, 0, key, 0, userkey.length);
      System.arraycopy(USERKEY, 0, key, userkey.length, USERKEY.length);

      // The same bytes give the same key on every platform, which a seeded SecureRandom does not.
      final byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
      return new SecretKeySpec(Arrays.copyOf(hash, BITS / 8), ALGORITHM);
   }
}
