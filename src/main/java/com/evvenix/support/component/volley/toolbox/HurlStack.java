/*
 * Sends one Request over HttpURLConnection and returns a NetworkResponse. It merges the request's
 * headers with the additional ones and lets an optional rewriter replace or block the URL. It then
 * opens a connection set up with the request's timeout and, for https, an optional socket factory,
 * and writes the method and any body. Finally it reads the status, the first value of each
 * response header and the whole body. Once a connection is opened it is disconnected whether the
 * call returns or throws.
 */
package com.evvenix.support.component.volley.toolbox;

import com.evvenix.support.component.volley.AuthFailureError;
import com.evvenix.support.component.volley.NetworkResponse;
import com.evvenix.support.component.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * An {@link HttpStack} based on {@link HttpURLConnection}.
 */
public class HurlStack implements HttpStack {

    /**
     * Sent with every request body, set from the request's body content type.
     */
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /** Rewrites a request's URL before it is used; returning null blocks the request. */
    public interface UrlRewriter {
        String rewriteUrl(String originalUrl);
    }

    /**
     * Null means every URL is used as the request gives it.
     */
    private final UrlRewriter mUrlRewriter;
    /**
     * Null leaves the connection's default socket factory; it is only applied to https URLs.
     */
    private final SSLSocketFactory mSslSocketFactory;

    public HurlStack() {
        this(null);
    }

    public HurlStack(UrlRewriter urlRewriter) {
        this(urlRewriter, null);
    }

    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        mUrlRewriter = urlRewriter;
        mSslSocketFactory = sslSocketFactory;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        String url = request.getUrl();
        HashMap<String, String> map = new HashMap<String, String>();
        // Additional headers are put after the request's own, so on a shared key the additional
        // value wins: request "Accept: a" plus additional "Accept: b" sends "b".
        map.putAll(request.getHeaders());
        map.putAll(additionalHeaders);
        if (mUrlRewriter != null) {
            String rewritten = mUrlRewriter.rewriteUrl(url);
            if (rewritten == null) {
                // Thrown before any connection exists, so there is nothing to disconnect.
                throw new IOException("URL blocked by rewriter: " + url);
            }
            url = rewritten;
        }
        HttpURLConnection connection = openConnection(new URL(url), request);
        try {
            for (Map.Entry<String, String> header : map.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            // Headers must be added before this call, because writing a body opens the output
            // stream, which connects and fixes the request properties.
            setConnectionParametersForRequest(connection, request);
            int responseCode = connection.getResponseCode();
            // HttpURLConnection gives -1 when the reply is not valid HTTP.
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is skipped. Only the first value
                // of a repeated header is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // The body is read here, before the finally block disconnects.
            byte[] body = readBody(connection, responseCode);
            // The last argument marks a 304 reply as not modified.
            return new NetworkResponse(responseCode, body, headers,
                    responseCode == HttpURLConnection.HTTP_NOT_MODIFIED);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * getInputStream throws for error statuses, so the error stream is read instead. When that is
     * null as well, the body is empty.
     */
    private static byte[] readBody(HttpURLConnection connection, int responseCode) throws IOException {
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException ioe) {
            in = connection.getErrorStream();
        }
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Subclasses may override this to supply the connection; openConnection configures whatever it
     * returns.
     */
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    private HttpURLConnection openConnection(URL url, Request<?> request) throws IOException {
        HttpURLConnection connection = createConnection(url);
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        // Bypasses HttpURLConnection's response cache for every request.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if ("https".equals(url.getProtocol()) && mSslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }
        return connection;
    }

    /**
     * GET and DELETE are sent without a body. An unknown method throws before anything is sent.
     */
    static void setConnectionParametersForRequest(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.GET:
                connection.setRequestMethod("GET");
                break;
            case Request.Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            case Request.Method.POST:
                connection.setRequestMethod("POST");
                addBodyIfExists(connection, request);
                break;
            case Request.Method.PUT:
                connection.setRequestMethod("PUT");
                addBodyIfExists(connection, request);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * With a null body, output is not enabled and no Content-Type is added. addRequestProperty
     * appends, so a Content-Type already among the headers gives two values.
     */
    private static void addBodyIfExists(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty(HEADER_CONTENT_TYPE, request.getBodyContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }
}
