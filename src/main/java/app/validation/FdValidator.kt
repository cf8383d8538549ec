package app.validation

/**
 * Валидация поля номера фискального документа (ФД).
 */
class FdValidator {
    /**
     * True for empty or whitespace-only input; the digits themselves are not validated here.
     */
    fun isBlank(fd: String): Boolean = fd.isBlank()
}
