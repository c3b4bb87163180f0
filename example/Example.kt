/*
 * Runs each job once against two ApiServerStub servers that share one data file, printing each
 * result and, through the listener, each failing host; the primary host is a refused local port,
 * so the IP fetch must reach the fallback stub.
 */
package app.service

import app.netcheck.NetCheckListener
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ApiServerStub
import java.io.File
import java.net.ServerSocket

/** The README example: each job once, against the stand-in in stubs/, printing what it returns. */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() = runBlocking {

        val data = File("stubs/api-data.json")
        val api = ApiServerStub(data)
        val mirror = ApiServerStub(data)

        // ServerSocket(0) picks a free port and use closes it again, so connections there are
        // refused.
        ApiClient.primaryHosts = listOf("localhost:${ServerSocket(0).use { it.localPort }}")
        ApiClient.fallbackHosts = listOf(api.host)

        val listener = object : NetCheckListener {
            override fun onError(host: String, message: String) {
                println("failed: $host: $message")
            }
        }

        println("IPs: ${ServiceDetailFetcher(listener).fetch()}")

        val detail = ServiceDetailLoader(api.host, listener).load()
        println("detail: $detail")
        println("HK detail: ${HkServiceDetailLoader(api.host, listener).load()}")

        val urls = listOf("https://${api.host}", "https://${mirror.host}")
        println("merchant: ${MerchantInfoLoader(urls, "m100", "cn", listener).load(this)}")
        println("text: ${HttpGetTextAsync("https://${api.host}/merchant/m100?region=hk").fetch()}")
        // As the test shows, this holds back five seconds only when detail is null.
        println("held back: ${ServiceInfoDelay(detail).await()}")
    }
}
