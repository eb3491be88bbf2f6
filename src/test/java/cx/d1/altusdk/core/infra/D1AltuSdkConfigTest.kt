/*
 * Checks that D1AltuSdkConfig's settings can be chained and read back through both its properties
 * and its getters. It also checks that environments are found by their exact upper-case names. The
 * same config object is used throughout, so the first test resets the history type to ALWAYS
 * before it ends, which keeps other tests from seeing ONGOING.
 */
package cx.d1.altusdk.core.infra

import cx.d1.altusdk.core.data.domain.ConversationHistoryType
import cx.d1.altusdk.core.data.domain.D1AltuSdkEnvironment
import cx.d1.altusdk.core.data.domain.D1AltuSdkWebSocketEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class D1AltuSdkConfigTest {

    @Test
    fun chainedSettingsAreReadBack() {
        // CUSTOM takes its host from the second argument, as the host checks below confirm.
        val environment = D1AltuSdkEnvironment.toD1AltuSdkEnvironment("CUSTOM", "http://127.0.0.1:8080")
        val socket = D1AltuSdkWebSocketEnvironment.toD1AltuSdkWebSocketEnvironment("CUSTOM", "ws://127.0.0.1:8080")

        val config = D1AltuSdkConfig.setSlug("acme").setSecret("s3cret")
            .setConversationHistoryType(ConversationHistoryType.ONGOING)
            .setEnvironment(environment).setWebSocketEnvironment(socket)

        assertEquals(listOf("acme", "s3cret"), listOf(config.slug, config.secret))
        assertEquals(ConversationHistoryType.ONGOING, config.conversationHistoryType)
        assertEquals("http://127.0.0.1:8080", config.environment.host)
        assertEquals("ws://127.0.0.1:8080", config.webSocketEnvironment.host)
        assertEquals(listOf("acme", "s3cret"), listOf(config.getSlug(), config.getSecret()))
        // The getter returns the very environment instance that was set.
        assertSame(socket, config.getWebSocketEnvironment())
        // D1AltuSdkConfig is used by name as one shared instance, so the history type is put back
        // for other tests.
        D1AltuSdkConfig.setConversationHistoryType(ConversationHistoryType.ALWAYS)
    }

    @Test
    fun environmentsAreFoundByName() {
        assertEquals(
            listOf(D1AltuSdkEnvironment.DEV, D1AltuSdkEnvironment.STG, D1AltuSdkEnvironment.PROD),
            listOf("DEV", "STG", "PROD").map { D1AltuSdkEnvironment.toD1AltuSdkEnvironment(it, "") },
        )
        assertEquals(
            listOf(D1AltuSdkWebSocketEnvironment.DEV, D1AltuSdkWebSocketEnvironment.STG, D1AltuSdkWebSocketEnvironment.PROD),
            listOf("DEV", "STG", "PROD").map { D1AltuSdkWebSocketEnvironment.toD1AltuSdkWebSocketEnvironment(it, "") },
        )
        // Matching is case-sensitive: lower-case names throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { D1AltuSdkEnvironment.toD1AltuSdkEnvironment("dev", "") }
        assertThrows(IllegalArgumentException::class.java) {
            D1AltuSdkWebSocketEnvironment.toD1AltuSdkWebSocketEnvironment("prod", "")
        }
    }
}
