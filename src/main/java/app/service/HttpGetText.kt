/*
 * Performs one blocking GET on the given URL. It returns the body on HTTP 200, the status code as
 * text for any other status, or null if an exception is thrown.
 */
package app.service

import java.net.HttpURLConnection
import java.net.URL

class HttpGetText(private val url: String) {

    suspend fun fetch(): String? {

        val connection = URL(url).openConnection() as HttpURLConnection

        return try {

            connection.requestMethod = "GET"
            connection.connect()

            val code = connection.responseCode

            if (code == HttpURLConnection.HTTP_OK) {

                connection.inputStream.bufferedReader().readText()

            } else {

                code.toString()

            }

        } catch (e: Exception) {

            null

        } finally {

            // Runs on every path, after the result has been worked out.
            connection.disconnect()

        }
    }
}
