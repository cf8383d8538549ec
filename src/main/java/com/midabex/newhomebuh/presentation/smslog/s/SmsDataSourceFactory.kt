/*
 * Builds a new SmsDataSource on each Paging create() call and publishes it through sourceLiveData,
 * so callers can reach its state and retry(). postValue is used because create() may run off the
 * main thread.
 */
package com.midabex.newhomebuh.presentation.smslog.s

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midabex.newhomebuh.data.repository.SmsRepository
import com.midabex.newhomebuh.domain.models.sms.JournalSMS

class SmsDataSourceFactory(
    private val repository: SmsRepository
) : DataSource.Factory<Int, JournalSMS>() {

    val sourceLiveData = MutableLiveData<SmsDataSource>()

    override fun create(): DataSource<Int, JournalSMS> {
        val source = SmsDataSource(repository)
        sourceLiveData.postValue(source)
        return source
    }
}
