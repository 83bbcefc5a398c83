/*
 * Carries month, year and overall income, expense and balance totals decoded by Gson from
 * snake_case keys.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and absent keys stay zero.
 */
data class CloudLedgerSummary(
    @SerializedName("month_income") val monthIncome: Long = 0,
    @SerializedName("month_expense") val monthExpense: Long = 0,
    @SerializedName("month_balance") val monthBalance: Long = 0,
    @SerializedName("year_income") val yearIncome: Long = 0,
    @SerializedName("year_expense") val yearExpense: Long = 0,
    @SerializedName("year_balance") val yearBalance: Long = 0,
    @SerializedName("total_balance") val totalBalance: Long = 0
)
