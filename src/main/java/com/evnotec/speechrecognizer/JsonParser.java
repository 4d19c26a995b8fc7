/*
 * Turns a dictation result JSON into plain text by joining the first candidate word of each
 * segment in order.
 */
package com.evnotec.speechrecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写（IAT）结果的 JSON 解析：
 * {"sn":1,"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"天气"}]}]} 取每段第一个候选词连起来。
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // A segment with an empty cw list adds nothing; a missing key stops the parse, and
                // the text joined so far is returned.
                if (items.length() > 0) {
                    ret.append(items.getJSONObject(0).getString("w"));
                }
            }
        } catch (JSONException e) {
            // 格式不对时返回已解析的部分
        }
        return ret.toString();
    }
}
