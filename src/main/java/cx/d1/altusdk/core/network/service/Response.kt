package cx.d1.altusdk.core.network.service

import okhttp3.ResponseBody

/**
 * An HTTP answer: the parsed body when it succeeded, else its status code and error body.
 */
class Response<T> private constructor(
    val code: Int,
    val body: T?,
    val errorBody: ResponseBody?,
) {
    /**
     * Success depends on errorBody alone, not on code; success() always records 200.
     */
    val isSuccessful get() = errorBody == null

    companion object {
        fun <T> success(body: T) = Response(200, body, null)

        fun <T> error(code: Int, body: ResponseBody) = Response<T>(code, null, body)
    }
}
