package com.tortenix.common.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of a server method: its name and its form parameters.
 */
public class ZrqRequest {
    final String method;
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public ZrqRequest(String method) {
        this.method = method;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** Each non-null field of the bean becomes a parameter named as the field. */
    public void put(Object bean) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(bean);
                    if (value != null && !params.containsKey(f.getName())) {
                        params.put(f.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    // not readable: not sent
                }
            }
        }
    }
}
