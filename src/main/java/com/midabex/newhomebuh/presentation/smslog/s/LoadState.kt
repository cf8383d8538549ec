/*
 * Lists the paging states SmsDataSource publishes through its state LiveData.
 */
package com.midabex.newhomebuh.presentation.smslog.s

enum class LoadState { LOADING, LOADED, FAILED, MORE, EMPTY }
