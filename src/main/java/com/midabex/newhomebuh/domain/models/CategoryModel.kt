package com.midabex.newhomebuh.domain.models

import java.io.Serializable

/**
 * Описание параметров категории
 */

data class CategoryModel(
    var name: Int,
    var category: String,
    var id: Int,
    var categoryType: Int,
    var parent: Int
) : Serializable
