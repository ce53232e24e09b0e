package com.yanzhenjie.b;

/**
 * Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp.RequestMethod, obfuscated as
 * com.yanzhenjie.b.m): the HTTP method of a request; its name is the method sent.
 */
public enum m {
    GET
}
