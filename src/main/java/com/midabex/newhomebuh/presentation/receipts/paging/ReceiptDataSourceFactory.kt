/*
 * Builds a new ReceiptDataSource whenever the paging library asks for one and posts it to
 * sourceLiveData, so observers can reach the current source's stateLiveData and retry.
 */
package com.midabex.newhomebuh.presentation.receipts.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.qr.QRCodeModel

class ReceiptDataSourceFactory(
    private val repository: DatabaseRepository
) : DataSource.Factory<Int, QRCodeModel>() {

    val sourceLiveData = MutableLiveData<ReceiptDataSource>()

    override fun create(): DataSource<Int, QRCodeModel> {
        val source = ReceiptDataSource(repository)
        sourceLiveData.postValue(source)
        return source
    }
}
