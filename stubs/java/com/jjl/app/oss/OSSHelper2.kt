// Stands in for the cloud storage client (OSS): uploads each file to the server's /api/Common/UploadFile instead.
package com.jjl.app.oss

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.base.library.bean.BaseBean
import com.base.library.getError
import com.base.library.utils.JsonUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class OSSHelper2(private val context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var cancelled = false

    @Volatile
    private var connection: HttpURLConnection? = null

    /**
     * Uploads the files one after another on a background thread. Reports the count done after each
     * file, then the files with their URLs, or the first failure. Nothing is reported after [cancel].
     */
    fun upLoadList(list: ArrayList<OssImage>, listener: UpLoadListener) {
        cancelled = false
        val count = list.size
        post { listener.progress(0, count) }
        Thread {
            for ((index, image) in list.withIndex()) {
                val message = try {
                    upload(image)
                } catch (e: Exception) {
                    e.toString()
                }
                if (message != null) {
                    post { listener.callback(false, null, message) }
                    return@Thread
                }
                post { listener.progress(index + 1, count) }
            }
            post { listener.callback(true, list, "") }
        }.start()
    }

    fun cancel() {
        cancelled = true
        connection?.disconnect()
    }

    private fun post(action: () -> Unit) {
        mainHandler.post {
            if (!cancelled) action()
        }
    }

    /**
     * Sends one file as a multipart form. Returns null when the server took it (and sets its URL),
     * otherwise the reason.
     */
    private fun upload(image: OssImage): String? {
        val file = File(image.path)
        val server = System.getProperty("mall.server") ?: "https://shop-api.example:8461"
        val boundary = "----upload" + System.currentTimeMillis()
        val conn = URL("$server/api/Common/UploadFile").openConnection() as HttpURLConnection
        connection = conn
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            conn.outputStream.use { out ->
                out.write(
                    ("--$boundary\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n${image.key}\r\n" +
                            "--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"\r\n" +
                            "Content-Type: application/octet-stream\r\n\r\n").toByteArray()
                )
                file.inputStream().use { it.copyTo(out) }
                out.write("\r\n--$boundary--\r\n".toByteArray())
            }
            val ok = conn.responseCode == HttpURLConnection.HTTP_OK
            val body = (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() } ?: ""
            val bean = JsonUtil.getBean(body, UploadBean::class.java)
            if (ok && bean != null && bean.httpCheck() && !bean.data.isNullOrEmpty()) {
                image.url = bean.data
                return null
            }
            return getError(context, body, bean)
        } finally {
            conn.disconnect()
            connection = null
        }
    }

    /**
     * The server's answer: `data` is the address of the stored file.
     */
    class UploadBean : BaseBean() {
        val data: String? = null
    }
}
