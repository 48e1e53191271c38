// Stands in for the Baidu location SDK (not served): one location fix.
package com.baidu.location

/**
 * [locType] 161 is a fix; 62 means no fix could be made (location off or no signal).
 */
class BDLocation(val locType: Int, val city: String?, val longitude: Double, val latitude: Double)
