/*
 * Static constants and helpers shared across the app: preference key names, input-type labels,
 * dp-to-pixel conversion, status-bar height, mapping a touch point to a grid row or column,
 * splitting an input index into board and channel, hiding the keyboard and decimal rounding.
 * LOGIN_PREF, CONNECT_IP and CONNECT_PORT name the preference file and keys that the TCP clients
 * read the server address from.
 */
package com.lordetec.splicing.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;

public class Config {
    public static String TAG = "Config";
    /**
     * Guards the debug Log calls in Config, LogcatHelper and TCPClientThread; false silences them.
     */
    public static Boolean mLog_STA = false;
    public static String LOGIN_PREF = "login_pref";

    public static String LOGIN_USER_NAME = "userName";
    public static String LOGIN_PWD = "login_pwd";
    public static String SCENE_INDEX = "scene_index";
    public static String SCENE_TIME = "scene_time";
    public static String REB_PWD = "rmb_pwd";

    public static String CONNECT_IP = "connect_ip";
    public static String CONNECT_PORT = "connect_port";
    public static String CONNECT_MASK = "connect_mask";
    public static String CONNECT_GATEWAY = "connect_gateway";
    public static String SEARCH_IP = "search_ip";
    public static String CHANNEL_TYPE = "channel_type";

    /**
     * Indexed by input type code, with 0 meaning no valid input; a code outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] mInputType = {
            "INVALID_NONE", "HDMI", "DVI", "VGA", "SDI", "HDBT", "IP"
    };
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds non-negative values to the nearest pixel: 15 dp at density 1.5
        // gives 22.5 + 0.5, truncated to 23.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // Looks up the platform's internal status_bar_height resource by reflection; any
            // failure is printed and leaves the result at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = (Integer) clazz.getField("status_bar_height").get(object);
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mLog_STA) Log.e(TAG, "getStatusBarHeight: = " + statusHeight );

        return statusHeight;
    }

    //根据输入通道索引，得到输入通道索引对应的上输入板索引和板内输入通道索引
    public static String FormattingInputNum(int num) {
        // Four channels per board, and num / 4 to two places picks the board. num 5 gives 1.25, so
        // board 2, channel 5 - 4 = 1, "2-1"; num 4 gives 1.00, so "1-4". Only 1 to 12 map;
        // anything else returns an empty string.
        int Board = 4;
        BigDecimal d1 = new BigDecimal(Double.toString(num));
        BigDecimal d2 = new BigDecimal(Double.toString(Board));
        double data = d1.divide(d2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (data > 0 && data <= 1) {
            return 1 + "-" + num;
        } else if (data > 1 && data <= 2) {
            return 2 + "-" + (num - 4);
        } else if (data > 2 && data <= 3) {
            return 3 + "-" + (num - 8);
        }
        return "";
    }

    /**
     * 计算行数
     *
     * @param height 窗口高度
     * @param row    上屏行数
     */
    public static int ReturnRow(int height, int row, float y, int SubWH) {
        // Band height is (height / row) * SubWH with integer division first, and row 0 throws
        // ArithmeticException. Height 1080, row 3, SubWH 1 gives 360-pixel bands, so y 500 is row
        // 2; y at or past the last band returns 0.
        int SizeHeight = (height / row) * SubWH;//上屏矩形窗口的具体Y轴坐标
        for (int i = 1; i < row + 1; i++) {
            if (y < SizeHeight * i) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 计算列数
     *
     * @param width 窗口宽度
     * @param col   上屏列数
     */
    public static int ReturnCol(int width, int col, float x, int SubWH) {
        // Same banding along x: width 1920, col 4, SubWH 1 gives 480-pixel bands, so x 1000 is
        // column 3.
        int SizeWidth = (width / col) * SubWH;//上屏矩形窗口的具体X轴坐标
        for (int i = 1; i < col + 1; i++) {
            if (x < SizeWidth * i) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 关闭软键盘
     */
    public static void CloseInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            try {
                // With no focused view getCurrentFocus returns null, and the exception that
                // follows is swallowed, leaving the keyboard as it is.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法键盘
            } catch (Exception e) {
                e.toString();
            }

        }
    }

    /**
     * 按指定位数保留小数（四舍五入）
     */
    public static double round(Double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = null;
        if (v == null) {
            b = new BigDecimal("0.0");
        } else {
            b = new BigDecimal(Double.toString(v));
        }
        BigDecimal one = new BigDecimal("1");
        // round(2.345, 2) gives 2.35. Double.toString keeps the decimal text rather than the
        // binary approximation. A null value rounds as zero.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
