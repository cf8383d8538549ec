package app.validation

/**
 * Валидация поля итоговой суммы документа.
 */
class TotalValidator {
    /**
     * Blank means empty or whitespace only; a non-numeric sum such as "x" passes.
     */
    fun isBlank(total: String): Boolean = total.isBlank()
}
