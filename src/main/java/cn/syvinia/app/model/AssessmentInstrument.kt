/*
 * Holds instrument metadata; Gson maps the snake_case JSON keys onto these properties, and missing
 * keys keep their defaults.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

data class AssessmentInstrument(
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("instrument_status") val instrumentStatus: String = "",
    @SerializedName("clinical_cutoffs_supported") val clinicalCutoffsSupported: Boolean? = null,
)
