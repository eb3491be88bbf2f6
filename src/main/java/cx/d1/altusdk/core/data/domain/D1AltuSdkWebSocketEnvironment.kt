/*
 * Resolves WebSocket hosts in the same way as the API environment mapping, using wss URLs and
 * accepting the same names.
 */
package cx.d1.altusdk.core.data.domain

sealed class D1AltuSdkWebSocketEnvironment(val host: String) {
    object DEV : D1AltuSdkWebSocketEnvironment("wss://socket.sample-staging.example")
    object STG : D1AltuSdkWebSocketEnvironment("wss://socket.sample-staging.example")
    object PROD : D1AltuSdkWebSocketEnvironment("wss://socket.sample-service.example")
    /**
     * CUSTOM is a plain class, so each call makes a new instance that won't equal another by
     * identity. Compare host instead.
     */
    class CUSTOM(host: String): D1AltuSdkWebSocketEnvironment(host)

    companion object {
        fun toD1AltuSdkWebSocketEnvironment(
            value: String, url: String
        ): D1AltuSdkWebSocketEnvironment {
            // "PROD" returns the PROD singleton. "CUSTOM" wraps url without changing or checking
            // its scheme, and an unknown name throws.
            return when(value) {
                "DEV" -> {
                    DEV
                }

                "STG" -> {
                    STG
                }

                "PROD" -> {
                    PROD
                }

               "CUSTOM" -> {
                    CUSTOM(url)
                }

                else -> throw IllegalArgumentException("type not found")
            }
        }
    }
}
