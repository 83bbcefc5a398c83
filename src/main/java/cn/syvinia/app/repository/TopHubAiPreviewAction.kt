/*
 * Outcomes of previewAction: run directly, ask to confirm, or reject.
 */
package cn.syvinia.app.repository

enum class TopHubAiPreviewAction {
    Execute,
    Confirm,
    InvalidBilling
}
