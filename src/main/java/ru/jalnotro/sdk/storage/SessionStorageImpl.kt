/*
 * Keeps sessions in an in-memory HashMap inside one injected singleton. Adding an existing id
 * replaces the old session, and getSession throws on an unknown id.
 */
package ru.jalnotro.sdk.storage

import javax.inject.Inject
import javax.inject.Singleton
import ru.jalnotro.sdk.model.SavedSession

@Singleton
internal class SessionStorageImpl @Inject constructor() : SessionStorage {

    private val sessions: MutableMap<String, SavedSession> = HashMap()

    override fun addSession(sessionId: String, sessionToAdd: SavedSession) {
        sessions[sessionId] = sessionToAdd
    }

    override fun getSession(sessionId: String): SavedSession =
            sessions[sessionId]!!
}
