// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): the kinds of code a scanner looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /**
     * Only ALL here; the library defines more kinds.
     */
    ALL
}
