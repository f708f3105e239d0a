package com.melredor.sdk.utils;

import android.content.Context;

public class ResourceHelper {
    /**
     * Looks a resource up by its R name, such as "R.layout.activity_net"; 0 when there is none.
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
