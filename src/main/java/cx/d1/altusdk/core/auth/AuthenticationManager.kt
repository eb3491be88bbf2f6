/*
 * Delivers an authentication token through two LiveData streams: one for a token, one for a
 * failure message. getAuthentication reuses the token held in the shared AuthenticationRepository.
 * It asks the remote for a new one only when a refresh is forced or no token is held, sending the
 * configured slug and secret. A fetched token is not stored here; callers persist it through
 * saveToken.
 */
package cx.d1.altusdk.core.auth

import cx.d1.altusdk.core.data.request.AuthenticationRequest
import cx.d1.altusdk.core.data.response.AuthenticationResponse
import cx.d1.altusdk.core.extensions.asLiveData
import cx.d1.altusdk.core.extensions.execute
import cx.d1.altusdk.core.extensions.mutableLiveData
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.network.remote.auth_remote.AuthenticationRemote
import cx.d1.altusdk.core.network.service.Result

class AuthenticationManager(
    private val remote: AuthenticationRemote,
    private val authenticationRepository: AuthenticationRepository,
    private val config: D1AltuSdkConfig,
) {
    private val _tokenObservable by mutableLiveData<AuthenticationResponse>()
    val tokenObservable = _tokenObservable.asLiveData()

    private val _tokenErrorObservable by mutableLiveData<String>()
    val tokenErrorObservable = _tokenErrorObservable.asLiveData()

    suspend fun getAuthentication(forceRefreshToken: Boolean = false) {
        // Example: with a stored token of "abc" and no force flag, no request is made and "abc" is
        // posted again wrapped in a response.
        if (forceRefreshToken || authenticationRepository.token.isNullOrEmpty()) {
            getNewToken()
            return
        }

        authenticationRepository.token?.also { token ->
            _tokenObservable.postValue(AuthenticationResponse(token = token))
        }
    }

    private suspend fun getNewToken() {
        val authenticationRequest =
            AuthenticationRequest(
                clientCode = config.slug,
                clientSecret = config.secret,
            )

        val result = execute {
            remote.getAuthentication(
                url = getUrl(),
                authenticationRequest = authenticationRequest,
            )!!
        }

        // A success with null data posts nothing on either stream.
        when (result) {
            is Result.Success -> result.data?.let { response ->
                _tokenObservable.postValue(response)
            }

            is Result.Error -> {
                _tokenErrorObservable.postValue(checkNotNull(result.exception).message)
            }
        }
    }

    /**
     * Built from the configured environment host on every call.
     */
    private fun getUrl() = "${config.environment.host}/sdk/authenticate"

    fun saveToken(token: String) {
        authenticationRepository.token = token
    }
}
