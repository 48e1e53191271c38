package com.base.library.expansion

import android.widget.TextView

// Kept apart from setBold(Boolean): the property's setter has the same JVM signature.
var TextView.bold: Boolean
    get() = paint.isFakeBoldText
    set(value) = setBold(value)
