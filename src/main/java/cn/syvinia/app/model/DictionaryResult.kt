/*
 * Carries one dictionary lookup decoded by Gson: the query and matched word, their pronunciations,
 * several lists of text sections, the full text, a link and a flag from is_cache.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a response that leaves out a section decodes it as an empty list
 * or empty string, and isCache is false when is_cache is absent.
 */
data class DictionaryResult(
    @SerializedName("source") val source: String = "",
    @SerializedName("query") val query: String = "",
    @SerializedName("word") val word: String = "",
    @SerializedName("phonetics") val phonetics: List<DictionaryPhonetic> = emptyList(),
    @SerializedName("basic") val basic: List<String> = emptyList(),
    @SerializedName("forms") val forms: List<String> = emptyList(),
    @SerializedName("definitions") val definitions: List<String> = emptyList(),
    @SerializedName("bilingual") val bilingual: List<String> = emptyList(),
    @SerializedName("examples") val examples: List<String> = emptyList(),
    @SerializedName("phrases") val phrases: List<String> = emptyList(),
    @SerializedName("related") val related: List<String> = emptyList(),
    @SerializedName("full_text") val fullText: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("is_cache") val isCache: Boolean = false,
)
