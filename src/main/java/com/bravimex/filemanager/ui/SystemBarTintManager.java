/*
 * Adds colored backing views behind a translucent status bar and navigation bar so an activity
 * drawn under them can tint them. The constructor reads translucency from theme attributes and
 * window flags (API 19 and later only), builds a SystemBarConfig with bar sizes and placement,
 * drops navigation translucency when there is no navigation bar, then adds one hidden tint view to
 * the decor view per translucent bar. The setters change colour and visibility but touch a view
 * only when its bar is translucent, because only then was the view created. A static block reads
 * qemu.hw.mainkeys once for SystemBarConfig.
 */
package com.bravimex.filemanager.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;

import java.lang.reflect.Method;

public class SystemBarTintManager {

    /**
     * 0x99 alpha over black, about 60% opaque black, for both tint views.
     */
    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();       
        // Below API 19 both flags stay false, so no tint views are added and every setter does
        // nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            TypedArray typedArray = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowTranslucentStatus,
                android.R.attr.windowTranslucentNavigation      
            });
            try {
                // Theme attributes are read first; the window flag checks below can only turn
                // translucency on, never off.
                translucentStatus = typedArray.getBoolean(0, false);
                translucentNavigation = typedArray.getBoolean(1, false);
            } finally {
                typedArray.recycle();
            }

            WindowManager.LayoutParams winParams = win.getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                translucentStatus = true;
            }       
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                translucentNavigation = true;
            }
        }

        config = new SystemBarConfig(activity, translucentStatus, translucentNavigation); 
        // Navigation tint is dropped when the device has no navigation bar, even if the theme or
        // flags asked for it.
        if (!config.hasNavigationBar()) {
            translucentNavigation = false;
        }

        // The status view is added after the navigation decision above because addStatusTintView
        // reads translucentNavigation to size its margin.
        if (translucentStatus) {
            addStatusTintView(activity, decorViewGroup);
        }
        if (translucentNavigation) {
            addNavTintView(activity, decorViewGroup);
        }
    }

    private void addStatusTintView(Context context, ViewGroup container) {
        statusBarTintView = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                config.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        // With a side navigation bar the status strip stops short of it by the bar's width.
        if (translucentNavigation && !config.isNavigationAtBottom()) {
            params.rightMargin = config.getNavigationBarWidth();
        }
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        // Created hidden; setStatusBarTintEnabled(true) makes it visible.
        statusBarTintView.setVisibility(View.GONE);
        container.addView(statusBarTintView);
    }        

    private void addNavTintView(Context context, ViewGroup container) {
        navBarTintView = new View(context);
        LayoutParams params;
        // At the bottom the view spans the full width at the bar's height; at the side it spans
        // the full height at the bar's width on the right edge.
        if (config.isNavigationAtBottom()) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, config.getNavigationBarHeight());
            params.gravity = Gravity.BOTTOM;
        } else {
            params = new LayoutParams(config.getNavigationBarWidth(), LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
        }
        navBarTintView.setLayoutParams(params);
        navBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        // Created hidden; setNavBarTintEnabled(true) makes it visible.
        navBarTintView.setVisibility(View.GONE);
        container.addView(navBarTintView);
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    public void setStatusBarColor(int color) {
        // statusBarTintView is null unless the status bar is translucent, so the call is skipped
        // otherwise.
        if (translucentStatus) {
            statusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintEnabled(boolean enable) {
        // The requested state is recorded even when no tint view exists.
        this.statusBarShown = enable;
        if (translucentStatus) {
            statusBarTintView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavBarColor(int color) {
        // navBarTintView is null unless navigation translucency survived the constructor's checks.
        if (translucentNavigation) {
            navBarTintView.setBackgroundColor(color);
        }
    }

    public void setNavBarTintEnabled(boolean enable) {
        this.navBarShown = enable;
        if (translucentNavigation) {
            navBarTintView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    private View statusBarTintView;   
    private View navBarTintView;  
    private boolean translucentStatus;
    private boolean statusBarShown;
    private boolean translucentNavigation;
    private boolean navBarShown;
    private final SystemBarConfig config;
    /**
     * Holds qemu.hw.mainkeys, or null below API 19 or when the reflective read fails.
     */
    static String mainKeysProperty;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // SystemProperties is a hidden platform class, so its get method is reached by
                // reflection; any Throwable leaves the value null.
                Class<?> spClz = Class.forName("android.os.SystemProperties");
                Method method = spClz.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                mainKeysProperty = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {                                
                mainKeysProperty = null;
            }
        }
    }

    /**
     * Sizes and places of the system bars for an activity's window.
     */
    public static class SystemBarConfig {
        private final Resources res;
        private final boolean inPortrait;
        private final float smallestWidthDp;

        SystemBarConfig(Activity activity, boolean translucentStatus, boolean translucentNavigation) {
            res = activity.getResources();
            // Orientation and smallest width are captured once, so a config built before a
            // rotation keeps the earlier placement and sizes.
            inPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            smallestWidthDp = res.getConfiguration().smallestScreenWidthDp;
        }

        private int dimen(String name) {
            // Returns 0 when the platform defines no dimension of that name.
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        /** The device's own setting, unless qemu.hw.mainkeys says there are hardware keys (1) or not (0). */
        public boolean hasNavigationBar() {
            if ("1".equals(mainKeysProperty)) {
                return false;
            } else if ("0".equals(mainKeysProperty)) {
                return true;
            }
            // Without an override, the framework boolean config_showNavigationBar decides, and a
            // missing resource counts as no bar.
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            return id > 0 && res.getBoolean(id);
        }

        public int getStatusBarHeight() {
            return dimen("status_bar_height");
        }

        /** Phones put the bar at the side in landscape; tablets keep it at the bottom. */
        public boolean isNavigationAtBottom() {
            // E.g. a 360dp phone in landscape gives false (bar at the side), while a 600dp tablet
            // gives true in either orientation.
            return smallestWidthDp >= 600 || inPortrait;
        }

        public int getNavigationBarHeight() {
            // Portrait and landscape read different framework dimensions; with no navigation bar
            // the height is 0.
            return hasNavigationBar() ? dimen(inPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape") : 0;
        }

        public int getNavigationBarWidth() {
            // 0 when there is no navigation bar, which leaves the status strip without a right
            // margin.
            return hasNavigationBar() ? dimen("navigation_bar_width") : 0;
        }
    }
}
