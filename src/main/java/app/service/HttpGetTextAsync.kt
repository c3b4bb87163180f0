/*
 * Runs the blocking GET of HttpGetText on the IO dispatcher, so the caller's thread is not
 * blocked.
 */
package app.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HttpGetTextAsync(private val url: String) {

    suspend fun fetch(): String? {
        return withContext(Dispatchers.IO) {
            HttpGetText(url).fetch()
        }
    }
}
