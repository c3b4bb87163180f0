/*
 * Fetches service info for a fixed id from one given host through a Retrofit service built by
 * ApiClient. A cancelled call is logged and gives null; any other failure is reported to the
 * listener with the host and also gives null.
 */
package app.service

import android.util.Log
import app.netcheck.NetCheckListener
import com.k70369.dkgq.data.model.ServiceInfo
import java.util.concurrent.CancellationException

class ServiceDetailLoader(
        private val host: String,
        private val listener: NetCheckListener
) {

    suspend fun load(): ServiceInfo? {

        try {

            val api = ApiClient
                    .retrofit("https://$host")
                    .create(ServiceApi::class.java)

            return api.getServiceInfo("197696")

        } catch (e: CancellationException) {

            Log.e("Test", "detail cancel -> ${e.message}")
            return null

        } catch (e: Exception) {

            // A null exception message reaches the listener as the text "null".
            listener.onError(host, e.message.toString())
            return null
        }
    }
}
