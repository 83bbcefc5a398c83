package cn.syvinia.app.model

/** One month of the ledger's monthly totals; no field of it is read yet. */
class CloudLedgerMonth
