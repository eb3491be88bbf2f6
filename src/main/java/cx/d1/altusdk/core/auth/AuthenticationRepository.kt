/*
 * Process-wide singleton holding the last saved token, null until set.
 */
package cx.d1.altusdk.core.auth

object AuthenticationRepository {
    var token: String? = null
}
