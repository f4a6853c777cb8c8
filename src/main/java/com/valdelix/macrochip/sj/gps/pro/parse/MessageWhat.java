/*
 * Integer message codes for TF states, TF format results and a photo-mode animation; the values
 * 60004 to 60013 do not collide with the parse classes' codes.
 */
package com.valdelix.macrochip.sj.gps.pro.parse;

public class MessageWhat {
    public static final int NOTIFY_TF_STATE_FORMAT = 60004;
    public static final int NOTIFY_TF_STATE_NO = 60005;
    public static final int NOTIFY_TF_STATE_NORMAL = 60006;
    public static final int NOTIFY_TF_STATE_DISMISS = 60007;
    public static final int NOTIFY_TF_LOADING_DISMISS = 60008;
    public static final int NOTIFY_TF_FORMAT_SUCCESS = 60009;
    public static final int NOTIFY_TF_FORMAT_FAIL = 60010;
    //照片模式
    public static final int NOTIFY_PHOTO_ANIM = 60013;
}
