/*
 * Stand-in for the QQ share SDK (Tencent Open SDK), which no registry serves: its share result
 * listener (IUiListener) under the obfuscated name the callers use. a(Object) = completed,
 * a(d) = failed, a() = cancelled.
 */
package com.tencent.d;

public interface b {
    void a(Object response);

    void a(d error);

    void a();
}
