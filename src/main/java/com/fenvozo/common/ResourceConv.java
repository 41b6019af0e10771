/*
 * Looks up Android resource ids by name at runtime. Styleable entries are read by reflection from
 * the generated R$styleable class of a given package. Every other resource type is resolved
 * through Resources.getIdentifier against the context's own package name.
 */
package com.fenvozo.common;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceConv {

    /**
     * Appended to a package name to form the binary name of the nested styleable class, e.g.
     * "com.example.app" becomes "com.example.app.R$styleable".
     */
    private static final String RES_STYLEABLE = ".R$styleable";

    /**
     * Reads the static field named name directly and casts it to int[]. Any Throwable is
     * swallowed, so a missing class, a missing field or a field that is not an int[] all give
     * null.
     */
    public static final int[] getStylableIds(String name, String pkgname) {
        int[] styleable_id = null;
        try {
            Class<?> r_class = Class.forName(pkgname + RES_STYLEABLE);
            Field field = r_class.getField(name);
            styleable_id = (int[])field.get(null);
        } catch (Throwable e) {
        }
        return styleable_id;
    }

    /**
     * Unlike the array lookup, this walks every public field, stops at the first exact name match
     * and unboxes it as Integer. It returns -1 when nothing matches or the lookup throws,
     * including when the matching field holds an int[] and the cast fails.
     */
    public static final int getStylableId(String name, String pkgname) {
        try {
            Class<?> r_class = Class.forName(pkgname + RES_STYLEABLE);
            Field[] allFields = r_class.getFields();
            for (Field field : allFields) {
                if (field.getName().equals(name)) {
                    return (Integer) field.get(null);
                }
            }

        } catch (Throwable e) {
        }
        return -1;
    }

    /**
     * This getter and the ones below differ only in the resource type string passed to
     * getIdentifier. The platform returns 0 when the name does not exist, so callers should test
     * for 0, not -1.
     */
    public static final int getIdId(Context context, String idName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(idName, "id", packageName);
    }

    public static final int getColorId(Context context, String idName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(idName, "color", packageName);
    }

    public static final int getStyleId(Context context, String idName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(idName, "style", packageName);
    }

    public static final int getStringId(Context context, String idName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(idName, "string", packageName);
    }

    public static final int getDrawableId(Context context, String idName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(idName, "drawable", packageName);
    }

    public static final int getLayoutId(Context context, String idName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(idName, "layout", packageName);
    }

    public static final int getDimenId(Context context, String idName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(idName, "dimen", packageName);
    }
}
