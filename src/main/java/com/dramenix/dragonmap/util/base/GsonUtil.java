/*
 * Holds one shared Gson instance in an enum singleton and exposes toJson and fromJson through it.
 * It also reads asset files as UTF-8 text. getMapFromJson turns a JSON object into plain HashMaps,
 * ArrayLists, Booleans, Longs and Strings, recursing through toMap and toList.
 * getLocalObjectFromMap picks a language-specific entry out of such a map for the two getLocale
 * methods.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GsonUtil {

  public static Gson getInstance() {
    // The enum constant is created once by class loading, so every caller shares the same Gson.
    return GsonWrapper.INSTANCE.gson;
  }

  public static String toJson(Object object) {
    return GsonWrapper.INSTANCE.gson.toJson(object);
  }

  public static <T> T fromJson(String json, Class<T> classOfT){
    return GsonWrapper.INSTANCE.gson.fromJson(json, classOfT);
  }

  public static <T> T fromJson(String json, Type typeOfT) {
    return GsonWrapper.INSTANCE.gson.fromJson(json, typeOfT);
  }

  public static String loadJSONFromAsset(Context context, String name) {
    String json = null;
    try {
      // On any IOException the method returns null rather than partial text.
      InputStream is = context.getAssets().open(name);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      json = new String(buffer, "UTF-8");
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
    return json;
  }

  public static Map<String, Object> getMapFromJson(String json) throws Exception {
    // getAsJsonObject throws if the top-level JSON is not an object, for example an array or a
    // bare string.
    JsonObject jObject = new JsonParser().parse(json).getAsJsonObject();
    Map<String, Object> resultMap = new HashMap<String, Object>();
    Iterator<Map.Entry<String, JsonElement>> iterator = jObject.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, JsonElement> entry = iterator.next();
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof JsonArray) {
        resultMap.put(key, toList((JsonArray) value));
      } else if (value instanceof JsonObject) {
        resultMap.put(key, toMap((JsonObject) value));
      } else if (value instanceof JsonPrimitive) {
        JsonPrimitive jsonPrimitive = (JsonPrimitive) value;
        if (jsonPrimitive.isBoolean()) {
          resultMap.put(key, jsonPrimitive.getAsBoolean());
        } else if (jsonPrimitive.isNumber()) {
          // Every number becomes a long, so fractions are dropped: 3.7 becomes 3.
          resultMap.put(key, jsonPrimitive.getAsNumber().longValue());
        } else {
          resultMap.put(key, jsonPrimitive.getAsString());
        }
      } else if (value instanceof JsonNull) {
        // A JSON null is stored as an empty string, so the key stays present in the map.
        resultMap.put(key, "");
      } else {
        resultMap.put(key, value);
      }
    }
    return resultMap;
  }

  /**
   * Applies the same conversion rules as getMapFromJson to nested objects.
   */
  private static Map<String, Object> toMap(JsonObject jObject) {
    Map<String, Object> resultMap = new HashMap<String, Object>();
    Iterator<Map.Entry<String, JsonElement>> iterator = jObject.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, JsonElement> entry = iterator.next();
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof JsonArray) {
        resultMap.put(key, toList((JsonArray) value));
      } else if (value instanceof JsonObject) {
        resultMap.put(key, toMap((JsonObject) value));
      } else if (value instanceof JsonPrimitive) {
        JsonPrimitive jsonPrimitive = (JsonPrimitive) value;
        if (jsonPrimitive.isBoolean()) {
          resultMap.put(key, jsonPrimitive.getAsBoolean());
        } else if (jsonPrimitive.isNumber()) {
          resultMap.put(key, jsonPrimitive.getAsNumber().longValue());
        } else {
          resultMap.put(key, jsonPrimitive.getAsString());
        }
      } else if (value instanceof JsonNull) {
        resultMap.put(key, "");
      } else {
        resultMap.put(key, value);
      }
    }
    return resultMap;
  }

  /**
   * Unlike the map conversion, null elements are skipped entirely: [1, null, 2] becomes [1, 2].
   */
  private static List<Object> toList(JsonArray array) {
    List<Object> list = new ArrayList<Object>();
    for (int i = 0; i < array.size(); i++) {
      JsonElement value = array.get(i);
      if (value instanceof JsonArray) {
        list.add(toList((JsonArray) value));
      } else if (value instanceof JsonObject) {
        list.add(toMap((JsonObject) value));
      } else if (value instanceof JsonPrimitive) {
        JsonPrimitive jsonPrimitive = (JsonPrimitive) value;
        if (jsonPrimitive.isBoolean()) {
          list.add(jsonPrimitive.getAsBoolean());
        } else if (jsonPrimitive.isNumber()) {
          list.add(jsonPrimitive.getAsNumber().longValue());
        } else {
          list.add(jsonPrimitive.getAsString());
        }
      } else if (value instanceof JsonNull) {
        //pass
      } else {
        list.add(value);
      }
    }
    return list;
  }

  /**
   * Returns null for empty or "null" input. It returns "" when parsing fails or no language entry
   * is found. Otherwise it returns the chosen value serialized with a fresh Gson, so a string
   * value comes back quoted and 5 comes back as 5.
   */
  public static String getLocaleJsonStringFromJson(Context context, String json) {
    if (TextUtil.isTextEmpty(json)) {
      return null;
    }
    try {
      Object o = getLocalObjectFromMap(context, GsonUtil.getMapFromJson(json));
      if (o != null) {
        return new Gson().toJson(o);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * This method has no empty-input guard; a parse failure is caught and yields "". The result is
   * the value's toString, so a nested object prints in Java Map form, not as JSON.
   */
  public static String getLocaleValueStringFromJson(Context context, String json) {
    try {
      Object o = getLocalObjectFromMap(context, GsonUtil.getMapFromJson(json));
      if (o != null) {
        return o.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * The lookup order is the device language code (for example zh), then "default", then "en". A
   * key whose JSON value was null maps to "" and so counts as found.
   */
  private static Object getLocalObjectFromMap(Context context, Map map) {
    //取到语言代码，如zh
    String locale = context.getResources().getConfiguration().locale.getLanguage();
    if (map.get(locale) == null) {
      locale = "default";
    }
    if (map.get(locale) == null) {
      //最后默认en
      locale = "en";
    }
    if (map.get(locale) != null) {
      return map.get(locale);
    }
    //判断默认语言en是否有值,没有则返回null
    return null;
  }

  /**
   * The Gson here is the one instance behind every public Gson call above except the fresh one in
   * getLocaleJsonStringFromJson.
   */
  enum GsonWrapper {
    INSTANCE;

    Gson gson = new Gson();
  }
}
