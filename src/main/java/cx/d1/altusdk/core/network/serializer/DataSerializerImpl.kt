package cx.d1.altusdk.core.network.serializer

import com.google.gson.Gson

/**
 * Turns objects into JSON and back with Gson.
 */
object DataSerializerImpl {
    val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    /**
     * Generic arguments are erased, so Map<String, Any?> reaches Gson as a plain Map and JSON
     * numbers come back as Double.
     */
    inline fun <reified T> toObject(json: String?): T = gson.fromJson(json, T::class.java)

    fun <T> toObject(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}

fun Any.toJson() = DataSerializerImpl.toJson(this)

/**
 * The JSON object as a map; a missing key gives null.
 */
fun String.toJsonObject() = DataSerializerImpl.toObject<Map<String, Any?>>(this)
