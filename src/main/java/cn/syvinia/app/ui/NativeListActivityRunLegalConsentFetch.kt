package cn.syvinia.app.ui

// Fetches the legal documents; the result is not used here.
internal suspend fun NativeListActivity.runLegalConsentFetch() {
    // An error result is dropped too, so nothing here reports a failure.
    legalConsentRepository.fetchDocuments()
}
