// Stand-in for BGAQRCode ZBar (cn.bingoogolapple.qrcode.zbar): the ZBar scanner view; with no
// camera here it decodes nothing.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores both arguments; the library applies them.
     */
    public void setType(BarcodeType barcodeType, List<?> formatList) {
    }
}
