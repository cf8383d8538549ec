package app.validation

/**
 * Валидация поля фискального признака документа (ФПД).
 */
class FpdValidator {
    /**
     * True for an empty or all-whitespace value; length and content are not validated.
     */
    fun isBlank(fpd: String): Boolean = fpd.isBlank()
}
