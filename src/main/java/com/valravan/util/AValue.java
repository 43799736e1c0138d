/*
 * Holds process-wide static values: a GCM registration id, a unique user id that ADbrix reads at
 * init, and a block flag. The strings start empty and the flag starts false.
 */
package com.valravan.util;

public class AValue {

    private static String gcm_regid = "";

    public static void setGcmRegID(String _gcm_regid) {
        gcm_regid = _gcm_regid;
    }

    public static String getGcmRegID() {
        return gcm_regid;
    }
    private static String unique_user_id = "";

    public static void setUniqueUserID(String _unique_user_id) {
        unique_user_id = _unique_user_id;
    }

    public static String getUniqueUserID() {
        return unique_user_id;
    }
    private static boolean block = false;
    public static void setBlock(boolean _block) {
        block = _block;
    }
    public static boolean getBlock() {
        return block;
    }

}
