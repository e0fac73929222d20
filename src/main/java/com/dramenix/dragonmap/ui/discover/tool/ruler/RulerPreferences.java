/*
 * Reads and writes typed values in one private SharedPreferences file through a lazily created
 * singleton. getValue picks the typed getter from the runtime class of the default value. setValue
 * picks the typed put from the class of the value and applies the change at once, reusing one
 * editor for every write.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具（自动推断类型）
 */
public class RulerPreferences {

    private static SharedPreferences preferences;                // 存放标尺的数据
    private static RulerPreferences instance = null;             // 全局唯一的实例
    private SharedPreferences.Editor editor;                     // 向标尺存放编辑的内容

    // 第一次创建标尺工具实例时的构造器
    private RulerPreferences(Context context) {
        // 获取 Preferences 实例
        preferences = context.getSharedPreferences("RulerConfiguration", Context.MODE_PRIVATE);
        // Only the first Context passed to getInstance reaches this constructor. Later calls
        // return the existing instance, and their Context is not used.
        editor = preferences.edit();
    }

    /** 获取某个实例：线程安全，确保只有一个实例
     * @param context
     * @return RulerPreferences 实例
     */
    public synchronized static RulerPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new RulerPreferences(context);
        }
        return instance;
    }

    /**
     * 通过key值拿到存放在标尺工具的内容
     * @param key 放在标尺内容的键
     * @param defaultValue 用户未定义时获取默认的值
     * @return value 相应的值,null：没有获取到相应的值
     */
    public Object getValue(String key, Object defaultValue) {
        // defaultValue must not be null, since getClass on null throws. A default of 5 boxes to
        // Integer and reads with getInt, but a Double such as 5.0 matches no branch and returns
        // null.
        String type = defaultValue.getClass().getSimpleName();  // 根据默认值的类型选择读取方法
        if ("Integer".equals(type)) {
            int v = preferences.getInt(key, (Integer) defaultValue);
            return v;
        } else if ("Boolean".equals(type)) {
            boolean v = preferences.getBoolean(key, (Boolean) defaultValue);
            return v;
        } else if ("String".equals(type)) {
            String v = preferences.getString(key, (String) defaultValue);
            return v;
        } else if ("Float".equals(type)) {
            Float v = preferences.getFloat(key, (Float) defaultValue);
            return v;
        } else if ("Long".equals(type)) {
            Long v = preferences.getLong(key, (Long) defaultValue);
            return v;
        }
        return null;
    }

    /**
     * 存放标尺的内容，类型同 getValue：Integer, Boolean, String, Float, Long
     */
    public void setValue(String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        // apply writes in the background. It also runs when the value matched no branch, in which
        // case nothing new is stored.
        editor.apply();
    }
}
