// Stands in for the location device (Baidu location client): the fix comes from the system property phone.location.
package com.baidu

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.location.BDLocation
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.LatLng

/**
 * `start` reports one fix to [onLocation]: from `phone.location` = `city,longitude,latitude`
 * (e.g. `上海市,121.47,31.23`), or, with the property unset, a failed fix (locType 62).
 * A failed fix is reported through [onLocation] like any other; the stand-in device always starts,
 * so the `onFail` given to [start] is never called. A good fix is kept in JiaJiaLeApplication.latLng.
 */
class BDLocationManager(context: Context, scanSpanMs: Int, private val onLocation: (BDLocation) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val report = Runnable {
        val fix = readFix()
        if (fix.locType != 62) JiaJiaLeApplication.latLng = LatLng(fix.latitude, fix.longitude)
        onLocation(fix)
    }

    fun start(onFail: () -> Unit) {
        handler.removeCallbacks(report)
        handler.post(report)
    }

    fun stop() {
        handler.removeCallbacks(report)
    }

    private fun readFix(): BDLocation {
        val parts = System.getProperty("phone.location")?.split(",")?.map { it.trim() }
        val longitude = parts?.getOrNull(1)?.toDoubleOrNull()
        val latitude = parts?.getOrNull(2)?.toDoubleOrNull()
        if (parts == null || longitude == null || latitude == null) {
            return BDLocation(62, null, 0.0, 0.0)
        }
        return BDLocation(161, parts[0], longitude, latitude)
    }
}
