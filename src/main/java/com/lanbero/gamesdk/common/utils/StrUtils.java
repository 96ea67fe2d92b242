/*
 * Maps the SDK's numeric error codes to user-facing messages, with one generic message for every
 * code not listed.
 */
package com.lanbero.gamesdk.common.utils;

/**
 * The messages of the SDK's error codes.
 */
public class StrUtils {
    public static String getString(int code) {
        switch (code) {
            case 10048:
                return "用户信息缺失,请重新登录";
            case 10049:
                return "实名认证失败";
            case 10050:
                return "网络异常,实名认证失败";
            case 10140:
                return "广告加载失败";
            case 10142:
                return "广告尚未加载完成";
            // Any other code, zero and negative ones included, gets this generic message.
            default:
                return "未知错误";
        }
    }
}
