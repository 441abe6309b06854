/*
 * Inflates zlib-compressed data held in a byte array or in a String back into raw bytes. The
 * String overloads turn the text into bytes with a charset, ISO-8859-1 unless one is given. They
 * turn the inflated bytes back into text with the platform default charset.
 */
package com.alsatix.salestool.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.InflaterInputStream;

public class ZipUtil {

    private final static int _DEFAULT_BUFF_SIZE = 512;

    public static ByteArrayOutputStream unzip(byte[] zbytes) {
        ByteArrayOutputStream bout = null;

        try {
            // Copies the input into an array one byte longer that ends in an extra zero byte, then
            // inflates it one byte at a time. On IOException the stack trace is printed and the
            // bytes inflated so far are returned.
            byte[] input = new byte[zbytes.length + 1];
            System.arraycopy(zbytes, 0, input, 0, zbytes.length);
            input[zbytes.length] = 0;
            ByteArrayInputStream bin = new ByteArrayInputStream(input);
            InflaterInputStream in = new InflaterInputStream(bin);
            bout = new ByteArrayOutputStream(_DEFAULT_BUFF_SIZE);

            int b;
            while ((b = in.read()) != -1) {

                bout.write(b);
            }

			bout.flush();
			bout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bout;
	}

	public static String unzip(String zippedText)
			throws UnsupportedEncodingException {
		return unzip(zippedText, "ISO-8859-1");
	}

	public static String unzip(String zippedText, String charset)
			throws UnsupportedEncodingException {
		return unzip(zippedText.getBytes(charset)).toString();
	}
}
