/*
 * Stand-in for com.anthonycr.grant.PermissionsManager, a library that no reachable registry serves.
 * A small working replacement written from its callers: it asks the framework for the permissions that
 * the manifest requests and the app does not hold yet, and hands the outcome to the waiting actions.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager INSTANCE = new PermissionsManager();
    private final List<PermissionsResultAction> pending = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always known; nothing to ask for otherwise.
        }
        if (missing.isEmpty()) {
            action.onGranted();
        } else {
            pending.add(action);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Called from the activity's onRequestPermissionsResult: each refused permission reaches onDenied,
     * and an action whose permissions were all granted gets onGranted.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        for (PermissionsResultAction action : pending) {
            boolean granted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    action.onDenied(permissions[i]);
                    granted = false;
                }
            }
            if (granted) {
                action.onGranted();
            }
        }
        pending.clear();
    }
}
