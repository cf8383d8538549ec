package com.midabex.newhomebuh.domain.models.qr.qrapi

import kotlinx.serialization.Serializable

/**
 * Property names serve as serialized keys, so renaming any property changes the expected field
 * name.
 */
@Serializable
data class QRFNSApi(
    var dateTime: String,// - дата-время
    var fiscalSign: Long,//- фискальный признак документа
    var totalSum: Double,//- сумма
    var fiscalDriveNumber: String, //- номер фискального накопителя
    var fiscalDocumentNumber: Int,//- номер ФД
    var operationType: Int // - тип операции
)
