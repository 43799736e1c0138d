// Stand-in for IGAW display-ad's mediation event kinds (obfuscated name e and constant kept).
package com.igaworks.displayad.a;

public enum e {
    REQEUST
}
