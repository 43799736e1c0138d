/*
 * Builds the JSON the native game sends to SDKManager.submitDataFromCpp, with fixed role values
 * and the given trigger type, and submits it through the SDKManager singleton.
 */
package com.fenbetra.mbzj;

/** What the native game sends to SDKManager.submitDataFromCpp: every required field, role r1. */
public final class NativeCalls {
    /**
     * roleData is spliced in unquoted, so it must already be JSON text; null leaves role_data out.
     */
    public static String json(int type, String roleData) {
        return "{\"triggle_type\":" + type + ",\"role_id\":\"r1\",\"account_id\":\"a1\","
                + "\"role_level\":\"12\",\"role_coin\":\"500\",\"role_ingot\":100,\"server_id\":\"s1\",\"server_name\":\"S\","
                + "\"role_name\":\"n\",\"role_vip\":\"3\",\"role_last_ingot\":80,\"role_exp\":777"
                + (roleData == null ? "" : ",\"role_data\":" + roleData) + "}";
    }

    public static void submit(int type, String roleData) {
        SDKManager.getInstance().submitDataFromCpp(json(type, roleData));
    }
}
