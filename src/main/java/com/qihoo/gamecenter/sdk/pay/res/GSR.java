/*
 * One static int id per bank code; the fields are not final, so they can be reassigned, and the
 * private constructor blocks any instance.
 */
package com.qihoo.gamecenter.sdk.pay.res;

/**
 * 支付资源包 res3.dat 中各银行图标的资源 id, 字段名为 bank_icon_ 加小写银行码
 */
public final class GSR {
    public static int bank_icon_icbc = 0x40000010;
    public static int bank_icon_ccb = 0x40000011;
    public static int bank_icon_abc = 0x40000012;
    public static int bank_icon_boc = 0x40000013;
    public static int bank_icon_cmb = 0x40000014;

    private GSR() {
    }
}
