package com.base.library.bean

/**
 * A label ([key]) with the value it stands for and anything else the caller attaches.
 */
class KeyValue(var key: String, var value: String?, var extras: Any? = null)
