/*
 * Reads and writes two fixed settings in the private haibao_constant preferences file: a string
 * under SpKeys.spVersionName and a boolean under SpKeys.spIsShowRegisterCouponDialog. Each
 * method's key is fixed, so callers pass only the value or the default.
 */
package com.ixtetia.international.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetia.international.common.SpKeys;

public class PrefsUtil {
    public static void saveString(Context context,String values){
        SharedPreferences sp = context.getSharedPreferences("haibao_constant", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but a read right afterwards already sees the new
        // value in memory.
        sp.edit().putString(SpKeys.spVersionName,values).apply();
    }
    public static String getString(Context context,String defaultValues){
        SharedPreferences sp = context.getSharedPreferences("haibao_constant", Context.MODE_PRIVATE);
        return sp.getString(SpKeys.spVersionName, defaultValues);
    }

    public static void saveBoolean(Context context,boolean values){
        SharedPreferences sp = context.getSharedPreferences("haibao_constant", Context.MODE_PRIVATE);
        sp.edit().putBoolean(SpKeys.spIsShowRegisterCouponDialog,values).apply();
    }
    public static boolean getBoolean(Context context,boolean defaultValues){
        SharedPreferences sp = context.getSharedPreferences("haibao_constant", Context.MODE_PRIVATE);
        return sp.getBoolean(SpKeys.spIsShowRegisterCouponDialog, defaultValues);
    }
}
