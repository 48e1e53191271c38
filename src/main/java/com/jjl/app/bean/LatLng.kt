package com.jjl.app.bean

/**
 * A location fix: latitude and longitude in degrees.
 */
class LatLng(val latitude: Double, val longitude: Double)
