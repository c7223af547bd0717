// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): the scan frame over the camera; here it only
// holds the barcode tip text that the layout sets on the scanner view (qrcv_barCodeTipText).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

/**
 * Draws no frame, unlike the library's view.
 */
public class ScanBoxView extends View {
    String tipText;

    public ScanBoxView(Context context) {
        super(context);
    }

    public String getTipText() {
        return tipText;
    }
}
