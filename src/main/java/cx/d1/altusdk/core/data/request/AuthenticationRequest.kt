/*
 * Pairs a client code with its secret for an authentication request.
 */
package cx.d1.altusdk.core.data.request

data class AuthenticationRequest(
    val clientCode: String,
    val clientSecret: String,
)
