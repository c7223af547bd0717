/*
 * Wraps one shared lenient Gson instance, which leaves HTML characters unescaped, for converting
 * objects to JSON text and back. Conversion failures are printed and turned into a null result
 * rather than thrown.
 */
package com.library.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

/**
 * JSON工具
 */
public class JsonUtil {

    /**
     * 解析器
     */
    private static final Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    /**
     * 根据对象转换成字符串
     */
    public static String object2String(Object objs) {
        try {
            // Any exception during serialization is printed and the method returns null.
            return gson.toJson(objs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据字符串生成对象
     */
    public static <T> T string2Obj(String string, Class<T> objClass) {
        T objs;
        try {
            // Only JsonSyntaxException is caught here; other Gson exceptions still reach the
            // caller.
            objs = gson.fromJson(string, objClass);
        } catch (JsonSyntaxException e) {
            objs = null;
            e.printStackTrace();
        }
        return objs;
    }

    /**
     * 从JSON中获取类型
     */
    public static <T> T formJson(String json, TypeToken<T> token) {
        T objs;
        try {
            // The TypeToken keeps generic arguments, so a List<User> target yields User elements
            // rather than maps.
            objs = gson.fromJson(json, token.getType());
        } catch (JsonSyntaxException e) {
            objs = null;
            e.printStackTrace();
        }
        return objs;
    }

    /**
     * 从JSON中获取类型
     */
    public static <T> T formJson(Object object, TypeToken<T> token) {
        T objs;
        try {
            // Serializes and reparses the object, e.g. turning a map parsed without a type into
            // the typed object that token describes.
            objs = gson.fromJson(gson.toJson(object), token.getType());
        } catch (JsonSyntaxException e) {
            objs = null;
            e.printStackTrace();
        }
        return objs;
    }

    /**
     * 获取解析器
     */
    public static Gson getGson() {
        return gson;
    }
}
