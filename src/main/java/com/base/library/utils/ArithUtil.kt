package com.base.library.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Exact decimal arithmetic on amounts given as text.
 */
object ArithUtil {
    /**
     * [v1] + [v2], rounded half up to [scale] decimals; an empty or unreadable amount counts as 0.
     */
    @JvmStatic
    fun add(v1: String, v2: String, scale: Int): String =
        decimal(v1).add(decimal(v2)).setScale(scale, RoundingMode.HALF_UP).toPlainString()

    private fun decimal(value: String): BigDecimal = value.trim().toBigDecimalOrNull() ?: BigDecimal.ZERO
}
