package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** A page of ledger records. */
data class CloudLedgerListResult(
    val items: List<CloudLedgerRecord> = emptyList(),
    val page: Int = 1,
    @SerializedName("total_pages") val totalPages: Int = 0
)
