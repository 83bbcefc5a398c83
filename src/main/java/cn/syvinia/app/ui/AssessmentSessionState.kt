/*
 * Keeps an in-progress questionnaire in a SavedStateHandle so it survives process recreation. The
 * handle holds the question set, scale id, current index, one flat answer array, two per-parent
 * answer arrays and an answering flag. Getters read from the handle on every access. Each mutator
 * writes a new array back under its key instead of editing the stored one. start or attach must
 * run first, because they size the arrays; unanswered slots hold -1, which parentAnswers exposes
 * as null.
 */
package cn.syvinia.app.ui

import androidx.lifecycle.SavedStateHandle

import cn.syvinia.app.model.AssessmentParentAnswers
import cn.syvinia.app.model.AssessmentParentColumn
import cn.syvinia.app.model.AssessmentQuestionSet
import cn.syvinia.app.model.AssessmentScalePolicy

class AssessmentSessionState(private val state: SavedStateHandle) {
    var questionSet: AssessmentQuestionSet?
        get() = state["assessment_question_set"]
        private set(value) {
            state[KEY_QUESTION_SET] = value
        }

    val scaleId: String
        get() = state["assessment_scale_id"] ?: ""

    val questionIndex: Int
        get() = state["assessment_question_index"] ?: 0

    val answers: List<Int>
        get() = (state.get<IntArray>("assessment_answers") ?: IntArray(0)).toList()

    val isParentColumns: Boolean
        get() = questionSet?.answerSchema.equals("parent_columns", ignoreCase = true)

    val parentAnswers: AssessmentParentAnswers
        get() = AssessmentParentAnswers(
            parentValues(KEY_PARENT_FATHER).map { answer -> answer.takeIf { it != UNANSWERED_VALUE } },
            parentValues(KEY_PARENT_MOTHER).map { answer -> answer.takeIf { it != UNANSWERED_VALUE } }
        )

    /**
     * A column counts as complete when firstMissingParentAnswer returns -1. That happens when no
     * slot holds -1, and also when the array is empty, so a set with zero questions reports both
     * columns complete.
     */
    val completedParentColumns: Set<AssessmentParentColumn>
        get() = if (isParentColumns) {
            AssessmentParentColumn.entries.filterTo(linkedSetOf()) { firstMissingParentAnswer(it) < 0 }
        } else {
            emptySet()
        }

    val canSubmitParentAnswers: Boolean
        get() = isParentColumns && completedParentColumns.isNotEmpty()

    val isAnswering: Boolean
        get() = state["assessment_is_answering"] ?: false

    fun start(value: AssessmentQuestionSet) {
        state[KEY_QUESTION_SET] = value
        state[KEY_SCALE_ID] = value.scaleId
        state[KEY_QUESTION_INDEX] = 0
        state[KEY_ANSWERS] = IntArray(value.questions.size) { UNANSWERED_VALUE }
        state[KEY_PARENT_FATHER] = IntArray(value.questions.size) { UNANSWERED_VALUE }
        state[KEY_PARENT_MOTHER] = IntArray(value.questions.size) { UNANSWERED_VALUE }
        state[KEY_IS_ANSWERING] = true
    }

    /**
     * Keeps saved progress only when the scale id and answer count still match and, for
     * parent-column sets, both parent arrays have one slot per question. Otherwise start resets
     * everything: for example, 20 saved answers against a 25-question set triggers a restart.
     */
    fun attach(value: AssessmentQuestionSet) {
        questionSet = value
        val shapeChanged = value.answerSchema.equals("parent_columns", ignoreCase = true) &&
            (parentValues(KEY_PARENT_FATHER).size != value.questions.size ||
                parentValues(KEY_PARENT_MOTHER).size != value.questions.size)
        if (scaleId != value.scaleId || answers.size != value.questions.size || shapeChanged) {
            start(value)
        }
    }

    fun selectAnswer(value: Int): Boolean {
        if (!isValidCurrentAnswer(value)) return false
        // Copying means the handle receives a new array rather than a mutated one. An answer is
        // rejected if start never created the array or the index falls outside it.
        val updated = state.get<IntArray>(KEY_ANSWERS)?.copyOf() ?: return false
        if (questionIndex !in updated.indices) return false
        updated[questionIndex] = value
        state[KEY_ANSWERS] = updated
        return true
    }

    fun selectParentAnswer(column: AssessmentParentColumn, value: Int): Boolean {
        if (!isParentColumns || !isValidCurrentAnswer(value)) return false
        val key = when (column) {
            AssessmentParentColumn.FATHER -> KEY_PARENT_FATHER
            AssessmentParentColumn.MOTHER -> KEY_PARENT_MOTHER
        }
        val updated = state.get<IntArray>(key)?.copyOf() ?: return false
        if (questionIndex !in updated.indices) return false
        updated[questionIndex] = value
        state[key] = updated
        return true
    }

    fun firstMissingParentAnswer(column: AssessmentParentColumn): Int {
        val key = when (column) {
            AssessmentParentColumn.FATHER -> KEY_PARENT_FATHER
            AssessmentParentColumn.MOTHER -> KEY_PARENT_MOTHER
        }
        return parentValues(key).indexOfFirst { it == UNANSWERED_VALUE }
    }

    fun moveTo(index: Int) {
        // Without a question set the move is ignored; otherwise the index is clamped, so
        // moveTo(12) on 10 questions lands on 9 and moveTo(-1) lands on 0.
        val lastIndex = questionSet?.questions?.lastIndex ?: return
        state[KEY_QUESTION_INDEX] = index.coerceIn(0, lastIndex)
    }

    fun resume() {
        // A cleared session has no question set, so it cannot be resumed into answering.
        if (questionSet != null) state[KEY_IS_ANSWERING] = true
    }

    fun pause() {
        state[KEY_IS_ANSWERING] = false
    }

    /**
     * Writes the same defaults the getters use for absent keys, keeping empty arrays rather than
     * removing the keys.
     */
    fun clear() {
        state[KEY_QUESTION_SET] = null
        state[KEY_SCALE_ID] = ""
        state[KEY_QUESTION_INDEX] = 0
        state[KEY_ANSWERS] = IntArray(0)
        state[KEY_PARENT_FATHER] = IntArray(0)
        state[KEY_PARENT_MOTHER] = IntArray(0)
        state[KEY_IS_ANSWERING] = false
    }

    private fun parentValues(key: String): List<Int> =
        (state.get<IntArray>(key) ?: IntArray(0)).toList()

    private fun isValidCurrentAnswer(value: Int): Boolean {
        // When a question lists options, only those option values are accepted. Otherwise
        // AssessmentScalePolicy decides, given a 1-based question number, so index 0 is checked as
        // question 1.
        val options = questionSet?.questions?.getOrNull(questionIndex)?.options.orEmpty()
        return if (options.isNotEmpty()) {
            options.any { option -> option.value == value }
        } else {
            AssessmentScalePolicy.isValidAnswer(scaleId, value, questionIndex + 1)
        }
    }

    companion object {
        const val KEY_QUESTION_SET = "assessment_question_set"
        const val KEY_SCALE_ID = "assessment_scale_id"
        const val KEY_QUESTION_INDEX = "assessment_question_index"
        const val KEY_ANSWERS = "assessment_answers"
        const val KEY_PARENT_FATHER = "assessment_parent_father_answers"
        const val KEY_PARENT_MOTHER = "assessment_parent_mother_answers"
        const val KEY_IS_ANSWERING = "assessment_is_answering"
        /**
         * A real option value equal to this would be read back as unanswered.
         */
        const val UNANSWERED_VALUE = -1
    }
}
