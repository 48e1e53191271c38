// Stands in for the cloud storage client (OSS): one file to upload; after the upload it reads as its URL.
package com.jjl.app.oss

class OssImage(val key: String, val path: String) {
    /**
     * The address the server gave the uploaded file.
     */
    var url: String? = null

    override fun toString(): String = url ?: path
}
