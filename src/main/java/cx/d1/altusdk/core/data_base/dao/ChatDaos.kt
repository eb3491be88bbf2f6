/*
 * Bundles the message and session DAOs so callers can pass both as one argument.
 */
package cx.d1.altusdk.core.data_base.dao

class ChatDaos(val messageDao: ChatMessageDao, val sessionDao: ChatSessionDao)
