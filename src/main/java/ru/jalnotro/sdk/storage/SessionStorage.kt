/*
 * Contract for keeping SavedSession values under a session id and reading them back.
 */
package ru.jalnotro.sdk.storage

import ru.jalnotro.sdk.model.SavedSession

internal interface SessionStorage {

    fun addSession(sessionId: String, sessionToAdd: SavedSession)

    fun getSession(sessionId: String): SavedSession
}
