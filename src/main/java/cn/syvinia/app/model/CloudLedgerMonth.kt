package cn.syvinia.app.model

/** One month of the ledger's monthly totals, in cents. */
data class CloudLedgerMonth(
    val month: String = "",
    val income: Long = 0,
    val expense: Long = 0,
    val balance: Long = 0
)
