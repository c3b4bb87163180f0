package app.service

import android.util.Log
import app.netcheck.NetCheckListener
import com.k70369.dkgq.data.model.MerchantInfo
import java.util.concurrent.CancellationException

/**
 * Merchant info from one base URL. Cancellation is logged and returns null; errors reach the listener.
 */
suspend fun merchantInfoRequest(
        baseUrl: String,
        merchantId: String,
        region: String,
        listener: NetCheckListener
): MerchantInfo? {

    try {

        val api = ApiClient
                .retrofit(baseUrl)
                .create(ServiceApi::class.java)

        return api.getMerchantInfo(merchantId, region)

    } catch (e: CancellationException) {

        Log.e("Test", "merchant cancel -> ${e.message}")
        return null

    } catch (e: Exception) {

        listener.onError(baseUrl, e.message.toString())
        return null
    }
}
