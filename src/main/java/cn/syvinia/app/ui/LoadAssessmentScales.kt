/*
 * Forces a refresh of the assessment scales. It renders the home screen only if the cached scale
 * list is non-empty; otherwise it shows the load error.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.repository.AppResult

suspend fun NativeListActivity.loadAssessmentScales() {
    showLoading("正在加载量表介绍")
    when (viewModel.assessmentScales(forceRefresh = true)) {
        is AppResult.Success -> if (viewModel.assessmentScaleList().isEmpty()) showAssessmentScaleLoadError() else renderPsychologicalAssessmentHome()
        is AppResult.Error -> showAssessmentScaleLoadError()
    }
}
