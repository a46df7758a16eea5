/*
 * Holds six int codes, 1 through 6, one per database image kind, with no behavior of its own.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class DatabaseImageType {
    public static final int 证件照 = 1;
    public static final int 证件照翻拍 = 2;
    public static final int 类证件照 = 3;
    public static final int 芯片照 = 4;
    public static final int 带水印的证件照_小 = 5;
    public static final int 带水印的证件照_大 = 6;
}
