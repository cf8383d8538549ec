/*
 * Defines an Exception subclass that is created with a message or with none, and passes either to
 * Exception.
 */
package com.midabex.newhomebuh.domain.models.qr.exception

class KeepsoftLogException : Exception {
    constructor(message: String) : super(message)
    constructor() : super()
}
