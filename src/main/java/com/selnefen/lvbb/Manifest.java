package com.selnefen.lvbb;

/**
 * Custom push-service permission name, which embeds the package com.selnefen.lvbb.
 */
public final class Manifest {
    public static final class permission {
        public static final String lvbb="getui.permission.GetuiService.com.fline.lvbb";
    }
}
