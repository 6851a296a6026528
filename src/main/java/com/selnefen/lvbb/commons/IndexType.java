/*
 * Integer codes for index and image types; ImgLoader passes index_my as its default img_type.
 */
package com.selnefen.lvbb.commons;

public class IndexType {
    public static final int index_lvbb = 1;
    public static final int index_my = 2;
    public static final int index_polic = 3;

    public static final int index_main = 0;
    public static final int index_7 = 7;
    public static final int index_8 = 8;
}
