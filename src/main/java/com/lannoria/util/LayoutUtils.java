/*
 * Computes window sizes from the screen's pixel dimensions and looks up the running app's own
 * package info and icon. Both sizing methods ignore their View argument and return {width,
 * height}. getAppIcon builds on getPackageInfo and returns null when that lookup fails.
 */
package com.lannoria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

public class LayoutUtils {

    public static int[] resizeView(Context context, View layout) {

        DisplayMetrics display = context.getApplicationContext().getResources()
                .getDisplayMetrics();

        int height = (int) (display.heightPixels / 1.4);// 窗口高度
        // Width keeps a 4:3 ratio to height, e.g. heightPixels 1920 gives height 1371 and width
        // 1828, which can exceed the screen width.
        int width = height * 4 / 3;

        int[] dimension = { width, height };
        return dimension;
    }

    public static int[] resizeLargeView(Context context, View layout) {

        DisplayMetrics display = context.getApplicationContext().getResources()
                .getDisplayMetrics();

        int height = (int) (display.heightPixels / 1.1);// 窗口高度
        // Each side scales independently, e.g. 1080x1920 height/width gives 981 by 1476.
        int width = (int) (display.widthPixels / 1.3);

        int[] dimension = { width, height };
        return dimension;
    }

    /**
     * 获取程序包信息
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        String pkg = ctx.getPackageName();
        PackageInfo info = null;

        try {
            PackageManager pm = ctx.getPackageManager();
            // On NameNotFoundException, info stays null and is returned.
            info = pm.getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 获取应用程序图标
     */
    public static Drawable getAppIcon(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        Drawable icon = null;

        // Guards against the null that getPackageInfo returns on lookup failure.
        if (info != null) {
            icon = info.applicationInfo.loadIcon(ctx.getPackageManager());
        }

        return icon;
    }

}
