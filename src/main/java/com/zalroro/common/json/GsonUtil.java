package com.zalroro.common.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalroro.common.MLog;
import com.zalroro.common.model.MdtData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helpers log failures and return null (serialize returns an empty string) instead of throwing.
 * fromJson(Type, String) catches only JsonSyntaxException, so other Gson errors reach the caller.
 */
public class GsonUtil {
    private static final String LOG_TAG = "GsonUtil";

    // gson to be used for this class
    private static Gson gson = GsonHelper.getGson();

    /**
     * decode json string to MDTData instance
     * @param json must be mdt format
     * @return MDTData
     */
    public static MdtData getResponse(String json) {
        MdtData mdtData = null;
        // Raw MdtData: T is unknown, so Gson decodes Data untyped. For example, an object becomes
        // a map and numbers become Double.
        Type rawResponseType = (new TypeToken<MdtData>() {
        }).getType();

        try {
            mdtData = gson.fromJson(json, rawResponseType);
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }

        return mdtData;
    }

    public static MdtData getResponse(byte[] data) {
        // A null array or a decoding error leaves this empty, which Gson reads as no value and
        // returns null.
        String strJson = "";
        try {
            strJson = new String(data, "UTF-8");
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }

        return getResponse(strJson);
    }

    /**
     * @param clazz generic class for MDTData
     * @param json must be mdt format
     * @return MDTData<T>
     */
    public static <T> MdtData<T> getResponse(Class<T> clazz, String json) {

        MdtData<T> mdtData = null;
        // MdtData<clazz> is built at runtime so Data is decoded as clazz, not as an untyped map.
        Type responseType = type(MdtData.class, clazz);

        try {
            mdtData = gson.fromJson(json, responseType);
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }

        return mdtData;
    }

    /**
     * decode json string to MDTData instance
     * @param clazz generic class for MDTData
     * @param data must be mdt format
     * @return MDTData<T>
     */
    public static <T> MdtData<T> getResponse(Class<T> clazz, byte[] data) {
        String strJson = "";
        try {
            strJson = new String(data, "UTF-8");
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }

        return getResponse(clazz, strJson);
    }

    /**
     * @param type type of T
     * @param strJson json string
     * @return generic T instance
     */
    public static <T> T fromJson(Type type, String strJson) {
        T t = null;
        try {
            t = gson.fromJson(strJson, type);
        }
        catch (JsonSyntaxException e) {
            MLog.e(LOG_TAG, e.getMessage());
        }
        return t;
    }

    /**
     * @param type type of T
     * @param data json byte array
     * @return generic T instance
     */
    public static <T> T fromJson(Type type, byte[] data) {
        String strJson = "";
        try {
            strJson = new String(data, "UTF-8");
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }
        return fromJson(type, strJson);
    }

    /**
     * serialize generic object to String
     * @param obj data object
     * @return String
     */
    public static <T> String serialize(T obj) {
        String strJson = "";
        try {
            strJson = gson.toJson(obj);
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }
        return strJson;
    }

    /**
     * @param clazz type of generic object T
     * @param str the object string to be deserialized
     * @return T instance
     */
    public static <T> T deserialize(Class<T> clazz, String str) {
        T t = null;
        try {
            t =  gson.fromJson(str, clazz);
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }
        return t;
    }

    /**
     * @param clazz type of the list elements T
     * @param str the list string to be deserialized
     * @return list of T instances
     */
    public static <T> List<T> deserializeList(Class<T> clazz, String str) {
        // List<clazz> is built at runtime, since a Class alone cannot carry the element type.
        Type listtype = type(List.class, clazz);
        List<T> t = null;
        try {
            t =  gson.fromJson(str, listtype);
        }
        catch (Exception e) {
            MLog.e(LOG_TAG, e.getMessage());
        }
        return t;
    }

    /**
     * read a top-level string field of a json object
     * @param jsonStr json object string
     * @param fieldName name of the field
     * @return field value, or null on parse error
     */
    public static String getFirstClassFieldValue(String jsonStr, String fieldName) {
        String fieldValue = null;
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            // Only a JSON object fits this cast. An array or primitive at top level throws
            // ClassCastException, which is not caught. A missing field is logged and gives null.
            JSONObject firstClassObj = (JSONObject) jsonParser.nextValue();
            fieldValue = firstClassObj.getString(fieldName);
        }
        catch (JSONException e) {
            MLog.e(LOG_TAG, e.getMessage());
        }
        return fieldValue;
    }

    /**
     * Minimal ParameterizedType with no owner, enough for Gson to resolve type arguments. Example:
     * type(List.class, Foo.class) describes List<Foo>.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

}
