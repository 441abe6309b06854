/*
 * Fetches a URL with HTTP GET and returns the body as text. It first escapes the URL with
 * escapaUrl, then opens the connection with the same connect and read timeout. It reads the body
 * in 4096-byte chunks and decodes it as UTF-8. A non-200 status or any exception gives null, and
 * the finally block disconnects on every path.
 */
package com.alsatix.salestool.service;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET síncrono (chamado de dentro de AsyncTask): devolve o corpo da resposta ou null em qualquer falha.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();
    /**
     * In milliseconds and used for both the connect and the read phase, so a stalled server can
     * hold the call for about 30 s in each phase.
     */
    private static final int TIMEOUT = 30000;

    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(escapaUrl(reqUrl)).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any other status, such as 301 or 404, is neither followed nor read; it gives null
            // just as an exception does.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // codifica o que não pode ir cru na URL (espaços, aspas...); o que já vem codificado fica como está
    private static String escapaUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Works on the UTF-8 bytes. For example, é becomes the two bytes C3 A9 and is written
            // as %C3%A9. Since '%' is kept, an already escaped sequence passes through unchanged,
            // while a space becomes %20.
            char c = (char) (b & 0xff);
            // The c < 0x80 test must come first, because Character.isLetterOrDigit is also true
            // for many chars above 0x7F, such as byte 0xE9 read as é.
            if (c < 0x80 && (Character.isLetterOrDigit(c) || "-_.~!*()&=%+,;:@/?#$".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
