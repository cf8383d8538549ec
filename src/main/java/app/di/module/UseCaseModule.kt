/*
 * Creates each validator through its no-argument constructor. Every call returns a fresh instance,
 * so callers share no validator state unless they keep one.
 */
package app.di.module

import app.validation.DateValidator
import app.validation.FdValidator
import app.validation.FnValidator
import app.validation.FpdValidator
import app.validation.TotalValidator
import app.validation.TypeValidator

class UseCaseModule {
    fun provideDateValidator(): DateValidator = DateValidator()

    fun provideFdValidator(): FdValidator = FdValidator()

    fun provideFnValidator(): FnValidator = FnValidator()

    fun provideFpdValidator(): FpdValidator = FpdValidator()

    fun provideTotalValidator(): TotalValidator = TotalValidator()

    fun provideTypeValidator(): TypeValidator = TypeValidator()
}
