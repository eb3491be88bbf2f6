/*
 * Turns a name string into an API environment that carries its HTTPS base host. Three fixed
 * singletons cover the built-in tiers, and CUSTOM is built from a URL the caller supplies.
 */
package cx.d1.altusdk.core.data.domain

sealed class D1AltuSdkEnvironment(val host: String) {
    object DEV : D1AltuSdkEnvironment("https://api.sample-staging.example")
    object STG : D1AltuSdkEnvironment("https://api.sample-staging.example")
    object PROD : D1AltuSdkEnvironment("https://api.sample-service.example")
    class CUSTOM(host: String): D1AltuSdkEnvironment(host)

    companion object {
        fun toD1AltuSdkEnvironment(
            value: String,
            url: String
        ): D1AltuSdkEnvironment {
            // Matching is exact and case-sensitive. The url argument is read only for "CUSTOM",
            // and any other name, lowercase ones included, throws IllegalArgumentException.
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
