// Stand-in for IGAW display-ad's error code.
package com.igaworks.displayad.common;

public class DAErrorCode {
    private final int code;

    public DAErrorCode(int code) { this.code = code; }

    public int getErrorCode() { return code; }
}
