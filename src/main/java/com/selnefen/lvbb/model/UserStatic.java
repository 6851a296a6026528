/*
 * Process-wide mutable holder of the current user and device fields as public statics, read and
 * written directly from anywhere.
 */
package com.selnefen.lvbb.model;

public class UserStatic {
    public static String LVBB_ID="";
    public static String DEVICE_ID="";
    public static String CAR_ID="";
    public static String phone="";
    /**
     * lat and lng have no initializer, so they start at 0.0.
     */
    public static double lat;
    public static double lng;
    public static int userType=0;
    public static String username="";
    public static String userid="";
    public static int sex=1;
    public static String address="";
    public static String time="";
    public static int payStatus=0;
    /**
     * Starts at -1, unlike the zero defaults of the other ints.
     */
    public static int lossState=-1;
    public static boolean goLogin=true;
    public static String todayMiles="0";
    public static String todayMinute="0";
    public static String totalMiles="0";
    public static String totalMinute="0";
    public static String totalday="0";
    /**
     * Just reads the public field, which callers may also access directly.
     */
    public static int getUserType() {
        return userType;
    }
    public static void setUserType(int userType) {
        UserStatic.userType = userType;
    }

    //是否需要重新加载图片
    public static boolean isLoadImg=false;

}
