package cn.syvinia.app.model

/** The ledger's totals by category; no field of it is read yet. */
class CloudLedgerCategoryStats
