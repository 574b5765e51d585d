/*
 * Holds one custom permission name as a string constant, grouped under a nested permission class.
 */
package com.melmemex.iphoneringtones;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE =
                "com.melmemex.iphoneringtones.permission.C2D_MESSAGE";
    }
}
