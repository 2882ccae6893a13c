package com.gs.android.base.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
    public static final ReflectUtils INSTANCE = new ReflectUtils();

    private ReflectUtils() {
    }

    /**
     * The text of a field declared by the object's class, read past access checks, or null when
     * the class has no such field or it holds null.
     */
    public String getFieldValueByFieldName(String fieldName, Object object) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(object);
            return value == null ? null : value.toString();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtils.e("ReflectUtils", "no field " + fieldName + " in " + object.getClass().getName());
            return null;
        }
    }
}
