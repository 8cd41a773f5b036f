/*
 * Copies the builder's URL, method and body into final fields, so later builder changes don't
 * alter the request; the body array itself is shared.
 */
package com.norvabex.sspsdk.internal;

/**
 * An HTTP request, fixed when built.
 */
public final class HttpRequest {
    public final String url;
    public final String method;
    public final byte[] body;

    public HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
    }
}
