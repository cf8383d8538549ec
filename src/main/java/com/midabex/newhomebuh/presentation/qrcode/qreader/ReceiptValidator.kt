/*
 * Decides whether the six fields read from a receipt are all filled in. validate passes each field
 * to its own injected validator's isBlank check in a fixed order. It returns Invalid at the first
 * field flagged blank and Valid otherwise. No state is kept between calls.
 */
package com.midabex.newhomebuh.presentation.qrcode.qreader

import app.validation.DateValidator
import app.validation.FdValidator
import app.validation.FnValidator
import app.validation.FpdValidator
import app.validation.TotalValidator
import app.validation.TypeValidator

class ReceiptValidator (
    private val dateTimeEmptyUseCase: DateValidator,
    private val fdEmptyUseCase: FdValidator,
    private val fnEmptyUseCase: FnValidator,
    private val fpdEmptyUseCase: FpdValidator,
    private val totalEmptyUseCase: TotalValidator,
    private val typeOperationEmptyUseCase: TypeValidator
) {
    /**
     * Each is* helper returns the matching validator's isBlank result for the raw string,
     * unchanged.
     */
    private fun isDateTimeEmpty(fiscalDataString: String): Boolean {
        return dateTimeEmptyUseCase.isBlank(fiscalDataString)
    }

    private fun isFdEmpty(fiscalDataString: String): Boolean {
        return fdEmptyUseCase.isBlank(fiscalDataString)
    }

    private fun isFnEmpty(fiscalDataString: String): Boolean {
        return fnEmptyUseCase.isBlank(fiscalDataString)
    }

    private fun isFpdEmpty(fiscalDataString: String): Boolean {
        return fpdEmptyUseCase.isBlank(fiscalDataString)
    }

    private fun isTotalEmpty(fiscalDataString: String): Boolean {
        return totalEmptyUseCase.isBlank(fiscalDataString)
    }

    private fun isTypeOperationEmpty(fiscalDataString: String): Boolean {
        return typeOperationEmptyUseCase.isBlank(fiscalDataString)
    }

    fun validate(
        dateAndTime: String,
        typeOperation: String,
        total: String,
        fn: String,
        fd: String,
        fpd: String
    ): ValidationResult {

        // when stops at the first true branch, so once a field is blank the later validators are
        // not called. For example, a blank dateAndTime returns Invalid without the typeOperation
        // check running.
        return when {
            isDateTimeEmpty(dateAndTime) -> ValidationResult.Invalid

            isTypeOperationEmpty(typeOperation) -> ValidationResult.Invalid

            isTotalEmpty(total) -> ValidationResult.Invalid

            isFnEmpty(fn) -> ValidationResult.Invalid

            isFdEmpty(fd) -> ValidationResult.Invalid

            isFpdEmpty(fpd) -> ValidationResult.Invalid

            else -> ValidationResult.Valid
        }
    }

    /**
     * Callers learn only Valid or Invalid, not which field failed.
     */
    sealed class ValidationResult {
        object Valid : ValidationResult()
        object Invalid : ValidationResult()
    }
}
