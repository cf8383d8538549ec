package app.validation

/**
 * Валидация поля типа фискального документа.
 */
class TypeValidator {
    /**
     * Checks blankness only, so any non-blank text is accepted as a type.
     */
    fun isBlank(type: String): Boolean = type.isBlank()
}
