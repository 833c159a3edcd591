/*
 * Holds one log entry that pairs device metadata with a user id, a level, a tag and a message.
 */
package com.solrania.logging

import android.os.Build

data class LoggerVO(
        var deviceInfo: DeviceInfoFormat = DeviceInfoFormat(),
        var userId: String?,
        var level: String,
        var tag: String?,
        var message: String
) {
    /**
     * The name and version fields use fixed defaults, device_version and brand come from
     * android.os.Build when the object is built, and ip stays null unless it is set.
     */
    data class DeviceInfoFormat (
            var application_name: String = "com.solrania.logging",
            var version_name: String = "1.0",
            var version_code: String = 1.toString(),
            var device_version: String = Build.VERSION.RELEASE,
            var ip: String? = null,
            var brand: String = Build.BRAND
    )
}
