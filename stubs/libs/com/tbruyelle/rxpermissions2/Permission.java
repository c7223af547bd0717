// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): one permission's state after a request.
package com.tbruyelle.rxpermissions2;

/**
 * Unlike the library's Permission, no name field is kept.
 */
public class Permission {
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
