/*
 * Tests each job against local stub servers: api serves the shared data file, blank serves only
 * empty IPs for service 197696, closed is a refused port and silent never answers. The listener
 * appends each reported host to failed, so tests check results and reports in order. ApiClient's
 * host lists are global, so each fetch test sets both.
 */
package app.service

import app.netcheck.NetCheckListener
import com.k70369.dkgq.data.model.ServiceInfo
import kotlinx.coroutines.*
import kotlinx.coroutines.test.runTest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.ApiServerStub
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {

    /**
     * JUnit 4 makes a new instance for each test method, so every test starts with an empty list.
     */
    private val failed = mutableListOf<String>()

    private val listener = object : NetCheckListener {
        override fun onError(host: String, message: String) {
            failed += host
        }
    }

    @Test
    fun fetchReturnsThePrimaryIps() = runBlocking {

        ApiClient.primaryHosts = listOf(api.host)
        ApiClient.fallbackHosts = listOf(closed)

        // The empty string between the two IPs comes back unchanged, so a partly blank list counts
        // as an answer.
        assertEquals(primaryIps, ServiceDetailFetcher(listener).fetch())
    }

    @Test
    fun fetchReportsFailingHostsAndAsksTheFallbackWhenIpsAreBlank() = runBlocking {

        ApiClient.primaryHosts = listOf(closed, blank.host)
        ApiClient.fallbackHosts = listOf(api.host)

        assertEquals(fallbackIps, ServiceDetailFetcher(listener).fetch())
        // Only closed is reported: blank.host answers with two empty IPs, which sends the fetch on
        // to the fallback without a report.
        assertEquals(listOf(closed), failed)
    }

    @Test
    fun fetchReturnsAnEmptyListOnceEveryRoundFails() = runBlocking {

        ApiClient.primaryHosts = listOf(closed)
        ApiClient.fallbackHosts = listOf(blank.host)

        assertEquals(listOf<String>(), ServiceDetailFetcher(listener).fetch())
        // Three rounds each report closed and then blank.host, six entries in all, before the
        // empty list comes back.
        assertEquals(List(3) { listOf(closed, blank.host) }.flatten(), failed)
    }

    @Test
    fun detailLoaderAsksService197696AndGivesNullOnErrorOrCancellation() = runBlocking {

        assertEquals(primaryIps, ServiceDetailLoader(api.host, listener).load()?.serviceIp)
        assertNull(ServiceDetailLoader(closed, listener).load())

        var info: ServiceInfo? = ServiceInfo(null)
        // cancel() cancels the launched job itself, so load logs under tag Test and returns null,
        // replacing the non-null starting value of info.
        launch {
            cancel()
            info = ServiceDetailLoader(api.host, listener).load()
        }.join()

        assertNull(info)
        assertEquals(listOf(closed), failed)
        assertTrue(ShadowLog.getLogsForTag("Test").any { it.msg.startsWith("detail cancel") })
    }

    @Test
    fun hkDetailLoaderAsksService989580() = runBlocking {
        assertEquals(fallbackIps, HkServiceDetailLoader(api.host, listener).load()?.serviceIp)
    }

    @Test
    fun merchantInfoComesFromTheFirstAnswerAndLeavesTheCallersJobs() {

        runBlocking {

            // A sibling job in the caller's scope; it is still active afterwards, so load(this)
            // leaves the scope's other jobs running.
            val callersJob = launch { delay(60_000) }
            // The second URL's server never answers, so the result must come from api.
            val urls = listOf("https://${api.host}", "https://localhost:${silent.localPort}")

            assertNotNull(MerchantInfoLoader(urls, "m100", "cn", listener).load(this))
            assertTrue(callersJob.isActive)
            callersJob.cancel()
        }

        // The silent request was cancelled, not left to time out.
        assertEquals(listOf<String>(), failed)
    }

    @Test
    fun merchantInfoIsNullWithTheErrorSentToTheListener() = runBlocking {

        val urls = listOf("https://${api.host}")

        // With region eu the request fails, and the listener gets the base URL exactly as listed
        // in urls.
        assertNull(MerchantInfoLoader(urls, "m100", "eu", listener).load(this))
        assertEquals(urls, failed)
    }

    @Test
    fun getTextReturnsTheBodyTheStatusOrNull() = runBlocking {

        val body = HttpGetTextAsync("https://${api.host}/service/989580").fetch()

        assertEquals("{\"serviceIp\":[\"127.0.0.21\"]}", body)
        // A non-success answer gives its status code as text, and a refused connection gives null.
        assertEquals("404", HttpGetText("https://${api.host}/service/1").fetch())
        assertNull(HttpGetText("https://$closed/").fetch())
    }

    @Test
    @OptIn(ExperimentalCoroutinesApi::class)
    fun missingInfoIsHeldBackFiveSeconds() = runTest {

        val info = ServiceInfo(primaryIps)

        assertNull(ServiceInfoDelay(null).await())
        assertNull(ServiceInfoTimeout(null).await())
        // runTest keeps virtual time: each null is held back 5,000 ms, and present values add
        // none.
        assertEquals(10_000, testScheduler.currentTime)
        assertSame(info, ServiceInfoDelay(info).await())
        assertSame(info, ServiceInfoTimeout(info).await())
        assertEquals(10_000, testScheduler.currentTime)
    }

    companion object {

        private val primaryIps = listOf("127.0.0.11", "", "127.0.0.12")
        private val fallbackIps = listOf("127.0.0.21")

        private val api = ApiServerStub(File("stubs/api-data.json"))
        private val blank = ApiServerStub(File.createTempFile("blank", ".json").apply {
            writeText("""{ "service": { "197696": { "serviceIp": ["", ""] } } }""")
        })

        private val closed = "localhost:${ServerSocket(0).use { it.localPort }}"
        private val silent = ServerSocket(0) // takes connections, never answers
    }
}
