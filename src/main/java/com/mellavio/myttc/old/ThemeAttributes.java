/*
 * Holds a fixed public array of raw attribute resource ids and nothing else.
 */
package com.mellavio.myttc.old;

public final class ThemeAttributes {

    // Raw attribute resource ids
    public static final int[] attrIds = {
            16842901,
            16842904,
            16842923,
            16843293,
            2130968866,
            2130969331,
            2130969515 };

}
