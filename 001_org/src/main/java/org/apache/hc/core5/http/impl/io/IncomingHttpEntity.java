/*
 * A read-only HttpEntity over a received message body: it holds an InputStream together with the
 * length, chunked flag and Content-Type and Content-Encoding headers given to the constructor and
 * reports them back unchanged. The header getters return the header's value, or null when no
 * header was passed. getContent hands out the stored stream itself, and close closes it through
 * Closer. Class initialization builds an int table, splits encoded text out of the source file
 * name, and decrypts from it the field labels that toString prints.
 */
package org.apache.hc.core5.http.impl.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.function.Supplier;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.AbstractHttpEntity;
import org.apache.hc.core5.io.Closer;

class IncomingHttpEntity implements HttpEntity {
   private final Header contentType;
   private final InputStream content;
   /**
    * Kept exactly as the caller gave it; a negative value is stored as is and only left out of
    * toString.
    */
   private final long len;

   @Override
   public String getContentType() {
      String value;
      if (isNotNull(this.contentType)) {
         value = this.contentType.getValue();
      }
      else {
         value = null;
      }
      return value;
   }

   private static int compareLong(final long n, final long n2) {
      // Returns -1, 0 or 1 in the manner of Long.compare; the equal case is 1 ^ 1, which is 0.
      // Example: compareLong(5, 0) gives 1.
      return (n < n2) ? -" ".length() : ((n == n2) ? (" ".length() ^ " ".length()) : " ".length());
   }

   private static String decryptAes(final String encrypted, final String key) {
      try {
         final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
         final Cipher cipher = Cipher.getInstance("AES");
         // intConstants[4] is 2, which is Cipher.DECRYPT_MODE.
         cipher.init(IncomingHttpEntity.intConstants[4], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append('[');
      // Each field is written as a decrypted label followed by its value, so a missing header
      // prints as null.
      sb.append(IncomingHttpEntity.strings[IncomingHttpEntity.intConstants[0]]).append(this.getContentType()).append(',');
      sb.append(IncomingHttpEntity.strings[IncomingHttpEntity.intConstants[1]]).append(this.getContentEncoding()).append(',');
      final long contentLength = this.getContentLength();
      // A length of 0 compares as 0 and is printed; a length of -1 compares as -1, so the length
      // part and its comma are skipped.
      if (isNonNegative(compareLong(contentLength, 0L))) {
         sb.append(IncomingHttpEntity.strings[IncomingHttpEntity.intConstants[4]]).append(contentLength).append(',');
      }
      sb.append(IncomingHttpEntity.strings[IncomingHttpEntity.intConstants[5]]).append(this.isChunked());
      sb.append(']');
      return String.valueOf(sb);
   }

   private static void initStrings() {
      (IncomingHttpEntity.strings = new String[IncomingHttpEntity.intConstants[7]])[IncomingHttpEntity.intConstants[0]] = decryptAes(IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[0]], IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[1]]);
      IncomingHttpEntity.strings[IncomingHttpEntity.intConstants[1]] = decryptDes(IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[4]], IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[5]]);
      IncomingHttpEntity.strings[IncomingHttpEntity.intConstants[4]] = decryptDes(IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[7]], IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[8]]);
      IncomingHttpEntity.strings[IncomingHttpEntity.intConstants[5]] = decodeXor(IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[9]], IncomingHttpEntity.encodedStrings[IncomingHttpEntity.intConstants[10]]);
      // Drops the encoded pieces so only the decrypted labels stay referenced.
      IncomingHttpEntity.encodedStrings = null;
   }

   // The encoded strings are carried in the source file name between the marker characters.
   private static void loadEncodedStrings() {
      // If the file name lacks the closing marker, lastIndexOf gives -1 and substring throws,
      // which fails class initialization.
      final String fileName = new Exception().getStackTrace()[IncomingHttpEntity.intConstants[0]].getFileName();
      // Starts one character past the first opening marker and splits on the middle marker into
      // the pairs initStrings consumes.
      IncomingHttpEntity.encodedStrings = fileName.substring(fileName.indexOf("ä") + IncomingHttpEntity.intConstants[1], fileName.lastIndexOf("ü")).split("ö");
   }

   private static boolean isNonNegative(final int n) {
      return n >= 0;
   }

   @Override
   public boolean isChunked() {
      return this.chunked;
   }

   private static void initIntConstants() {
      (IncomingHttpEntity.intConstants = new int[12])[0] = (0x45 ^ 0x24 ^ (0x32 ^ 2)) & (0xc4 ^ 0xa7 ^ (2 ^ 0x30) ^ -" ".length());
      IncomingHttpEntity.intConstants[1] = " ".length();
      IncomingHttpEntity.intConstants[2] = 0x2e ^ 0x75;
      IncomingHttpEntity.intConstants[3] = 88 + 35 - 107 + 153 ^ 37 + 66 - 37 + 67;
      IncomingHttpEntity.intConstants[4] = "  ".length();
      IncomingHttpEntity.intConstants[5] = "   ".length();
      IncomingHttpEntity.intConstants[6] = 161 + 27 - 46 + 60 ^ 79 + 9 - 37 + 100;
      IncomingHttpEntity.intConstants[7] = 54 + 76 - 107 + 168 ^ 34 + 11 - -63 + 79;
      IncomingHttpEntity.intConstants[8] = 0x3a ^ 0x4d ^ (0xde ^ 0xac);
      IncomingHttpEntity.intConstants[9] = 0x6f ^ 0x27 ^ (0x8f ^ 0xc1);
      IncomingHttpEntity.intConstants[10] = 150 + 27 - 47 + 36 ^ 128 + 107 - 148 + 74;
      IncomingHttpEntity.intConstants[11] = 48 + 16 - -86 + 32 ^ 40 + 45 - -22 + 83;
   }

   @Override
   public void writeTo(final OutputStream outputStream) throws IOException {
      // Copying is left to the static AbstractHttpEntity.writeTo helper, with this entity passed
      // as the source.
      AbstractHttpEntity.writeTo(this, outputStream);
   }

   @Override
   public Set<String> getTrailerNames() {
      // An incoming entity reports no trailer names; the returned set is empty and immutable.
      return Collections.emptySet();
   }

   static {
      initIntConstants();
      loadEncodedStrings();
      initStrings();
   }

   private static String decodeXor(final String encoded, final String key) {
      // Base64-decodes first, then XORs each char with a key char; the key index grows by one per
      // char and wraps modulo the key length, so with a 3-char key the same key char comes back
      // every third char.
      final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      final StringBuilder sb = new StringBuilder();
      final char[] keyChars = key.toCharArray();
      int keyIndex = IncomingHttpEntity.intConstants[0];
      for (final char c : decoded.toCharArray()) {
         // An empty key makes this modulo throw ArithmeticException, which nothing here catches.
         sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }
      return String.valueOf(sb);
   }

   private static String decryptDes(final String encrypted, final String key) {
      try {
         // The key is the MD5 digest of the key text, cut to intConstants[11] bytes by
         // Arrays.copyOf, since DES takes a fixed-size key.
         final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), IncomingHttpEntity.intConstants[11]), "DES");
         final Cipher cipher = Cipher.getInstance("DES");
         cipher.init(IncomingHttpEntity.intConstants[4], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   @Override
   public Supplier<List<? extends Header>> getTrailers() {
      // Returns null rather than a supplier, so a caller must check for null before calling get.
      return null;
   }

   private static boolean isNotSame(final Object o, final Object o2) {
      return o != o2;
   }

   @Override
   public InputStream getContent() throws IOException, IllegalStateException {
      // Every call returns the same stream object, so all readers share one read position.
      return this.content;
   }

   @Override
   public void close() throws IOException {
      // Closes the wrapped stream; getContent still returns that same stream afterwards.
      Closer.close(this.content);
   }

   @Override
   public boolean isRepeatable() {
      // The result depends only on a class constant, so it is the same for every instance.
      return IncomingHttpEntity.intConstants[0] != 0;
   }

   @Override
   public boolean isStreaming() {
      // Counts as streaming only when a stream exists and it is not the shared EmptyInputStream
      // instance; n is 1 or 0, and masking with 1 turns it into the boolean.
      final int n = (isNotNull(this.content) && isNotSame(this.content, org.apache.hc.core5.http.io.entity.EmptyInputStream.INSTANCE)) ? IncomingHttpEntity.intConstants[1] : IncomingHttpEntity.intConstants[0];
      return (n & " ".length()) != 0x0;
   }

   /**
    * Stores each argument without checks, so any of them may be null and the getters pass that
    * through.
    */
   IncomingHttpEntity(final InputStream content, final long len, final boolean chunked, final Header contentType, final Header contentEncoding) {
      this.content = content;
      this.len = len;
      this.chunked = chunked;
      this.contentType = contentType;
      this.contentEncoding = contentEncoding;
   }

   @Override
   public String getContentEncoding() {
      String value;
      if (isNotNull(this.contentEncoding)) {
         value = this.contentEncoding.getValue();
      }
      else {
         value = null;
      }
      return value;
   }

   @Override
   public long getContentLength() {
      return this.len;
   }

   private static boolean isNotNull(final Object o) {
      return o != null;
   }

   private static boolean isLessThan(final int n, final int n2) {
      return n < n2;
   }

   private static String[] strings;
   private final Header contentEncoding;
   private static int[] intConstants;
   private static String[] encodedStrings;
   private final boolean chunked;
}
