/*
 * Runs an HTTP GET on a background thread and passes the response body to a callback when it
 * finishes. doInBackground connects to the first argument's URL, sets any non-null header pairs,
 * and reads the body into a string. Any exception is stored in a field, and onPostExecute then
 * passes null to the callback instead of the body.
 */
package org.sylelin.ui.web

import android.os.AsyncTask
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.sylelin.messenger.Utilities

class HttpGetTask(
    private val callback: Utilities.Callback<String?>?
) : AsyncTask<String?, Void?, String?>() {

    private val headers = HashMap<String?, String?>()

    private var exception: Exception? = null


    protected override fun doInBackground(vararg strings: String?): String? {
        val urlString = strings.getOrNull(0)

        // With no URL argument the task returns null without recording an exception, so the
        // callback still receives null.
        if (urlString == null) return null

        try {
            val url = URL(urlString)
            val urlConnection = url.openConnection() as HttpURLConnection

            installRequestHeaders(urlConnection)

            urlConnection.requestMethod = "GET"
            urlConnection.doInput = true

            val responseCode = urlConnection.responseCode
            // A status outside 200..299 reads the error stream, so the callback can receive an
            // error body as if it were a normal response; if the chosen stream is null the result
            // is null.
            val inputStream = if (responseCode in 200..299) {
                urlConnection.inputStream
            } else {
                urlConnection.errorStream
            } ?: return null

            val reader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                stringBuilder.append(line)
            }
            reader.close()

            return stringBuilder.toString()
        } catch (ex: Exception) {
            exception = ex
            return null
        }
    }

    private fun installRequestHeaders(urlConnection: HttpURLConnection) {
        for (key in headers.keys) {
            val value = headers[key]

            if (key == null || value == null) continue

            urlConnection.setRequestProperty(key, value)
        }
    }

    override fun onPostExecute(response: String?) {
        if (exception == null) {
            callback?.run(response)
        } else {
            callback?.run(null)
        }
    }
}
