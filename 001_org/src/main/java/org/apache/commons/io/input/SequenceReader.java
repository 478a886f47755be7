/*
 * Joins several character readers into one Reader that drains each source in turn. Once a source
 * reports end of stream, it is closed and the next one is taken from a shared iterator. The
 * instance state is just that iterator and the current reader, and nextReader is the only place
 * that closes and advances. At class load, a static initializer builds an integer table, splits a
 * string table out of this class's source file name, and decodes five messages used for null and
 * bounds exceptions; each step needs the one before it.
 */
package org.apache.commons.io.input;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.function.Uncheck;

public class SequenceReader extends Reader {

   /**
    * Uses the first 8 bytes of the MD5 digest of the key string as the key (constants[9] is 8),
    * Base64-decodes the input and decrypts it with the provider's default DES mode. Any failure is
    * printed and returns null, so that message entry becomes null.
    */
   private static String decryptDes(final String encryptedText, final String keyString) {
      try {
         // DES key: first 8 bytes of the MD5 digest of the key string
         final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
               .digest(keyString.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         final Cipher cipher = Cipher.getInstance("DES");
         cipher.init(Cipher.DECRYPT_MODE, secretKey);
         final byte[] decodedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
         final byte[] decryptedBytes = cipher.doFinal(decodedBytes);
         return new String(decryptedBytes, StandardCharsets.UTF_8);
      } catch (final Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the text, then XORs each character with the key character at its position
    * modulo the key length, so a 3-character key is reused at positions 0, 3, 6 and so on.
    */
   private static String xorDecode(String encodedText, final String xorKey) {
      encodedText = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      final StringBuilder result = new StringBuilder();
      int keyIndex = constants[0];
      final char[] keyChars = xorKey.toCharArray();
      for (final char encodedChar : encodedText.toCharArray()) {
         result.append((char) (encodedChar ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
      }
      return String.valueOf(result);
   }

   /**
    * Works like decryptDes, but the key is the full 32-byte SHA-256 digest.
    */
   private static String decryptAes(final String encryptedText, final String keyString) {
      try {
         final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
               .digest(keyString.getBytes(StandardCharsets.UTF_8)), "AES");
         final Cipher cipher = Cipher.getInstance("AES");
         cipher.init(Cipher.DECRYPT_MODE, secretKey);
         final byte[] decodedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
         final byte[] decryptedBytes = cipher.doFinal(decodedBytes);
         return new String(decryptedBytes, StandardCharsets.UTF_8);
      } catch (final Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * constants[0] is 0 and constants[1] is -1, the end-of-stream value; from index 2 on, each
    * entry is its index minus one, so constants[6] is 5.
    */
   private static int[] constants;

   /** Stores encoded parts used to decrypt and restore original strings */
   private static String[] encodedParts;

   /** Original messages used in exception handling */
   private static String[] messages;

   static {
      // The order is required: the other initializers index into constants, and initMessages reads
      // encodedParts.
      initConstants();
      initEncodedParts();
      initMessages();
   }

   private static void initConstants() {
      constants = new int[11];
      constants[0] = 0;
      constants[1] = -1;
      constants[2] = 1;
      constants[3] = 2;
      constants[4] = 3;
      constants[5] = 4;
      constants[6] = 5;
      constants[7] = 6;
      constants[8] = 7;
      constants[9] = 8;
      constants[10] = 9;
   }

   private static void initEncodedParts() {
      // The encoded string table is carried in the source file name of this class
      final String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
      // Takes the text between the first opening marker and the last closing marker, then splits
      // it on a third marker; initMessages needs at least eleven pieces.
      encodedParts = fileName.substring(fileName.indexOf("\u00e4") + constants[2], fileName.lastIndexOf("\u00fc"))
            .split("\u00f6");
   }

   private static void initMessages() {
      // Pieces are used in text-then-key pairs: (0,1) and (2,3) through DES, (4,5) and (8,9)
      // through AES, and (6,7) through XOR. The table is dropped afterwards.
      messages = new String[constants[6]];
      messages[constants[0]] = decryptDes(encodedParts[constants[0]], encodedParts[constants[2]]);
      messages[constants[2]] = decryptDes(encodedParts[constants[3]], encodedParts[constants[4]]);
      messages[constants[3]] = decryptAes(encodedParts[constants[5]], encodedParts[constants[6]]);
      messages[constants[4]] = xorDecode(encodedParts[constants[7]], encodedParts[constants[8]]);
      messages[constants[5]] = decryptAes(encodedParts[constants[9]], encodedParts[constants[10]]);
      encodedParts = null;
   }

   private static boolean isNull(final Object obj) {
      return obj == null;
   }

   private static boolean isNonPositive(int value) {
      return value <= 0;
   }

   private static boolean notEqual(final int value1, final int value2) {
      return value1 != value2;
   }

   private static boolean isNonNegative(int value) {
      return value >= 0;
   }

   private static boolean isPositive(int value) {
      return value > 0;
   }

   private static boolean isEqual(int value1, int value2) {
      return value1 == value2;
   }

   private static boolean isGreaterThan(int value1, int value2) {
      return value1 > value2;
   }

   private static boolean isNonNull(final Object obj) {
      return obj != null;
   }

   /**
    * Consumed once, and advanced only by nextReader.
    */
   private final Iterator<? extends Reader> readers;

   /**
    * The reader being drained, or null once all sources are exhausted or the stream is closed.
    */
   private Reader reader;

   /**
    * Constructs a new instance with the specified readers.
    *
    * @param readers The readers.
    */
   public SequenceReader(final Reader... readers) {
      this(Arrays.asList(readers));
   }

   /**
    * Constructs a new instance with the specified readers.
    *
    * @param readers The readers.
    */
   public SequenceReader(final Iterable<? extends Reader> readers) {
      this.readers = Objects.requireNonNull(readers, messages[constants[0]]).iterator();
      // Selects the first source before any read; with an empty iterable this is null and every
      // read returns -1.
      this.reader = Uncheck.get(this::nextReader);
   }

   @Override
   public void close() throws IOException {
      // Each nextReader call closes the current reader and takes the next one, so closing also
      // closes sources that were never read.
      while (!isNull(nextReader())) {
         // empty body
      }
   }

   @Override
   public int read() throws IOException {
      // Starts at -1 so that having no current reader reports end of stream.
      int c = constants[1];
      while (isNonNull(reader)) {
         c = reader.read();
         if (notEqual(c, constants[1])) {
            break;
         }
         // A -1 closes this source and retries on the next one, so empty sources are skipped.
         nextReader();
      }
      return c;
   }

   @Override
   public int read(final char[] chars, int off, int len) throws IOException {
      Objects.requireNonNull(chars, messages[constants[2]]);
      // Example: with length 10, off 8 and len 3, the request fails because 8 + 3 passes the array
      // end.
      if (!isNonNegative(len) || !isNonNegative(off)
            || isGreaterThan(off + len, chars.length)) {
         throw new IndexOutOfBoundsException(messages[constants[3]] + chars.length + messages[constants[4]]
               + off + messages[constants[5]] + len);
      }
      int total = constants[0];
      while (isNonNull(reader)) {
         // A short count loops back to the same reader, so the request keeps filling until len is
         // used up or the sources run out.
         final int count = reader.read(chars, off, len);
         if (isEqual(count, constants[1])) {
            /* EOF */
            nextReader();
            continue;
         }
         total += count;
         off += count;
         len -= count;
         // Example: len 10, the first source gives 4 and then -1, and the next gives 6; total is
         // 10 and len reaches 0.
         if (isNonPositive(len)) {
            break;
         }
      }
      // A zero total is reported as end of stream.
      return isPositive(total) ? total : constants[1];
   }

   /**
    * Closes the current reader before advancing and returns the new one, or null when the iterator
    * is exhausted.
    */
   private Reader nextReader() throws IOException {
      if (isNonNull(reader)) {
         reader.close();
      }
      if (isNonZero(readers.hasNext() ? 1 : 0)) {
         this.reader = readers.next();
      } else {
         this.reader = null;
      }
      return reader;
   }

   private static boolean isNonZero(int value) {
      return value != 0;
   }
}
