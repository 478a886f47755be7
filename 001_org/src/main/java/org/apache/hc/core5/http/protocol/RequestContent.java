/*
 * Adds body-framing headers to outgoing HTTP requests as a request interceptor. A static
 * initializer builds a twelve-entry string table once, when the class loads, and process uses
 * those entries as header names, header values and error messages. The initializer fills indices
 * first because the decode helpers read it. It then reads the encoded parts, derives each table
 * entry, drops the parts and only then creates INSTANCE.
 */
package org.apache.hc.core5.http.protocol;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.annotation.Contract;
import org.apache.hc.core5.annotation.ThreadingBehavior;
import org.apache.hc.core5.http.EntityDetails;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpVersion;
import org.apache.hc.core5.http.Method;
import org.apache.hc.core5.http.ProtocolException;
import org.apache.hc.core5.http.ProtocolVersion;
import org.apache.hc.core5.http.message.MessageSupport;
import org.apache.hc.core5.util.Args;

/**
 * The final overwrite flag is the only instance state, which fits the immutable contract and lets
 * the shared INSTANCE serve many threads.
 */
@Contract(threading = ThreadingBehavior.IMMUTABLE)
public class RequestContent implements HttpRequestInterceptor {

	 /**
	  * Holds the (input, secret) pairs read at class load; it is set to null once the table is
	  * built.
	  */
	 private static String[] encodedParts;
	    /**
	     * Identity table (entry i is i), read by the helpers, so it must be filled before any
	     * decode call.
	     */
	    private static final int[] indices;
	    /**
	     * Sized indices[12] = 12, so the valid entries are 0 to 11, and process reads all of them.
	     */
	    private static String[] strings;
	    public static final HttpRequestInterceptor INSTANCE;
	    static {
	        indices = new int[20];
	        initIndices();
	        
	        /*
	         * Initialization logic for Strings
	         */
	        encodedParts = readEncodedParts();
	        strings = new String[indices[12]];
	        // Entry k is derived from parts 2k and 2k+1, so entries 0 to 9 use parts 0 to 19.
	        strings[indices[0]] = decryptAES(encodedParts[indices[0]], encodedParts[indices[1]]);
	        strings[indices[1]] = decryptAES(encodedParts[indices[2]], encodedParts[indices[3]]);
	        strings[indices[2]] = decryptAES(encodedParts[indices[4]], encodedParts[indices[5]]);
	        strings[indices[3]] = decryptBlowfish(encodedParts[indices[6]], encodedParts[indices[7]]);
	        strings[indices[4]] = xorDecode(encodedParts[indices[8]], encodedParts[indices[9]]);
	        strings[indices[5]] = xorDecode(encodedParts[indices[10]], encodedParts[indices[11]]);
	        strings[indices[6]] = decryptDES(encodedParts[indices[12]], encodedParts[indices[13]]);
	        strings[indices[7]] = decryptAES(encodedParts[indices[14]], encodedParts[indices[15]]);
	        strings[indices[8]] = xorDecode(encodedParts[indices[16]], encodedParts[indices[17]]);
	        strings[indices[9]] = decryptAES(encodedParts[indices[18]], encodedParts[indices[19]]);
	        // Entries 10 and 11 come from literal arguments rather than from encodedParts.
	        strings[indices[10]] = decryptAES("", "");
	        strings[indices[11]] = xorDecode("", "");
	        encodedParts = null;

	        INSTANCE = new RequestContent();
	    }
    /**
     * When true, existing framing headers are replaced; when false, finding them is a protocol
     * error.
     */
    private final boolean overwrite;



    // Each entry holds its own index.
    private static void initIndices() {
        indices[0] = 0;
        indices[1] = 1;
        indices[2] = 2;
        indices[3] = 3;
        indices[4] = 4;
        indices[5] = 5;
        indices[6] = 6;
        indices[7] = 7;
        indices[8] = 8;
        indices[9] = 9;
        indices[10] = 10;
        indices[11] = 11;
        indices[12] = 12;
        indices[13] = 13;
        indices[14] = 14;
        indices[15] = 15;
        indices[16] = 16;
        indices[17] = 17;
        indices[18] = 18;
        indices[19] = 19;
    }
    // Reads the encoded parts out of the source file name of the current frame.
    private static String[] readEncodedParts ()
    {

            // A new exception's first stack frame is this method, so its file name is this class's
            // source file name.
            Exception e = new Exception();
            StackTraceElement frame = e.getStackTrace()[0X0];
            String fileName = frame.getFileName();
            // Keeps the text between the first and last delimiter and splits it into the parts
            // array.
            return
            fileName.substring(fileName.indexOf("") + 1, fileName.lastIndexOf("")).split("");

    }
    
    private static String decryptAES(  String encoded, String secret)
    {
        try
        {
            // SHA-256 yields 32 bytes, so the key is a 256-bit AES key.
            byte[]keyBytes = MessageDigest.getInstance ("SHA-256").digest(secret.getBytes (StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // indices[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init (indices[2], keySpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encoded.getBytes( StandardCharsets.UTF_8));
            byte[]decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes,   StandardCharsets.UTF_8);        
        }
        catch (Exception e)
        {
        	// Any failure is printed and returns null, so that table entry is left null.
        	e.printStackTrace();
            return null;
        }
    }
    
    private static String decryptDES(String encoded, String secret){
        try {
            byte[]keyBytes = MessageDigest.getInstance( "").digest( secret.getBytes (StandardCharsets.UTF_8));
            // DES needs an 8-byte key, so the digest is cut to indices[8] = 8 bytes.
            keyBytes = Arrays.copyOf(keyBytes, indices[8]);
            SecretKeySpec keySpec = new SecretKeySpec( keyBytes, "DES");
            Cipher cipher = Cipher.getInstance   ("DES");
            cipher.init (indices[2], keySpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            byte[]decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(  decryptedBytes,  StandardCharsets.UTF_8);        
        }
        catch (Exception e){
        	
        	e.printStackTrace();
            return null;
        }
    }
    /**
     * Base64-decodes the input, reads it as UTF-8 and XORs each char with the key char at position
     * mod key length. For example, 5 chars with a 3-char key use key positions 0,1,2,0,1. An empty
     * key with non-empty text throws ArithmeticException, which nothing here catches.
     */
    private static String xorDecode(String encoded, String secret){
    	
        final byte[] base64Bytes = encoded.getBytes(StandardCharsets.UTF_8);
        byte[] decodedBytes = Base64.getDecoder().decode(base64Bytes);
        encoded =new String(decodedBytes, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[]keyChars = secret.toCharArray();
        int position = indices[0]  ;
        for(char c: encoded.toCharArray()){
            sb.append((char) (c ^keyChars[position % keyChars.length])); // ^ eq xor
            position++;
        }
        return String.valueOf(sb);
    } 
    
    private static String decryptBlowfish(String encoded, String secretKeyText) {
        String algorithm = "Blowfish";
        try {
            byte[] key = MessageDigest.getInstance("").digest(secretKeyText.getBytes(StandardCharsets.UTF_8)); // secret key
            // The whole digest is used as the Blowfish key without truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encoded.getBytes( StandardCharsets.UTF_8));
            byte[]decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(  decryptedBytes,  StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    

 
    /**
     * Defaults to non-overwriting mode.
     */
    public RequestContent() {
        this(false);
    }

    public RequestContent(final boolean overwrite) {
        super();
        this.overwrite = overwrite;
    }

    @Override
    public void process(
            final HttpRequest request,
            final EntityDetails entity,
            final HttpContext context) throws HttpException, IOException {
        // Fails when the request is null, using entry 0 in the message.
        Args.notNull(request, strings [indices[0]] );
        final String method = request.getMethod();
        // A TRACE request carrying an entity is rejected.
        if (Method.TRACE.isSame(method)  &&  null != entity ) {
            throw new ProtocolException(strings[indices[1]]);
        }
        if (this.overwrite) {
            // Removing both headers lets the ones added below stand alone instead of doubling up.
            request.removeHeaders(strings[indices[2]]);
            request.removeHeaders(strings[indices[3]]);
        }
        else {
        	// Without overwrite, an existing header named by entry 4 or 6 aborts the request, so
        	// conflicting framing is never sent.
        	if ((   request.containsHeader(strings[indices[4]]))) {
                throw new ProtocolException(strings[indices[5]]);
            }
            if ((  request.containsHeader(strings[indices[6]]))) {
                throw new ProtocolException(strings[indices[7]]);
            }
        }
        // With no entity, no framing or content headers are added.
        if  ((null != entity)   ) {
            final ProtocolVersion ver = context.getProtocolVersion();
            // A negative length means the length is unknown. Like chunked, this needs a version
            // above HTTP/1.0; an HTTP/1.0 request throws with entry 8 followed by the version.
            if (entity.isChunked() || entity.getContentLength() < 0) {
                if (ver.lessEquals(HttpVersion.HTTP_1_0)) {
                    throw new ProtocolException(strings[indices[8]] + ver);
                }
                request.addHeader(strings[indices[9]], strings[indices[10]]);
                // Trailer names are declared only in the chunked or unknown-length branch.
                MessageSupport.addTrailerHeader(request, entity);
            } else {
                // For a known length, for example 42, the header named by entry 11 gets the value
                // "42". A length of 0 also takes this branch.
                request.addHeader(strings[indices[11]], Long.toString(entity.getContentLength()));
            }
            // Content type and encoding are added after either framing branch.
            MessageSupport.addContentTypeHeader(request, entity);
            MessageSupport.addContentEncodingHeader(request, entity);
        }
    }
}
