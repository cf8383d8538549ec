package app.validation

/**
 * Валидация поля даты.
 */
class DateValidator {
    /**
     * True for an empty string or whitespace only, such as "  "; format is not checked.
     */
    fun isBlank(date: String): Boolean = date.isBlank()
}
