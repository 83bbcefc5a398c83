/*
 * Gson-mapped question set holding ids, an answer scale and its questions.
 */
package cn.syvinia.app.model

import com.google.gson.annotations.SerializedName

/**
 * questionCount is read as its own field, and nothing here checks it against items.size.
 */
data class FunTestQuestionSet(
    @SerializedName("test_id")
    val testId: String = "",
    val title: String = "",
    @SerializedName("question_count")
    val questionCount: Int = 0,
    @SerializedName("knowledge_key")
    val knowledgeKey: String = "",
    @SerializedName("answer_scale")
    val answerScale: FunTestAnswerScale = FunTestAnswerScale(),
    val items: List<FunTestQuestion> = emptyList(),
)
