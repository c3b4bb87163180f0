/*
 * Starts one merchantInfoRequest per URL in the caller's scope and returns the result of whichever
 * request finishes first. After that it cancels the requests and logs how long the race took.
 */
package app.service

import android.util.Log
import app.netcheck.NetCheckListener
import com.k70369.dkgq.data.model.MerchantInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.selects.select
import kotlin.time.TimeSource

class MerchantInfoLoader(
        private val urls: List<String>,
        private val merchantId: String,
        private val region: String,
        private val listener: NetCheckListener
) {

    suspend fun load(scope: CoroutineScope): MerchantInfo? {
        val start = TimeSource.Monotonic.markNow()
        val requests = mutableListOf<Deferred<MerchantInfo?>>()

        // 使用最先返回的结果
        val result = select<MerchantInfo?> {
            urls.forEach { url ->
                val d = scope.async {
                    merchantInfoRequest(
                            baseUrl = url,
                            merchantId = merchantId,
                            region = region,
                            listener = listener
                    )
                }
                requests += d
                // Whichever request completes first wins the select, even if its result is null,
                // so a fast failure can beat a slower success.
                d.onAwait { it }
            }
        }

        // The requests are children of the caller's scope, so the losers would keep running
        // without this; cancelling the finished winner has no effect.
        requests.forEach { it.cancel() }//取消其他协程
        val elapsed = start.elapsedNow().inWholeMilliseconds
        Log.d("Test", "getMerchantInfoAsync ($elapsed ms)")
        return result
    }
}
