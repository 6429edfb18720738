// Stand-in for the mPaaS framework's reflection helpers (not served).
package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Field;

public final class ReflectUtil {
    public static Object getFieldValue(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setFieldValue(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
