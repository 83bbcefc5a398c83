/*
 * Hands back the consent repository's legal documents result unchanged, leaving success and error
 * handling to callers.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.LegalDocuments
import cn.syvinia.app.repository.AppResult

internal suspend fun NativeListActivity.fetchRemoteLegalDocuments(): AppResult<LegalDocuments> =
    legalConsentRepository.fetchDocuments()
