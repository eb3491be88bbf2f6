/*
 * Contract for POSTing an authentication request to a caller-given URL, returning a nullable
 * Response wrapper around the parsed reply.
 */
package cx.d1.altusdk.core.network.remote.auth_remote

import cx.d1.altusdk.core.data.request.AuthenticationRequest
import cx.d1.altusdk.core.data.response.AuthenticationResponse
import cx.d1.altusdk.core.network.service.Response

interface AuthenticationRemote {
    suspend fun getAuthentication(url: String, authenticationRequest: AuthenticationRequest): Response<AuthenticationResponse>?
}
