// Stands in for com.iss.ua.common.utils.parser.JsonParser: JSON to object through Gson.
package com.iss.ua.common.utils.parser;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {
    public static <T> T json2Object(String json, Type type) {
        return new Gson().fromJson(json, type);
    }
}
