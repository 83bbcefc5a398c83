/*
 * Holds one ledger entry decoded by Gson, mapping snake_case JSON keys onto these properties.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * The amount stays in whole cents as a Long, and dates remain unparsed strings.
 */
data class CloudLedgerRecord(
    val id: String = "",
    val type: String = "",
    @SerializedName("amount_cents") val amountCents: Long = 0,
    val category: String = "",
    val note: String = "",
    val date: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
