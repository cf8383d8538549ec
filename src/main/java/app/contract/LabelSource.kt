package app.contract

/**
 * Источник заголовка и подзаголовка экрана.
 */
interface LabelSource {
    /**
     * Both values are non-null, so an implementation must always supply a string.
     */
    val title: String

    val subtitle: String
}
