/*
 * Looks up service IPs by trying each primary host in random order, then each fallback host, and
 * repeats this for up to three rounds with a 500 ms pause between them. The first response with a
 * usable serviceIp list is returned at once. Each failure is reported to the listener, and the
 * time spent on each host is logged.
 */
package app.service

import android.util.Log
import com.k70369.dkgq.data.model.ServiceInfo
import app.netcheck.NetCheckListener
import kotlinx.coroutines.delay
import kotlin.time.TimeSource

class ServiceDetailFetcher(
        private val listener: NetCheckListener
) {

    suspend fun fetch(): List<String>? {

        repeat(3) {

            // The list is shuffled again each round, so retries try the hosts in a different
            // order.
            val primary = ApiClient.primaryHosts.shuffled()

            for (host in primary) {

                val start = TimeSource.Monotonic.markNow()

                val detail = try {

                    val api = ApiClient
                            .retrofit("https://$host")
                            .create(ServiceApi::class.java)

                    api.getServiceInfo("197696")

                } catch (e: Exception) {
                    listener.onError(host, e.message.toString())
                    null
                }

                val elapsed = start.elapsedNow().inWholeMilliseconds
                Log.d("Test", "getServiceDetail ($elapsed ms) -> $host")

                val ips = validIps(detail)
                if (ips != null) return ips
            }

            val fallback = ApiClient.fallbackHosts.shuffled()

            for (host in fallback) {

                val start = TimeSource.Monotonic.markNow()

                val detail = try {

                    val api = ApiClient
                            .retrofit("https://$host")
                            .create(ServiceApi::class.java)

                    // Fallback hosts are asked for a different id than primary hosts.
                    api.getServiceInfo("989580")

                } catch (e: Exception) {
                    listener.onError(host, e.message.toString())
                    null
                }

                val elapsed = start.elapsedNow().inWholeMilliseconds
                Log.d("Test", "HK getServiceDetail ($elapsed ms) -> $host")

                val ips = validIps(detail)
                if (ips != null) return ips
            }

            delay(500)
        }

        // When every host fails in all three rounds, the caller gets an empty list rather than
        // null.
        return emptyList()
    }

    private fun validIps(detail: ServiceInfo?): List<String>? {

        val ips = detail?.serviceIp ?: return null

        return if (ips.any { it.isNotEmpty() }) ips else null
    }
}
