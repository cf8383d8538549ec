package app.validation

/**
 * Валидация поля номера фискального накопителя (ФН).
 */
class FnValidator {
    /**
     * Only blankness is checked: "   " counts as blank, while "abc" passes.
     */
    fun isBlank(fn: String): Boolean = fn.isBlank()
}
