package com.base.library.expansion

import android.graphics.Paint
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

fun TextView.setBold(bold: Boolean) {
    paint.isFakeBoldText = bold
    invalidate()
}

/**
 * True when the text is empty or only blanks.
 */
fun TextView.isEmpty(): Boolean = text.toString().trim().isEmpty()

/**
 * Shows [text] with every occurrence of [match] in the colour [colorRes].
 */
fun TextView.setMatchingText(text: String, match: String, @ColorRes colorRes: Int) {
    val spannable = SpannableString(text)
    if (match.isNotEmpty()) {
        val color = ContextCompat.getColor(context, colorRes)
        var start = text.indexOf(match)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + match.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(match, start + match.length)
        }
    }
    setText(spannable)
}

/**
 * Draws a line through the text (an original price).
 */
fun TextView.strikeLine() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
}
