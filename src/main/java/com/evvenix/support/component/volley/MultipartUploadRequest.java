/*
 * Sends one file plus text fields as a multipart/form-data request. The entity is built once in
 * the constructor from the file and params. getBodyContentType and getBody hand it to the network
 * layer. The reply is decoded as UTF-8, and its "code" field is checked before the listener sees
 * it.
 */
package com.evvenix.support.component.volley;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.support.component.volley.toolbox.HeaderParser;
import com.evvenix.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class MultipartUploadRequest extends Request<String> {

    /**
     * Form field name under which the file part is sent.
     */
    private static final String FILE_FIELD = "file";
    private static final String TEXT_FIELD = "text";
    private final VolleyResponse.ResponseListener<String> listener;
    private final File file;
    private final Map<String, String> params;
    /**
     * Filled by buildEntity in the constructor and serialized again on each getBody call.
     */
    private MultipartEntity multipartEntity = new MultipartEntity();
    private Context context;

    public MultipartUploadRequest(String url, VolleyResponse.ErrorListener errorListener,
                                  VolleyResponse.ResponseListener<String> listener, File file, Map<String, String> params, Context context) {
        super(1, url, errorListener);
        this.context = context;
        this.listener = listener;
        this.file = file;
        this.params = params;
        // Must stay after the field assignments, since buildEntity reads file and params.
        buildEntity();
    }

    private void buildEntity() {
        multipartEntity.addPart(FILE_FIELD, new FileBody(file));
        try {
            for (Map.Entry entry : params.entrySet()) {
                // A null value (e.g. market with no channel in the APK) goes as "", as in a form post;
                // StringBody refuses null.
                String value = entry.getValue() == null ? "" : (String) entry.getValue();
                multipartEntity.addPart((String) entry.getKey(), new StringBody(value, Charset.forName("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure ends the loop, so text fields after that point are left out of
            // the body.
            Log2.error("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the boundary string, which has to match the one writeTo uses in
        // getBody.
        return multipartEntity.getContentType().getValue();
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, file included, is held in memory as one byte array; an IOException makes
        // this return null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(baos);
            return baos.toByteArray();
        } catch (IOException e) {
            Log2.error("IOException writing to ByteArrayOutputStream");
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (Exception e2) {
                    //ignore
                }
            }
        }
        return null;
    }

    @Override
    protected VolleyResponse<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If UTF-8 is not recognised, the platform default charset is used instead.
            parsed = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        return VolleyResponse.success(parsed, HeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // The listener is called only when checkResponse accepts the reply.
        if (checkResponse(response))
            listener.onResponse(response);
    }

    @Override
    protected void onPreExecute() {
        // Forwards the request's pre-execute hook to the listener's onStart.
        listener.onStart();
    }

    /**
     * Rejects a reply only when its code is not "200", its message is non-empty and an error
     * listener exists. In that case it passes a VolleyError carrying the code and returns false.
     * The toast still appears without an error listener, and the reply then goes through.
     * {"code":"500"} with no message, or text that is not JSON, is accepted.
     */
    private boolean checkResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            String message = json.optString("message");
            if (!"200".equals(code)) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShortToast(context, message);
                    if (getErrorListener() != null) {
                        VolleyError error = new VolleyError(message);
                        error.setmErrorCode(code);
                        getErrorListener().onErrorResponse(error);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
