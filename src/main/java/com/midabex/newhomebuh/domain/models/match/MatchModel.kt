/*
 * Mutable record that links an account and description to category and subcategory ids, with a
 * deletion flag.
 */
package com.midabex.newhomebuh.domain.models.match

data class MatchModel (
    var account: String,
    var categoryId: Long,
    var subCategoryId: Long,
    var description: String,
    var isDeleted: Boolean,
    var matchTypeVariant: Int,
    var date: Long
)
