package com.base.library.permission

/**
 * The outcome of BaseUI.requestPermission.
 */
abstract class PermissionHandler {
    /** Every permission is granted. */
    abstract fun onGranted()

    /** A permission was refused. */
    open fun onDenied() {}

    /**
     * A permission was refused for good ("don't ask again"); return true when handled here,
     * false to have onDenied run.
     */
    open fun onNeverAsk(): Boolean = false
}
