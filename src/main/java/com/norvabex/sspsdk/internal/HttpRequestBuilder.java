/*
 * Mutable fields for building an HttpRequest; the method defaults to GET and the body to null.
 */
package com.norvabex.sspsdk.internal;

public final class HttpRequestBuilder {
    public String url;
    public String method = "GET";
    public byte[] body;
}
