package com.yanzhenjie.nohttp;

/**
 * Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp.RequestMethod): the HTTP method of
 * a request; its name is the method sent.
 */
public enum RequestMethod {
    GET
}
