/*
 * Reads a whole file as UTF-8 text and parses it as one JSON object.
 */
package com.drarivik.cloudconfig.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class JsonFileUtils {

    /**
     * The file's JSON object, or null when the file is missing or does not hold one.
     */
    public static JSONObject readJsonFromFile(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
