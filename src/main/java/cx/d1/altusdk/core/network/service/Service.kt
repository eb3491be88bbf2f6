package cx.d1.altusdk.core.network.service

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/**
 * Content type for JSON request bodies, with UTF-8 as the charset.
 */
val JSON = "application/json; charset=utf-8".toMediaType()

/**
 * The HTTP client that the remotes share.
 */
class Service(val client: OkHttpClient = OkHttpClient())
