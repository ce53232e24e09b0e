/*
 * Stand-in for the QQ share SDK (Tencent Open SDK), which no registry serves: its error (UiError)
 * under the obfuscated name the callers use. a = error code, b = message, c = detail.
 */
package com.tencent.d;

public class d {
    public int a;
    public String b;
    public String c;

    public d(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
