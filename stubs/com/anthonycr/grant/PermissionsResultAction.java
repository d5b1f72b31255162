/*
 * Stand-in for com.anthonycr.grant.PermissionsResultAction, a library that no reachable registry serves.
 * Written from its callers: the outcome of a permission request handed to the app.
 */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
