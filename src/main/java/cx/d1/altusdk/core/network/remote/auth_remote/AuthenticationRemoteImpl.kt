/*
 * Sends an authentication request as a JSON POST through the OkHttp client held by the given
 * Service and turns the HTTP reply into a Response wrapper. The request is serialized by the
 * injected serializer, while the reply is parsed with a Gson instance built on each call. A parsed
 * body gives a success response; anything else gives an error response with the status code and
 * the raw body text.
 */
package cx.d1.altusdk.core.network.remote.auth_remote

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import cx.d1.altusdk.core.data.request.AuthenticationRequest
import cx.d1.altusdk.core.data.response.AuthenticationResponse
import cx.d1.altusdk.core.network.serializer.DataSerializerImpl
import cx.d1.altusdk.core.network.service.JSON
import cx.d1.altusdk.core.network.service.Response
import cx.d1.altusdk.core.network.service.Service

import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody

class AuthenticationRemoteImpl (
    private val service: Service,
    private val dataSerializer: DataSerializerImpl = DataSerializerImpl
) : AuthenticationRemote {

    override suspend fun getAuthentication(
        url: String,
        authenticationRequest: AuthenticationRequest,
    ): Response<AuthenticationResponse>? {
        val json = dataSerializer.toJson(authenticationRequest)
        val body: RequestBody = json.toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        // execute() runs the call synchronously on the current thread, and any IOException it
        // throws propagates out of this method uncaught.
        val response: okhttp3.Response = service.client.newCall(request).execute()
        val gson = GsonBuilder().setPrettyPrinting().create()

        return response.use {
            // The body stream can be read only once, so the text is kept in data and reused both
            // for parsing and for the error body.
            val data = response.body?.string()
            // An error status, a missing body or an unparsable payload falls back to an error
            // response that carries the kept string as its body
            data?.takeIf { response.isSuccessful }?.let {
                try {
                    // Gson returns null for an empty body, so a 200 reply with body "" skips
                    // success and yields Response.error(200, "").
                    gson.fromJson(it, AuthenticationResponse::class.java)
                } catch (e: JsonParseException) {
                    null
                }?.let { parsed -> Response.success(parsed) }
            } ?: Response.error(response.code, data.orEmpty().toResponseBody(response.body?.contentType()))
        }
    }
}
