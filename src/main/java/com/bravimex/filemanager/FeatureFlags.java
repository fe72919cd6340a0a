/*
 * Reports two feature switches by reading boolean resources, so their values follow the resource
 * configuration of the given context.
 */
package com.bravimex.filemanager;

import android.content.Context;

public class FeatureFlags {
    public static boolean hasFavoriteFeature(Context context) {
    	return context.getResources().getBoolean(R.bool.have_favorite);
    }
    
    public static boolean hasSettingMenuFeature(Context context) {
    	return context.getResources().getBoolean(R.bool.have_setting_menu);
    }

}
