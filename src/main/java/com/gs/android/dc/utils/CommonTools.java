/*
 * Reflection helpers that build a URL-encoded query string or a string map from an object's
 * annotated fields, check required fields, copy values between beans through getters and setters,
 * and read the first line of an asset file. The query and map builders use only fields declared
 * directly on the object's class that carry RequestParamsField with isParams true. They read each
 * value through a public getter named get plus the capitalised field name. A failure on one field
 * is printed and that field skipped, so callers get partial results; a null argument throws.
 */
package com.gs.android.dc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.dc.domain.interfaces.NeedField;
import com.gs.android.dc.domain.interfaces.RequestParamsField;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 存在于 com.gs.android.dc.utils
 *
 */
public class CommonTools {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile CommonTools instance;
    private CommonTools() {

    }

    public static CommonTools getInstance() {
        if (instance == null) {
            synchronized (CommonTools.class) {
                if (instance == null) {
                    instance = new CommonTools();
                }
            }
        }
        return instance;
    }

    /**
     * 将 {@code Object} 类型的对象编译拼接为字符串
     * {@link RequestParamsField}
     * @param obj 处理的对象
     * @return 返回拼接结果
     */
    public String catRequestParams(Object obj){
        StringBuilder queryStringBuilder = new StringBuilder();
        Objects.requireNonNull(obj, "The passed object is null");
        // getDeclaredFields leaves out inherited fields, and Java does not specify its order, so
        // the order of the key=value pairs is not fixed.
        for(Field field : obj.getClass().getDeclaredFields()){
            field.setAccessible(true);
            if(field.isAnnotationPresent(RequestParamsField.class)){
                Annotation annotation = field.getAnnotation(RequestParamsField.class);
                try {
                    // The annotation's isParams value is read reflectively; fields marked false
                    // are left out.
                    boolean isParams = (boolean) RequestParamsField.class.getMethod("isParams").invoke(annotation);
                    if(isParams){
                        String fieldName = field.getName();
                        // For a field named userId this builds getUserId; the first letter is
                        // upper-cased with the default locale.
                        String toUpperCaseFirst = fieldName.substring(0,1).toUpperCase(Locale.getDefault()) + fieldName.substring(1);
                        String key = "get" + toUpperCaseFirst;
                        Method getter = obj.getClass().getMethod(key);
                        Object value = getter.invoke(obj);
                        // A null getter result throws here inside the try, so that field is
                        // dropped with a printed trace; each pair ends with '&'.
                        queryStringBuilder.append(field.getName()).append('=').append(URLEncoder.encode(value.toString())).append('&');
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Strips the trailing '&', so a=1&b=2& becomes a=1&b=2; with no included fields the result
        // stays empty.
        if (queryStringBuilder.length() > 0) queryStringBuilder.delete(queryStringBuilder.length() - 1, queryStringBuilder.length());
        return queryStringBuilder.toString();
    }

    /**
     * Returns a message for the first NeedField field that fails its check, or an empty string
     * when all pass. Value 1 requires non-null, value 2 also requires a non-empty toString, and
     * other values are not checked. For example, a field name with need 2 holding "" gives "name
     * field cannot be empty".
     */
    public String checkIntegrity(Object obj){
        Objects.requireNonNull(obj, "The passed object is null");
        for(Field field : obj.getClass().getDeclaredFields()){
            field.setAccessible(true);
            if(field.isAnnotationPresent(NeedField.class)){
                Annotation annotation = field.getAnnotation(NeedField.class);
                try {
                    int need = (int) NeedField.class.getMethod("isNeed").invoke(annotation);
                    if (need == 1){
                        if (field.get(obj) == null){
                            return field.getName() + " field cannot be null";
                        }
                    } else if (need == 2){
                        if (field.get(obj) == null){
                            return field.getName() + " field cannot be null";
                        }
                        if(TextUtils.isEmpty(field.get(obj).toString())){
                            return field.getName() + " field cannot be empty";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


    /**
     * 拷贝父的内容给子，子的字段需要和父的字段相一致
     * @param child 子
     * @param parent 父
     */
    public void copyParentObject(Object child, Object parent){
        if(child == null || parent == null) throw new NullPointerException("The parameter cannot be empty");
        // Walks only the parent's own declared fields and skips synthetic ones. The child setter
        // is looked up with the parent field's exact type, so a missing getter or a mismatched
        // setter leaves that child field unchanged.
        for(Field parentField : parent.getClass().getDeclaredFields()){
            if(parentField.isSynthetic()) continue;
            //获取变量名称
            String fieldName = parentField.getName();
            String toUpperCaseFirst = fieldName.substring(0,1).toUpperCase(Locale.getDefault()) + fieldName.substring(1);
            String getKey = "get" + toUpperCaseFirst;
            String setKey = "set" + toUpperCaseFirst;
            try {
                Method getter = parent.getClass().getMethod(getKey);
                Object val = getter.invoke(parent);
                Method setter = child.getClass().getMethod(setKey, parentField.getType());
                setter.invoke(child, val);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Selects the same fields as catRequestParams, but values are not URL-encoded and go through
     * String.valueOf, so a null getter result is stored as "null" rather than skipped.
     */
    public Map<String, String> params2BodyMap(Object obj){
        Objects.requireNonNull(obj, "The passed object is null");
        Map<String, String> map = new HashMap<>();
        for(Field field : obj.getClass().getDeclaredFields()){
            field.setAccessible(true);
            if(field.isAnnotationPresent(RequestParamsField.class)){
                Annotation annotation = field.getAnnotation(RequestParamsField.class);
                try {
                    boolean isParams = (boolean) RequestParamsField.class.getMethod("isParams").invoke(annotation);
                    if(isParams){
                        String fieldName = field.getName();
                        String toUpperCaseFirst = fieldName.substring(0,1).toUpperCase(Locale.getDefault()) + fieldName.substring(1);
                        String getKey = "get" + toUpperCaseFirst;

                        Method getter = obj.getClass().getMethod(getKey);
                        Object value = getter.invoke(obj);
                        map.put(fieldName, String.valueOf(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Returns only the first line of the asset, decoded with the platform default charset. It
     * returns an empty string if the asset is missing, unreadable or empty; closing the
     * InputStreamReader also closes the underlying stream.
     */
    public String readAssets(Context context,String key){
        String result = "";
        try {
            InputStream inputStream = context.getAssets().open(key);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.defaultCharset());
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String readLine = reader.readLine();
            if(null!=readLine){
                result = readLine;
            }
            inputStreamReader.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
