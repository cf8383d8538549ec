/*
 * Declares a singleton object that has no members.
 */
package com.midabex.newhomebuh.presentation.smslog.t

object DialogHelper
