// Replacement for Fast Android Networking's request and its builders (com.amitshekhar.android:
// android-networking, not served). A request is sent once, over java.net.HttpURLConnection on a background
// thread; its answer reaches the listener on the main looper: a 2xx body parsed as JSON goes to onResponse,
// anything else (other status, unreadable body, no connection) to onError with an ANError.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.ContentServerRoute;

public class ANRequest {
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AndroidNetworking");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String method;
    private final String url;
    private final List<String[]> headers;
    private final String body;
    private final String bodyType;

    private ANRequest(String method, String url, List<String[]> headers, String body, String bodyType) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.bodyType = bodyType;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        NETWORK.execute(() -> {
            final Object outcome = parse(execute(), true);
            MAIN.post(() -> {
                if (outcome instanceof ANError) listener.onError((ANError) outcome);
                else listener.onResponse((JSONObject) outcome);
            });
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        NETWORK.execute(() -> {
            final Object outcome = parse(execute(), false);
            MAIN.post(() -> {
                if (outcome instanceof ANError) listener.onError((ANError) outcome);
                else listener.onResponse((JSONArray) outcome);
            });
        });
    }

    /** The body text of a 2xx answer, or the ANError for anything else. */
    private Object execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ContentServerRoute.route(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            boolean hasContentType = false;
            for (String[] header : headers) {
                connection.addRequestProperty(header[0], header[1]);
                hasContentType |= header[0].equalsIgnoreCase("Content-Type");
            }
            if (body != null) {
                if (!hasContentType) connection.setRequestProperty("Content-Type", bodyType);
                connection.setDoOutput(true);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = stream == null ? "" : read(stream);
            if (code < 200 || code > 299) {
                return new ANError("responseFromServerError", code, text, null);
            }
            return text;
        } catch (IOException | RuntimeException e) {
            return new ANError("connectionError", 0, null, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static Object parse(Object text, boolean object) {
        if (text instanceof ANError) return text;
        try {
            return object ? new JSONObject((String) text) : new JSONArray((String) text);
        } catch (JSONException e) {
            return new ANError("parseError", 200, (String) text, e);
        }
    }

    private static String read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** Shared by the builders: URL, method and headers. */
    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Builder<T>> {
        final String url;
        final String method;
        final List<String[]> headers = new ArrayList<>();

        Builder(String url, String method) {
            this.url = url;
            this.method = method;
        }

        public T addHeaders(String key, String value) {
            headers.add(new String[]{key, value == null ? "" : value});
            return (T) this;
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super(url, "GET");
        }

        public ANRequest build() {
            return new ANRequest(method, url, headers, null, null);
        }
    }

    /** A request with a body: JSON (addJSONObjectBody) or form fields (addBodyParameter). */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        private JSONObject jsonBody;
        private final Map<String, String> formFields = new LinkedHashMap<>();

        public PostRequestBuilder(String url, String method) {
            super(url, method);
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            jsonBody = body;
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            formFields.put(key, value);
            return this;
        }

        public ANRequest build() {
            if (jsonBody != null) {
                return new ANRequest(method, url, headers, jsonBody.toString(), "application/json; charset=utf-8");
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : formFields.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
            }
            return new ANRequest(method, url, headers, form.toString(), "application/x-www-form-urlencoded");
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s == null ? "" : s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class DeleteRequestBuilder extends PostRequestBuilder {
        public DeleteRequestBuilder(String url) {
            super(url, "DELETE");
        }
    }
}
