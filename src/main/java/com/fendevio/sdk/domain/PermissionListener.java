/*
 * onGranted takes no data; onDenied receives the list of denied permissions.
 */
package com.fendevio.sdk.domain;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
