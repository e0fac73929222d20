/*
 * Looks up a resource id by name, type and package through Resources.getIdentifier, which returns
 * 0 when nothing matches.
 */
package com.dramenix.dragonmap.util.base;

import android.content.res.Resources;

public class ResourceUtils {

    public static int getIdentifier(Resources resources, String defType, String defPackage, String name) {
        return resources.getIdentifier(name, defType, defPackage);
    }
}
