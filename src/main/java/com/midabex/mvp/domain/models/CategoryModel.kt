/*
 * Mutable category record: every field is a var, and name holds an Int.
 */
package com.midabex.mvp.domain.models

data class CategoryModel(
    var name: Int,
    var category: String,
    var id: Int,
    var categoryType: Int,
    var parent: Int
)
