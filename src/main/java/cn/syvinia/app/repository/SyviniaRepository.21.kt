package cn.syvinia.app.repository

import cn.syvinia.app.api.SyviniaApiService
import cn.syvinia.app.model.CloudClipboardSaveResult
import cn.syvinia.app.model.CloudLedgerCategoryStats
import cn.syvinia.app.model.CloudLedgerListResult
import cn.syvinia.app.model.CloudLedgerMonth
import cn.syvinia.app.model.CloudLedgerRecord
import cn.syvinia.app.model.CloudLedgerSummary

/**
 * Each method calls requireToken inside its call block, so the token is read per request.
 */
class SyviniaRepository(
    private val api: SyviniaApiService
) {
    /**
     * The response data is discarded; returning true only means unwrapDataOrThrow did not throw.
     */
    suspend fun cloudNoteDelete(id: String) = call {
        unwrapDataOrThrow(api.cloudNoteDelete(token = requireToken(), id = id))
        true
    }

    /**
     * Unlike the save methods, reads fall back to an empty instance when the parse gives null.
     */
    suspend fun cloudLedgerSummary() = call {
        parseObject(
            unwrapDataOrThrow(api.cloudLedgerSummary(token = requireToken())),
            CloudLedgerSummary::class.java
        ) ?: CloudLedgerSummary()
    }

    suspend fun cloudLedgerMonthly() = call {
        parseList(
            unwrapDataOrThrow(api.cloudLedgerMonthly(token = requireToken())),
            CloudLedgerMonth::class.java
        )
    }

    suspend fun cloudLedgerCategoryStats() = call {
        parseObject(
            unwrapDataOrThrow(api.cloudLedgerCategoryStats(token = requireToken())),
            CloudLedgerCategoryStats::class.java
        ) ?: CloudLedgerCategoryStats()
    }

    /**
     * Empty strings are sent as-is for unset filters, and paging starts at 1.
     */
    suspend fun cloudLedgerList(
        month: String = "",
        category: String = "",
        type: String = "",
        note: String = "",
        page: Int = 1
    ) = call {
        parseObject(
            unwrapDataOrThrow(
                api.cloudLedgerList(
                    token = requireToken(),
                    month = month,
                    category = category,
                    type = type,
                    note = note,
                    page = page
                )
            ),
            CloudLedgerListResult::class.java
        ) ?: CloudLedgerListResult()
    }

    suspend fun cloudLedgerSave(
        id: String,
        type: String,
        amountCents: Long,
        category: String,
        note: String,
        date: String
    ) = call {
        // A null parse means no record came back, so the save counts as failed instead of yielding
        // an empty record.
        parseObject(
            unwrapDataOrThrow(
                api.cloudLedgerSave(
                    token = requireToken(),
                    id = id,
                    type = type,
                    amountCents = amountCents,
                    category = category,
                    note = note,
                    ledgerDate = date
                )
            ),
            CloudLedgerRecord::class.java
        ) ?: throw IllegalStateException("cloud_ledger_write_failed")
    }

    suspend fun cloudLedgerDelete(id: String) = call {
        unwrapDataOrThrow(api.cloudLedgerDelete(token = requireToken(), id = id))
        true
    }

    suspend fun cloudClipboardSave(content: String) = call {
        // As with ledger saves, a missing result throws rather than returning a default.
        parseObject(
            unwrapDataOrThrow(api.cloudClipboardSave(token = requireToken(), content = content)),
            CloudClipboardSaveResult::class.java
        ) ?: throw IllegalStateException("cloud_clipboard_write_failed")
    }
}
