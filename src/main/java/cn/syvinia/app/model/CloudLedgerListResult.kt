package cn.syvinia.app.model

/** A page of ledger records; no field of it is read yet. */
class CloudLedgerListResult
