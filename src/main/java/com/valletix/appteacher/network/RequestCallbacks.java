/*
 * Runs each HTTP request of the app on its own new thread and returns the parsed reply on the UI
 * thread. The model classes call send with a RequestInfo tag, the class to parse data into, a URL
 * or path, and an optional body. send picks GET or POST by whether a body is present, and picks
 * the content type from the body's first character. The reply becomes an ApiResponse whose data
 * holds the requested type. deliver then posts the result through the callback's activity, so
 * getActivity must not return null.
 */
package com.valletix.appteacher.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.namibox.commonlib.common.ApiHandler;
import com.valletix.appteacher.model.ApiResponse;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class RequestCallbacks {

    public interface RequestCallback {
        /**
         * errorType 0: a reply was parsed; 1: no reply; 2: the reply was not understood.
         */
        void onResult(String requestName, Object response, int errorType, String error_msg);

        Activity getActivity();
    }

    /**
     * Form body from name, value pairs.
     */
    public static String form(String... pairs) {
        // Pairs are read two at a time, with names left as they are and values URL-encoded. For
        // example, form("phone", "1 2", "id", null) gives "phone=1+2&id=". An odd count of
        // arguments throws on the last name.
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Sends a GET (body null) or a POST of a form or JSON body; a path without a scheme is taken
     * from the api.host base. The reply's data becomes dataType and reaches the callback on the
     * UI thread.
     */
    public static void send(final RequestCallback callback, final RequestInfo info, final Class<?> dataType,
                            final String url, final String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // A URL that contains "://" is used as it is. Anything else, such as
                    // "api/login", is appended to ApiHandler's base URL.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url.contains("://") ? url
                            : ApiHandler.getBaseUrl() + url).openConnection();
                    if (body != null) {
                        // setDoOutput makes HttpURLConnection send a POST. Without a body the
                        // connection stays a GET.
                        conn.setDoOutput(true);
                        // A body that starts with "{" is labeled as JSON. Anything else is labeled
                        // as a URL-encoded form, which is what form produces.
                        conn.setRequestProperty("Content-Type", body.startsWith("{")
                                ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // The \A delimiter matches only the start of the input, so next returns the
                    // whole stream as one token. An empty stream gives "".
                    Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                    text = scanner.hasNext() ? scanner.next() : "";
                    scanner.close();
                } catch (Exception e) {
                    // Any failure to connect, write or read reports errorType 1 with no response.
                    // This includes an HTTP error status, because getInputStream throws on one.
                    deliver(callback, info, null, 1, "请求失败请重试");
                    return;
                }
                try {
                    Gson gson = new Gson();
                    JsonObject json = gson.fromJson(text, JsonObject.class);
                    ApiResponse response = gson.fromJson(json, ApiResponse.class);
                    // data is parsed a second time, from the raw JSON tree into dataType, and
                    // replaces the generic value. A reply without a data key leaves data null.
                    response.data = json.has("data") ? gson.fromJson(json.get("data"), dataType) : null;
                    // A reply without retcode counts as not understood. So does malformed JSON or
                    // an empty reply: an empty reply makes json null, json.has throws, and both
                    // cases end in errorType 2.
                    if (response.retcode == null) {
                        throw new IllegalStateException("no retcode");
                    }
                    deliver(callback, info, response, 0, null);
                } catch (Exception e) {
                    deliver(callback, info, null, 2, "服务器数据错误");
                }
            }
        }).start();
    }

    private static void deliver(final RequestCallback callback, final RequestInfo info, final Object response,
                                final int errorType, final String msg) {
        // runOnUiThread moves the callback onto the main thread, so screens can update views
        // inside onResult.
        callback.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tag passed is the enum constant's name, for example "Login" for
                // RequestInfo.Login.
                callback.onResult(info.getName(), response, errorType, msg);
            }
        });
    }
}
