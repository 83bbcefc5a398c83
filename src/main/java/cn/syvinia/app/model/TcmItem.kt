package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * 中医知识条目，字段按 JSON 中的 snake_case 键映射，缺省均为空字符串。
 */
data class TcmItem(
    val id: String = "",
    val type: String = "",
    val name: String = "",
    val code: String = "",
    val pinyin: String = "",
    val aliases: String = "",
    val meridian: String = "",
    @SerializedName("body_region") val bodyRegion: String = "",
    val location: String = "",
    val indications: String = "",
    @SerializedName("operation_note") val operationNote: String = "",
    @SerializedName("massage_caution") val massageCaution: String = "",
    @SerializedName("professional_note") val professionalNote: String = "",
    val category: String = "",
    @SerializedName("nature_flavor") val natureFlavor: String = "",
    @SerializedName("meridian_entry") val meridianEntry: String = "",
    @SerializedName("professional_effects") val professionalEffects: String = "",
    @SerializedName("professional_indications") val professionalIndications: String = "",
    @SerializedName("caution_level") val cautionLevel: String = "",
    @SerializedName("toxicity_note") val toxicityNote: String = "",
    @SerializedName("professional_contraindications") val professionalContraindications: String = "",
    @SerializedName("professional_source") val professionalSource: String = "",
    @SerializedName("professional_composition") val professionalComposition: String = "",
    @SerializedName("professional_function") val professionalFunction: String = "",
    @SerializedName("pattern_indication") val patternIndication: String = "",
    @SerializedName("formula_analysis") val formulaAnalysis: String = "",
    @SerializedName("common_symptoms") val commonSymptoms: String = "",
    @SerializedName("common_patterns") val commonPatterns: String = "",
    @SerializedName("differential_points") val differentialPoints: String = "",
    @SerializedName("red_flags") val redFlags: String = "",
    @SerializedName("care_boundary") val careBoundary: String = "",
    @SerializedName("english_name") val englishName: String = "",
    val region: String = "",
    val group: String = "",
    val origin: String = "",
    val insertion: String = "",
    val actions: String = "",
    val nerve: String = "",
    @SerializedName("related_movements") val relatedMovements: String = "",
    @SerializedName("learning_note") val learningNote: String = "",
    @SerializedName("risk_note") val riskNote: String = "",
    @SerializedName("source_note") val sourceNote: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
