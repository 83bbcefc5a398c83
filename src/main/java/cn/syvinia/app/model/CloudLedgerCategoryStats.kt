package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/** The ledger's totals by type and category, in cents. */
data class CloudLedgerCategoryStats(
    val items: List<Item> = emptyList()
) {
    data class Item(
        val type: String = "",
        val category: String = "",
        @SerializedName("amount_cents") val amountCents: Long = 0,
        val count: Int = 0
    )
}
