package util;

import okhttp3.Response;

// SKELETON: to be written by the library data work.
public class ApiClient {
    public static Response get(String url) throws Exception {
        throw new UnsupportedOperationException();
    }
}
