/*
 * An exception that carries the payment status next to an optional message.
 */
package ru.jalnotro.sdk.exception

import ru.jalnotro.sdk.model.PaymentStatusType

class PurchaseNotExecutedException(message: String?, val status: PaymentStatusType) :
    Exception(message)
