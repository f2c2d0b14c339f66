/*
 * Stand-in for the QPay billing SDK's obfuscated listener interface.
 */
package com.google.purchase;

import java.util.HashMap;

public interface a_2 {
    void a(int code, HashMap<String, String> result);

    void a();

    void a(int code);
}
