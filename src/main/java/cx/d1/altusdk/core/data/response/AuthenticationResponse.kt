/*
 * Gson-mapped holder for the single "token" field of an authentication reply.
 */
package cx.d1.altusdk.core.data.response

import com.google.gson.annotations.SerializedName

data class AuthenticationResponse (
    @SerializedName("token")
    val token: String
)
