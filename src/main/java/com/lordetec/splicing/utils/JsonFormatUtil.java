/*
 * Pretty-prints a JSON object or array string with four-space indentation; text that starts with
 * anything else, or fails to parse, comes back unchanged.
 */
package com.lordetec.splicing.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFormatUtil {
    public static String formatDataFromJson(String msg) {
        try {
            // Only the first character decides, so leading whitespace skips formatting.
            if (msg.startsWith("{")) { //如果是{}包起来的
                    JSONObject jsonObject = new JSONObject(msg);
                    msg = jsonObject.toString(4);  //格式化json字符串
            } else if (msg.startsWith("[")) { //如果是[]包起来的
                JSONArray jsonArray = new JSONArray(msg);
                msg = jsonArray.toString(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

}
