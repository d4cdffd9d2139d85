package com.fendevio.sdk.util;

import android.content.Context;

/**
 * Finds a resource id by its type and name in the host app's package, so the SDK never depends on
 * the numbers of a generated R class.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
