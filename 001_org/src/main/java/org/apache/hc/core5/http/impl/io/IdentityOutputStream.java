/*
 * An output stream that passes bytes unchanged through a SessionOutputBuffer into an underlying
 * OutputStream, so written bytes may sit in the buffer until a flush or close pushes them out.
 * Each write overload first checks the closed flag and throws StreamClosedException once close has
 * run. A static initializer fills a small int table, then reads encoded text and decrypts it into
 * the messages used by the constructor's null checks, so those three steps must finish before any
 * instance is built.
 */
package org.apache.hc.core5.http.impl.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.http.StreamClosedException;
import org.apache.hc.core5.http.io.SessionOutputBuffer;
import org.apache.hc.core5.util.Args;

public class IdentityOutputStream extends OutputStream {
   private final OutputStream outputStream;

   /**
    * Set by the first close and never cleared; every write overload checks it before touching the
    * buffer.
    */
   private boolean closed;
   /**
    * Holds the split pieces only during class initialization; initStrings clears it once the
    * strings table is built.
    */
   private static String[] encodedStrings;
   private static String[] strings;
   /**
    * Entries 1, 2 and 3 hold the lengths 1, 2 and 3; entry 2 also serves as the mode for
    * Cipher.init, where 2 is Cipher.DECRYPT_MODE.
    */
   private static int[] intConstants;
   private final SessionOutputBuffer buffer;

   private static boolean isZero(final int n) {
      return n == 0;
   }

   @Override
   public void write(final byte[] src, final int off, final int len) throws IOException {
      // The flag becomes 1 or 0, so the test passes only while the stream is open; a closed stream
      // falls through to the throw.
      if (isZero(this.closed ? 1 : 0)) {
         this.buffer.write(src, off, len, this.outputStream);
         return;
      }
      throw new StreamClosedException();
   }

   private static void initIntConstants() {
      (IdentityOutputStream.intConstants = new int[4])[0] = (0x92 ^ 0xba ^ (8 ^ 0x1c)) & (0xd1 ^ 0x80 ^ (0xac ^ 0xc1) ^ -" ".length());
      IdentityOutputStream.intConstants[1] = " ".length();
      IdentityOutputStream.intConstants[2] = "  ".length();
      IdentityOutputStream.intConstants[3] = "   ".length();
   }

   private static boolean isNonZero(final int n) {
      return n != 0;
   }

   @Override
   public void write(final int b) throws IOException {
      if (isZero(this.closed ? 1 : 0)) {
         this.buffer.write(b, this.outputStream);
         return;
      }
      throw new StreamClosedException();
   }

   public IdentityOutputStream(final SessionOutputBuffer buffer, final OutputStream outputStream) {
      // Both arguments are required, and the decrypted strings supply the messages Args.notNull
      // reports when either is null.
      this.buffer = Args.notNull(buffer, IdentityOutputStream.strings[IdentityOutputStream.intConstants[0]]);
      this.outputStream = Args.notNull(outputStream, IdentityOutputStream.strings[IdentityOutputStream.intConstants[1]]);
   }

   @Override
   public void flush() throws IOException {
      // Not guarded by closed, so a flush after close still reaches the buffer.
      this.buffer.flush(this.outputStream);
   }

   @Override
   public void close() throws IOException {
      // Only the first close flushes, and later calls do nothing; the flag is set before flushing,
      // so if the flush throws the stream still counts as closed.
      if (isZero(this.closed ? 1 : 0)) {
         // intConstants[1] is 1, so this sets closed to true.
         this.closed = (IdentityOutputStream.intConstants[1] != 0);
         this.buffer.flush(this.outputStream);
      }
   }

   @Override
   public void write(final byte[] src) throws IOException {
      // Covers the whole array through the three-argument overload, so it gets the same closed
      // check; a null src throws NullPointerException at src.length.
      this.write(src, IdentityOutputStream.intConstants[0], src.length);
   }

   static {
      // Order matters: the loaders index through intConstants, and initStrings needs the encoded
      // pieces already split.
      initIntConstants();
      loadEncodedStrings();
      initStrings();
   }

   // The encoded strings are carried in the source file name between the marker characters.
   private static void loadEncodedStrings() {
      // If the file name lacks the closing marker, lastIndexOf gives -1 and substring throws,
      // which fails class initialization.
      final String fileName = new Exception().getStackTrace()[IdentityOutputStream.intConstants[0]].getFileName();
      // Starts one character past the first opening marker and splits the rest on the middle
      // marker, so the pieces arrive as ciphertext and key pairs.
      IdentityOutputStream.encodedStrings = fileName.substring(fileName.indexOf("ä") + IdentityOutputStream.intConstants[1], fileName.lastIndexOf("ü")).split("ö");
   }

   private static String decryptAes(final String encrypted, final String key) {
      try {
         // The key is the 32-byte SHA-256 digest of the key text.
         final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
         final Cipher cipher = Cipher.getInstance("AES");
         cipher.init(IdentityOutputStream.intConstants[2], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception ex) {
         // Any failure, such as bad Base64, a wrong key or bad padding, is printed and turned into
         // a null result instead of an exception.
         ex.printStackTrace();
         return null;
      }
   }

   private static String decryptBlowfish(final String encrypted, final String key) {
      try {
         // The Blowfish key is the 16-byte MD5 digest of the key text.
         final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
         final Cipher cipher = Cipher.getInstance("Blowfish");
         cipher.init(IdentityOutputStream.intConstants[2], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static void initStrings() {
      (IdentityOutputStream.strings = new String[IdentityOutputStream.intConstants[2]])[IdentityOutputStream.intConstants[0]] = decryptBlowfish(IdentityOutputStream.encodedStrings[IdentityOutputStream.intConstants[0]], IdentityOutputStream.encodedStrings[IdentityOutputStream.intConstants[1]]);
      IdentityOutputStream.strings[IdentityOutputStream.intConstants[1]] = decryptAes(IdentityOutputStream.encodedStrings[IdentityOutputStream.intConstants[2]], IdentityOutputStream.encodedStrings[IdentityOutputStream.intConstants[3]]);
      IdentityOutputStream.encodedStrings = null;
   }
}
