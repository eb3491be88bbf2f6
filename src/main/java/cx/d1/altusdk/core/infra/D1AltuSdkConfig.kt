/*
 * Holds SDK-wide settings in one process-wide object: slug, secret, the REST and WebSocket
 * environments, and the conversation history policy. Each setter stores its value and returns the
 * same object, so calls can be chained. The getters read the same internal fields, which other
 * code in the module may also read directly. The values last for the life of the process.
 */
package cx.d1.altusdk.core.infra

import cx.d1.altusdk.core.data.domain.ConversationHistoryType
import cx.d1.altusdk.core.data.domain.D1AltuSdkEnvironment
import cx.d1.altusdk.core.data.domain.D1AltuSdkWebSocketEnvironment

object D1AltuSdkConfig {

    /**
     * Starts empty, as does secret, and nothing here requires either to be set before the values
     * are read.
     */
    internal var slug: String = ""
    internal var secret: String = ""

    /**
     * These defaults hold until a setter runs. The REST and WebSocket environments are stored
     * separately, so changing one leaves the other on its previous value.
     */
    internal var environment: D1AltuSdkEnvironment = D1AltuSdkEnvironment.DEV
    internal var webSocketEnvironment: D1AltuSdkWebSocketEnvironment = D1AltuSdkWebSocketEnvironment.DEV
    internal var conversationHistoryType: ConversationHistoryType = ConversationHistoryType.ALWAYS

    fun setSlug(slug: String): D1AltuSdkConfig {
        this.slug = slug
        return this
    }

    fun getSlug(): String {
        return slug
    }

    fun setSecret(secret: String): D1AltuSdkConfig {
        this.secret = secret
        return this
    }

    fun getSecret(): String {
        return secret
    }

    fun setConversationHistoryType(conversationHistoryType: ConversationHistoryType): D1AltuSdkConfig {
        this.conversationHistoryType = conversationHistoryType
        return this
    }

    fun getConversationHistoryType(): ConversationHistoryType {
        return this.conversationHistoryType
    }

    fun setEnvironment(environment: D1AltuSdkEnvironment): D1AltuSdkConfig {
        this.environment = environment
        return this
    }

    fun getEnvironment(): D1AltuSdkEnvironment {
        return this.environment
    }

    fun setWebSocketEnvironment(webSocketEnvironment: D1AltuSdkWebSocketEnvironment): D1AltuSdkConfig {
        this.webSocketEnvironment = webSocketEnvironment
        return this
    }

    fun getWebSocketEnvironment(): D1AltuSdkWebSocketEnvironment {
        return this.webSocketEnvironment
    }
}
