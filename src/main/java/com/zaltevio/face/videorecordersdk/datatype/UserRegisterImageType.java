package com.zaltevio.face.videorecordersdk.datatype;

// 证件照, 0
// 证件照翻拍, 1
// 类证件照, 2
// 芯片照 3
// 金融行业带水印的证件照_小 4
// 金融行业带水印的证件照_中 5
// 公安行业带水印的证件照_小 6
// 公安行业带水印的证件照_中 7

public enum UserRegisterImageType {
    /**
     * Ordinals match the codes listed above, so new constants must go at the end.
     */
    证件照,
    证件照翻拍,
    类证件照,
    芯片照,
    金融行业带水印的证件照_小,   // 金融行业
    金融行业带水印的证件照_中,
    公安行业带水印的证件照_小,  // 公安行业
    公安行业带水印的证件照_中
}
