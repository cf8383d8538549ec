/*
 * Loaded carries the strings, while Empty and Error carry nothing.
 */
package app.ui.base.state

sealed class ListState : UiState {
    object Loading : ListState()
    class Loaded(val data: List<String>) : ListState()
    object Empty : ListState()
    object Error : ListState()
}
