// Stands in for the cloud storage client (OSS): hears how an upload goes, on the main thread.
package com.jjl.app.oss

interface UpLoadListener {
    fun progress(successCount: Int, count: Int)

    fun callback(success: Boolean, urlList: List<OssImage>?, message: String)
}
