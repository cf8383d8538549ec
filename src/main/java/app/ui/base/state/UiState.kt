/*
 * Sealed root of all screen states, so direct implementations must stay in this package and
 * module.
 */
package app.ui.base.state

sealed interface UiState
