/*
 * Sends GET requests through one shared OkHttpClient and hands back a response whose body is
 * already in memory. The content origin can be redirected through the api.origin system property.
 */
package util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** GET requests through one shared OkHttp client. */
public class ApiClient {
    public static final String ORIGIN = "https://api.example";
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the response of a 2xx answer, its body read whole; any other answer throws. The
     * system property api.origin, read on each call, replaces the content origin (e.g. with a
     * local stand-in); other URLs, such as the zip URLs the server hands out, are fetched as they
     * are.
     */
    public static Response get(String url) throws IOException {
        String origin = System.getProperty("api.origin");
        // Only URLs beginning with ORIGIN are rewritten, keeping the rest: ORIGIN + "/pages"
        // becomes origin + "/pages".
        if (origin != null && url.startsWith(ORIGIN)) {
            url = origin + url.substring(ORIGIN.length());
        }
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            // The failed response is closed before the throw to release its connection; the status
            // code is still readable afterwards.
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // The body is read here, on the caller's io thread: PageList reads it on the main thread,
        // where a device refuses network reads.
        ResponseBody body = response.body();
        // The copy keeps the status and headers of the response, with the whole body read into
        // memory as bytes.
        return response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
    }
}
