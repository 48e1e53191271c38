// Stands in for the ConvenientBanner library (not served): makes the holder that builds one banner page.
package com.bigkoo.convenientbanner.holder

interface CBViewHolderCreator<in T> {
    fun createHolder(): Holder<T>
}
