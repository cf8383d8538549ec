/*
 * Receipt loading states, posted by the data source and drawn by the footer.
 */
package com.midabex.newhomebuh.presentation.receipts.paging

enum class LoadState {
    LOADING, LOADED, FAILED, MORE, EMPTY
}
