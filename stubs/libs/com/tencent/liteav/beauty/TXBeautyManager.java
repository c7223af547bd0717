// Stand-in for Tencent LiteAV beauty filter (com.tencent.liteav.beauty): no video is rendered here,
// so the settings do nothing.
package com.tencent.liteav.beauty;

public class TXBeautyManager {

    public void setBeautyStyle(int beautyStyle) {
    }

    public void setBeautyLevel(float beautyLevel) {
    }

    public void setWhitenessLevel(float whitenessLevel) {
    }
}
