package com.jalbeno.aigene.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Points every request at one backend when the system property "aigene.backend" is set (for
 * example http://127.0.0.1:8080/): scheme, host and port are replaced, path and query are kept.
 * Without the property requests go out unchanged.
 */
public class RequestInterceptor implements Interceptor {

    public static final String BACKEND = "aigene.backend";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The property is read on every request, so setting or clearing it takes effect without
        // rebuilding the client.
        String backend = System.getProperty(BACKEND);
        if (backend != null && !backend.isEmpty()) {
            // A value that is not a full http or https URL makes HttpUrl.get throw, and every
            // request then fails.
            HttpUrl target = HttpUrl.get(backend);
            // The port comes from target, which is 80 or 443 when the backend URL gives none.
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
