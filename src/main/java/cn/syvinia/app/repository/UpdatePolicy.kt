/*
 * Reports an update only when the remote code is strictly higher.
 */
package cn.syvinia.app.repository

internal object UpdatePolicy {
    fun hasNewVersion(currentVersionCode: Int, remoteVersionCode: Int): Boolean {
        return remoteVersionCode > currentVersionCode
    }
}
