/*
 * Holds the C2D_MESSAGE permission name string as a constant.
 */
package com.pelvero.saravade.relax;

public final class Manifest{
    public static final class  permission{
        public static final java.lang.String  C2D_MESSAGE ="com.pelvero.saravade.relax.permission.C2D_MESSAGE";
    }
}
