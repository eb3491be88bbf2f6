/*
 * Plain Exception subclass whose only content is the message string passed in.
 */
package cx.d1.altusdk.core.network.exceptions

class NetworkException(message: String) : Exception(message)
