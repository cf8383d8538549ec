/*
 * Mutable pair of a subcategory id and its description text.
 */
package com.midabex.newhomebuh.domain.models.match

data class QRMatchModel(
    var subCategoryId: Long,
    var description: String,
)
