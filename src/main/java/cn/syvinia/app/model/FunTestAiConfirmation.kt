/*
 * Gson model pairing a record id with its deep report text; billing is nullable and defaults to
 * null.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class FunTestAiConfirmation(
    @SerializedName("record_id")
    val recordId: String = "",
    @SerializedName("deep_report")
    val deepReport: String = "",
    val billing: FunTestBilling? = null,
)
