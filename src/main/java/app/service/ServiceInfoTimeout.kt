/*
 * Returns the given info at once, or returns null after waiting 5 seconds when no info was given.
 */
package app.service

import com.k70369.dkgq.data.model.ServiceInfo
import kotlinx.coroutines.delay

class ServiceInfoTimeout(private val info: ServiceInfo?) {

    suspend fun await(): ServiceInfo? {
        if (info == null) delay(5000)
        return info
    }
}
