// Stands in for the map navigation helper: lists the map apps installed on the device and opens one of them.
package com.baidu

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Reports the titles of those of the three map apps whose packages the package manager knows. Each
 * start method splits "longitude,latitude" at the comma, URI-encodes the name (null as empty) and
 * sends an ACTION_VIEW intent bound to that app's package, so an app that is not installed gives
 * ActivityNotFoundException.
 */
object MapFactory {
    enum class MapApk(val title: String, val packageName: String) {
        BaiDu("百度地图", "com.baidu.BaiduMap"),
        GaoDe("高德地图", "com.autonavi.minimap"),
        Tencent("腾讯地图", "com.tencent.map")
    }

    /**
     * The titles of the map apps the device has installed.
     */
    fun getMapApks(context: Context): List<String> =
        MapApk.values().filter { isInstalled(context, it.packageName) }.map { it.title }

    /**
     * [lngLat]: the destination as "longitude,latitude".
     */
    fun startBaiDuGps(context: Context, name: String?, lngLat: String) {
        val (lng, lat) = split(lngLat)
        open(context, MapApk.BaiDu, "baidumap://map/direction?destination=latlng:$lat,$lng|name:${encode(name)}&coord_type=gcj02&mode=driving")
    }

    fun startGaoDeGps(context: Context, name: String?, lngLat: String) {
        val (lng, lat) = split(lngLat)
        open(context, MapApk.GaoDe, "amapuri://route/plan/?dlat=$lat&dlon=$lng&dname=${encode(name)}&dev=0&t=0")
    }

    fun startTencentGps(context: Context, name: String?, lngLat: String) {
        val (lng, lat) = split(lngLat)
        open(context, MapApk.Tencent, "qqmap://map/routeplan?type=drive&to=${encode(name)}&tocoord=$lat,$lng")
    }

    private fun isInstalled(context: Context, packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    private fun split(lngLat: String): Pair<String, String> {
        val parts = lngLat.split(",")
        return Pair(parts[0], parts.getOrElse(1) { "" })
    }

    private fun encode(text: String?): String = Uri.encode(text ?: "")

    private fun open(context: Context, apk: MapApk, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage(apk.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
