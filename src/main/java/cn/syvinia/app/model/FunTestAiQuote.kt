/*
 * Pairs context text with a required quote and an optional billing result.
 */
package cn.syvinia.app.model

data class FunTestAiQuote(
    val context: String = "",
    val quote: FunTestBilling = FunTestBilling(),
    val billing: FunTestBilling? = null
)
