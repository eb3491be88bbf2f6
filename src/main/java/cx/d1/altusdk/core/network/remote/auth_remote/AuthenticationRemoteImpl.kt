package cx.d1.altusdk.core.network.remote.auth_remote

import com.google.gson.GsonBuilder

import cx.d1.altusdk.core.data.request.AuthenticationRequest
import cx.d1.altusdk.core.data.response.AuthenticationResponse
import cx.d1.altusdk.core.network.serializer.DataSerializerImpl
import cx.d1.altusdk.core.network.service.JSON
import cx.d1.altusdk.core.network.service.Response
import cx.d1.altusdk.core.network.service.Service

import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class AuthenticationRemoteImpl (
    private val service: Service,
    private val dataSerializer: DataSerializerImpl = DataSerializerImpl
) : AuthenticationRemote {

    override suspend fun getAuthentication(
        url: String,
        authenticationRequest: AuthenticationRequest,
    ): Response<AuthenticationResponse>? {
        // The request is serialized to JSON and sent as the POST body.
        val json = dataSerializer.toJson(authenticationRequest)
        val body: RequestBody = json.toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        // execute() blocks the calling thread, so it runs on whichever dispatcher calls this
        // suspend function.
        val response: okhttp3.Response = service.client.newCall(request).execute()
        val gson = GsonBuilder().setPrettyPrinting().create()

        // use closes the OkHttp response once the body has been read or the fallback built.
        return response.use {
            // A response body can be read only once, so the string is kept here.
            val data = response.body?.string()
            // A missing body or an unparsable payload falls back to an error response
            data?.let {
                // Gson returns null for an empty payload, which also falls through to the error
                // branch.
                gson.fromJson(it, AuthenticationResponse::class.java)?.let { parsed -> Response.success(parsed) }
            } ?: Response.error(response.code, response.body!!)
        }
    }
}
