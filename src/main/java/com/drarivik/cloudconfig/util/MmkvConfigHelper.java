/*
 * Maps config entries onto flat MMKV keys of the form funcType_section_name. Each saved section
 * gets a #data key holding its raw keyValue and a #priority key. Key-value sections also get one
 * key per JSON name. The save methods return the keys they wrote, so the caller can later pass
 * them to removeKeys.
 */
package com.drarivik.cloudconfig.util;

import com.drarivik.cloudconfig.model.ConfigInfo;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MMKV key layout of the config cache: one key per value of a key-value section, plus each
 * section's raw data and priority.
 */
public class MmkvConfigHelper {
    private static final String SECTION_DATA = "#data";
    private static final String SECTION_PRIORITY = "#priority";

    public static String buildKey(Integer funcType, String section, String key) {
        // For example, funcType 3, section "dns" and key "#priority" give "3_dns_#priority". A
        // null part is written as "null".
        return funcType + "_" + section + "_" + key;
    }

    public static int getPriority(MMKV mmkv, Integer funcType, String section) {
        // Returns 0 when no priority was stored for the section.
        return mmkv.decodeInt(buildKey(funcType, section, SECTION_PRIORITY), 0);
    }

    public static String getSectionData(MMKV mmkv, Integer funcType, String section) {
        return mmkv.getString(buildKey(funcType, section, SECTION_DATA), null);
    }

    public static boolean isKeyValueData(String keyValue) {
        try {
            new JSONObject(keyValue);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public static List<String> saveKeyValueConfig(MMKV mmkv, ConfigInfo info) throws JSONException {
        List<String> keys = saveSectionConfig(mmkv, info);
        // If keyValue is not a JSON object, this throws after the section keys above are already
        // written.
        JSONObject values = new JSONObject(info.getKeyValue());
        Iterator<String> names = values.keys();
        while (names.hasNext()) {
            String name = names.next();
            String mmkey = buildKey(info.getFuncType(), info.getSection(), name);
            // Each value is stored as its toString text, so numbers, booleans and nested objects
            // are read back as strings.
            mmkv.encode(mmkey, values.get(name).toString());
            keys.add(mmkey);
        }
        return keys;
    }

    public static List<String> saveSectionConfig(MMKV mmkv, ConfigInfo info) {
        List<String> keys = new ArrayList<>();
        String dataKey = buildKey(info.getFuncType(), info.getSection(), SECTION_DATA);
        String priorityKey = buildKey(info.getFuncType(), info.getSection(), SECTION_PRIORITY);
        mmkv.encode(dataKey, info.getKeyValue());
        mmkv.encode(priorityKey, info.getPriority());
        keys.add(dataKey);
        keys.add(priorityKey);
        return keys;
    }

    public static void removeKeys(MMKV mmkv, Collection<String> keys) {
        if (keys != null && !keys.isEmpty()) {
            mmkv.removeValuesForKeys(keys.toArray(new String[0]));
        }
    }
}
