package cn.syvinia.app.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object AssessmentParentAnswersCodec {
    /**
     * serializeNulls keeps an unanswered side as an explicit null key instead of dropping it.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    // Keys are 1-based question numbers; a side without an answer at that position is written as null.
    fun encode(value: AssessmentParentAnswers): String {
        // The longer list sets the count: sizes 3 and 5 give keys "1" to "5".
        val total = maxOf(value.father.size, value.mother.size)
        val payload = LinkedHashMap<String, Map<String, Int?>>(total)
        repeat(total) { index ->
            payload[(index + 1).toString()] = linkedMapOf(
                "father" to value.father.getOrNull(index),
                "mother" to value.mother.getOrNull(index),
            )
        }
        return gson.toJson(payload)
    }
}
