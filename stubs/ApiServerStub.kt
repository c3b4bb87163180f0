// Stand-in of the app's HTTPS API servers: mockwebserver on localhost answers from a JSON data
// file, /service/{id} with "service"/id and /merchant/{id}?region=r with "merchant"/id/r, and 404
// for what the file doesn't hold.
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.security.KeyStore

class ApiServerStub(dataFile: File) {

    private val data = JsonParser.parseString(dataFile.readText())
    private val server = MockWebServer()

    init {

        val certificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        server.useHttps(certificates.sslSocketFactory(), false)

        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {

                val url = request.requestUrl
                var node: JsonElement? = data

                for (key in url.pathSegments() + listOfNotNull(url.queryParameter("region"))) {
                    node = (node as? JsonObject)?.get(key)
                }

                return if (node == null) MockResponse().setResponseCode(404)
                else MockResponse().setBody(node.toString())
            }
        })

        server.start()
    }

    val host = "localhost:${server.port}"

    companion object {

        private val certificate = HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost")
                .build()

        init {

            // Trusted as a device trusts an installed certificate, before the first request.
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("stub", certificate.certificate())

            val file = File.createTempFile("stub", ".p12")
            file.outputStream().use { store.store(it, "stub".toCharArray()) }

            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "stub")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }
}
