/*
 * Holds seven mutable values in a plain class, so equality is by reference, not by contents.
 */
package com.midabex.mvp.domain.models

class MatchModel(
        var account: String,
        var categoryId: Long,
        var subCategoryId: Long,
        var description: String,
        var isDeleted: Boolean,
        var matchTypeVariant: Int,
        var date: Long) {
}
