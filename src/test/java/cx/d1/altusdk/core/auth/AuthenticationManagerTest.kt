/*
 * Takes one AuthenticationManager through a token lifecycle against ChatServiceStub: a first
 * fetch, a saved token reused without a request, a forced refresh, then three failures. Each
 * authenticate call idles the main looper so that posted token and error values can be read. The
 * three failures are a rejected secret, a non-JSON body and a stopped server. Each one posts an
 * error string while the last good token stays in place.
 */
package cx.d1.altusdk.core.auth

import android.os.Looper
import cx.d1.altusdk.core.data.domain.D1AltuSdkEnvironment
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.network.remote.auth_remote.AuthenticationRemoteImpl
import cx.d1.altusdk.core.network.service.Service
import cx.d1.altusdk.stubs.ChatServiceStub
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationManagerTest {

    @Test
    fun tokensComeFromTheServiceOrTheRepositoryAndErrorsArePosted() {
        val service = ChatServiceStub().start()
        D1AltuSdkConfig.setSlug("acme").setSecret("s3cret").setEnvironment(D1AltuSdkEnvironment.CUSTOM(service.url))
        // Clears any token left in the shared repository, so the first call must reach the
        // service.
        AuthenticationRepository.token = null
        val manager = AuthenticationManager(AuthenticationRemoteImpl(Service()), AuthenticationRepository, D1AltuSdkConfig)
        fun authenticate(force: Boolean = false): String? {
            runBlocking { manager.getAuthentication(force) }
            shadowOf(Looper.getMainLooper()).idle()
            return manager.tokenObservable.value?.token
        }

        val token = authenticate()!!
        assertTrue(token.startsWith("acme-"))
        manager.saveToken(token)
        // A saved token is returned without a second request; only force makes a new one.
        assertEquals(token, authenticate())
        assertEquals(1, service.requestCount)
        assertNotEquals(token, authenticate(force = true))
        assertEquals(2, service.requestCount)
        assertNull(manager.tokenErrorObservable.value)

        // An empty secret makes the service reject the request, and its error body is posted
        // unchanged.
        D1AltuSdkConfig.setSecret("")
        val last = manager.tokenObservable.value
        authenticate(force = true)
        assertEquals(last, manager.tokenObservable.value)
        assertEquals("""{"detail":"invalid client"}""", manager.tokenErrorObservable.value)

        // A server that answers with an HTML page: the page itself becomes the error text.
        val page = MockWebServer().apply { enqueue(MockResponse().setBody("<html>Bad gateway</html>")) }
        D1AltuSdkConfig.setEnvironment(D1AltuSdkEnvironment.CUSTOM("http://127.0.0.1:${page.port}"))
        authenticate(force = true)
        assertEquals("<html>Bad gateway</html>", manager.tokenErrorObservable.value)
        assertEquals(last, manager.tokenObservable.value)

        page.shutdown()
        service.shutdown()
        authenticate(force = true)
        // With the server stopped, the error is the fixed text Connection Error.
        assertEquals("Connection Error", manager.tokenErrorObservable.value)
    }
}
