/*
 * Maps a scale id, matched case-insensitively through `lowercase(Locale.ROOT)`, to its display
 * name, answer options, item count, score label and a fixed request text. `options` drives
 * `isValidAnswer`, `optionText` and `defaultAnswerFocusValue`, so editing an option list changes
 * which stored values are accepted and how they read. Ids with no branch fall back: the name
 * becomes the trimmed id or a generic title, options become the `sds` list, the count becomes 20
 * and the label becomes "标准分". Stored results are checked against `scl90` plus several instrument
 * and score fields to decide how their name is shown. `introduction` and `normalizeIntroduction`
 * tidy free-text intro strings.
 */
package cn.syvinia.app.model

import java.util.Locale

/**
 * Holds no mutable state; every lookup is a pure function of its arguments, and `options` hands
 * back these shared list instances directly except for the later burnout items.
 */
object AssessmentScalePolicy {

    /**
     * Each option list pairs the stored answer value with its label; ranges differ between scales,
     * so some start at 0 (`vmb`, `scsq`) and others at 1 (this one runs 1..4).
     */
    private val sdsOptions = listOf(
        1 to "没有或很少时间",
        2 to "少部分时间",
        3 to "相当多时间",
        4 to "绝大部分或全部时间",
    )

    private val sasOptions = listOf(
        1 to "很少或没有",
        2 to "有时",
        3 to "经常",
        4 to "大部分或全部时间",
    )

    private val vmbOptions = listOf(
        0 to "从不",
        1 to "很少",
        2 to "有时",
        3 to "经常",
        4 to "总是",
    )

    /**
     * Value 6 sits in the same list as 1..5, so `isValidAnswer` accepts it like any other answer.
     */
    private val neiVfq25Options = listOf(
        1 to "选项一",
        2 to "选项二",
        3 to "选项三",
        4 to "选项四",
        5 to "选项五",
        6 to "不适用",
    )

    private val sleepQualityOptions = listOf(
        1 to "没有",
        2 to "偶尔",
        3 to "经常",
        4 to "几乎每天",
    )

    private val scsqOptions = listOf(
        0 to "不采用",
        1 to "偶尔采用",
        2 to "有时采用",
        3 to "经常采用",
    )

    private val socialSupportOptions = listOf(
        0 to "从不",
        1 to "偶尔",
        2 to "有时",
        3 to "经常",
    )

    private val big5OceanOptions = listOf(
        1 to "非常不符合",
        2 to "比较不符合",
        3 to "不确定",
        4 to "比较符合",
        5 to "非常符合",
    )

    private val scl90Options = listOf(
        1 to "没有",
        2 to "很轻",
        3 to "中等",
        4 to "偏重",
        5 to "严重",
    )

    private val relationshipOptions = listOf(
        1 to "很不符合",
        2 to "不太符合",
        3 to "比较符合",
        4 to "非常符合",
    )

    /**
     * Same pairs as `big5OceanOptions`, but kept as a separate list shared by the interpersonal,
     * career, work-family, entrepreneurial, risk and resilience scales.
     */
    private val newFivePointOptions = listOf(
        1 to "非常不符合",
        2 to "比较不符合",
        3 to "不确定",
        4 to "比较符合",
        5 to "非常符合",
    )

    /**
     * Shared by `self_esteem`, `pbi_parenting` and `fad_family_function`.
     */
    private val fourPointAgreementOptions = listOf(
        1 to "很不符合",
        2 to "比较不符合",
        3 to "比较符合",
        4 to "非常符合",
    )

    private val generalSelfEfficacyOptions = listOf(
        1 to "完全没有把握",
        2 to "把握较小",
        3 to "比较有把握",
        4 to "很有把握",
    )

    private val perceivedStressOptions = listOf(
        0 to "从不",
        1 to "很少",
        2 to "有时",
        3 to "经常",
        4 to "总是",
    )

    private val workEngagementOptions = listOf(
        0 to "从不",
        1 to "几乎没有",
        2 to "偶尔",
        3 to "有时",
        4 to "经常",
        5 to "几乎每天",
        6 to "每天",
    )

    private val lifeSatisfactionOptions = listOf(
        1 to "非常不同意",
        2 to "不同意",
        3 to "比较不同意",
        4 to "不确定",
        5 to "比较同意",
        6 to "同意",
        7 to "非常同意",
    )

    private val jobSatisfactionOptions = listOf(
        1 to "非常不满意",
        2 to "不满意",
        3 to "比较不满意",
        4 to "比较满意",
        5 to "满意",
        6 to "非常满意",
    )

    /**
     * Runs 1..5; the value 0 is added only by `options` for items at index 14 or above.
     */
    private val burnoutOptions = listOf(
        1 to "从不",
        2 to "很少",
        3 to "有时",
        4 to "经常",
        5 to "总是",
    )

    /**
     * Known ids return a fixed title. Otherwise the id is trimmed with its original casing kept,
     * e.g. " Foo " gives "Foo", and a blank id gives the generic title.
     */
    fun defaultName(scaleId: String): String {
        return when (scaleId.lowercase(Locale.ROOT)) {
            "sds" -> "SDS抑郁自评量表"
            "sas" -> "SAS焦虑自评量表"
            "social_support" -> "视障社交参与与支持自评量表"
            "big5_ocean" -> "大五人格自评量表（OCEAN）"
            "relationship_satisfaction" -> "恋爱婚姻满意度自评"
            "relationship_communication" -> "亲密关系沟通与冲突应对问卷"
            "relationship_attachment" -> "亲密关系依恋风格自评"
            "relationship_boundary" -> "视障者亲密关系支持与边界问卷"
            "vision_marriage_adaptation" -> "视障者婚姻适应与家庭协作问卷"
            "life_satisfaction" -> "生活满意度量表（SWLS）"
            "self_esteem" -> "罗森伯格自尊量表（RSES）"
            "general_self_efficacy" -> "一般自我效能感量表（GSES）"
            "job_satisfaction" -> "JSS工作满意度调查量表"
            "perceived_stress" -> "PSS-10知觉压力量表"
            "burnout_copenhagen" -> "CBI哥本哈根职业倦怠量表"
            "work_engagement" -> "UWES-9工作投入量表"
            "scl90" -> "90项心理症状困扰自评"
            "scsq" -> "应对方式自评量表（SCSQ）"
            "sleep_quality" -> "睡眠质量自评量表"
            "nei_vfq25" -> "NEI-VFQ-25视功能生活质量量表"
            "interpersonal_competence" -> "人际能力问卷（ICQ）"
            "career_adaptability" -> "CAAS-SF职业适应力量表短版"
            "work_family_conflict" -> "工作—家庭冲突量表"
            "entrepreneurial_self_efficacy" -> "创业自我效能感量表"
            "entrepreneurial_intention" -> "创业意向问卷"
            "risk_propensity" -> "一般风险倾向量表（GRiPS）"
            "brief_resilience" -> "简明心理韧性量表（BRS）"
            "vmb" -> "VMB视障躯体与平衡抱怨问卷"
            "pbi_parenting" -> "PBI父母养育方式量表（父母双列）"
            "fad_family_function" -> "FAD家庭功能评估（总体功能）"
            else -> scaleId.trim().ifBlank { "心理测评量表" }
        }
    }

    /**
     * `questionIndex` matters only for `burnout_copenhagen`, where null counts as index 0.
     */
    fun options(
        scaleId: String,
        questionIndex: Int? = null,
    ): List<Pair<Int, String>> {
        // "sds" has no branch of its own and reaches the `else` list together with every unknown
        // id. Example: burnout index 14 gives six options valued 0..5, while index 13 gives five
        // options valued 1..5.
        return when (scaleId.lowercase(Locale.ROOT)) {
            "self_esteem" -> fourPointAgreementOptions
            "general_self_efficacy" -> generalSelfEfficacyOptions
            "job_satisfaction" -> jobSatisfactionOptions
            "perceived_stress" -> perceivedStressOptions
            "life_satisfaction" -> lifeSatisfactionOptions
            // From question index 14 on, a "not applicable" option is offered first
            "burnout_copenhagen" -> if ((questionIndex ?: 0) >= 14) {
                // Builds a new list on each call, with 0 placed first.
                listOf(0 to "不适用（当前工作不直接接触服务对象）") + burnoutOptions
            } else {
                burnoutOptions
            }
            "work_engagement" -> workEngagementOptions
            "scl90" -> scl90Options
            "scsq" -> scsqOptions
            "sleep_quality" -> sleepQualityOptions
            "nei_vfq25" -> neiVfq25Options
            "social_support" -> socialSupportOptions
            "interpersonal_competence" -> newFivePointOptions
            "big5_ocean" -> big5OceanOptions
            "relationship_satisfaction" -> relationshipOptions
            "relationship_communication" -> relationshipOptions
            "relationship_attachment" -> relationshipOptions
            "relationship_boundary" -> relationshipOptions
            "vision_marriage_adaptation" -> relationshipOptions
            "career_adaptability" -> newFivePointOptions
            "work_family_conflict" -> newFivePointOptions
            "entrepreneurial_self_efficacy" -> newFivePointOptions
            "entrepreneurial_intention" -> newFivePointOptions
            "risk_propensity" -> newFivePointOptions
            "brief_resilience" -> newFivePointOptions
            "vmb" -> vmbOptions
            "pbi_parenting" -> fourPointAgreementOptions
            "fad_family_function" -> fourPointAgreementOptions
            "sas" -> sasOptions
            else -> sdsOptions
        }
    }

    /**
     * `sds`, `sas` and any unknown id reach the `else` branch and get 20 items.
     */
    fun questionCount(scaleId: String): Int {
        return when (scaleId.lowercase(Locale.ROOT)) {
            "self_esteem" -> 10
            "general_self_efficacy" -> 10
            "job_satisfaction" -> 36
            "perceived_stress" -> 10
            "life_satisfaction" -> 5
            "burnout_copenhagen" -> 19
            "work_engagement" -> 9
            "scl90" -> 90
            "scsq" -> 20
            "sleep_quality" -> 15
            "nei_vfq25" -> 25
            "social_support" -> 24
            "interpersonal_competence" -> 40
            "big5_ocean" -> 50
            "relationship_satisfaction" -> 12
            "relationship_communication" -> 20
            "relationship_attachment" -> 24
            "relationship_boundary" -> 24
            "vision_marriage_adaptation" -> 24
            "career_adaptability" -> 12
            "work_family_conflict" -> 10
            "entrepreneurial_self_efficacy" -> 19
            "entrepreneurial_intention" -> 20
            "risk_propensity" -> 8
            "brief_resilience" -> 6
            "vmb" -> 15
            "pbi_parenting" -> 25
            "fad_family_function" -> 12
            else -> 20
        }
    }

    /**
     * Ids without a branch here, such as `sds`, `sas`, `vmb`, `scsq` and the relationship scales,
     * get the plain "标准分" label; `scl90` has a label of its own.
     */
    fun scoreLabel(scaleId: String): String {
        return when (scaleId.lowercase(Locale.ROOT)) {
            "self_esteem" -> "理论量程位置指数（非常模标准分）"
            "general_self_efficacy" -> "理论量程位置指数（非常模标准分）"
            "job_satisfaction" -> "理论量程位置指数（非常模标准分）"
            "perceived_stress" -> "理论量程位置指数（非常模标准分）"
            "life_satisfaction" -> "理论量程位置指数（非常模标准分）"
            "burnout_copenhagen" -> "理论量程位置指数（非常模标准分）"
            "work_engagement" -> "理论量程位置指数（非常模标准分）"
            "scl90" -> "兼容位置指数"
            "interpersonal_competence" -> "理论量程位置指数（非常模标准分）"
            "fad_family_function" -> "理论量程位置指数（非常模标准分）"
            "pbi_parenting" -> "理论量程位置指数（仅接口连续参考，不单独解释）"
            "career_adaptability" -> "理论量程位置指数（非常模标准分）"
            "work_family_conflict" -> "理论量程位置指数（非常模标准分）"
            "entrepreneurial_self_efficacy" -> "理论量程位置指数（非常模标准分）"
            "entrepreneurial_intention" -> "理论量程位置指数（非常模标准分）"
            "risk_propensity" -> "理论量程位置指数（非常模标准分）"
            "brief_resilience" -> "理论量程位置指数（非常模标准分）"
            else -> "标准分"
        }
    }

    /**
     * Results that pass the continuous-profile check show the instrument's display name; all other
     * results use the stored scale name, falling back to `defaultName` when it is blank.
     */
    fun resultDisplayName(result: AssessmentResult): String {
        return if (isContinuousProfile(result)) {
            result.instrument?.displayName.orEmpty().ifBlank {
                result.scaleName.ifBlank { defaultName(result.scaleId) }
            }
        } else {
            result.scaleName.ifBlank { defaultName(result.scaleId) }
        }
    }

    /**
     * Checks the id alone; unlike the result overload, it ignores the schema and instrument
     * fields.
     */
    fun isContinuousProfile(scaleId: String): Boolean {
        return scaleId.equals("scl90", ignoreCase = true)
    }

    /**
     * Only an `scl90` result that carries the full version-2 metadata counts as a continuous
     * profile.
     */
    fun isContinuousProfile(result: AssessmentResult): Boolean {
        if (!result.scaleId.equals("scl90", ignoreCase = true)) {
            return false
        }
        // The schema version is a Gson element: objects and arrays give null, and a primitive that
        // cannot be read as an int also gives null because `runCatching` absorbs the exception.
        val schemaVersion = result.resultSchemaVersion
            ?.takeIf { it.isJsonPrimitive }
            ?.let { runCatching { it.asInt }.getOrNull() }
        // Every condition must hold. A null `instrument` or `scoreSemantics` fails the `==`
        // comparisons, and a null `clinicalCutoffsSupported` or `normReferenced` also fails
        // because null is not equal to false.
        return schemaVersion == 2 &&
            result.instrument?.displayName.orEmpty().isNotBlank() &&
            result.instrument?.instrumentStatus == "structure_adapted" &&
            result.instrument?.clinicalCutoffsSupported == false &&
            result.scoreSemantics?.rawScore.orEmpty().isNotBlank() &&
            result.scoreSemantics?.standardScore.orEmpty().isNotBlank() &&
            result.scoreSemantics?.normReferenced == false
    }

    fun isValidAnswer(
        scaleId: String,
        value: Int,
        questionIndex: Int? = null,
    ): Boolean {
        // For burnout items, pass `questionIndex`; without it, index 0 is assumed and an answer of
        // 0 is rejected.
        return options(scaleId, questionIndex).any { it.first == value }
    }

    fun defaultAnswerFocusValue(scaleId: String): Int {
        // Returns the first option's value, e.g. 0 for `vmb` and 1 for `sds`. For burnout it
        // returns 1, because no index is passed.
        return options(scaleId).firstOrNull()?.first ?: 1
    }

    fun optionText(
        scaleId: String,
        value: Int,
        questionIndex: Int? = null,
    ): String {
        // Returns an empty string when the value is not among the options for that scale and
        // index.
        return options(scaleId, questionIndex).firstOrNull { it.first == value }?.second.orEmpty()
    }

    fun introduction(scale: AssessmentScale): String {
        // Each text is normalized before the blank test, so an introduction made only of spaces
        // and newlines falls through to the description, and then to the placeholder text.
        return normalizeIntroduction(scale.introduction)
            .ifBlank {
                normalizeIntroduction(scale.description)
                    .ifBlank { "暂无量表介绍。你仍然可以开始测评。" }
            }
    }

    /**
     * Ids without a branch of their own get the generic text built from `defaultName`, so an
     * unknown id embeds its trimmed form.
     */
    fun wenQuestion(scaleId: String): String {
        return when (scaleId.lowercase(Locale.ROOT)) {
            "relationship_satisfaction" -> "请结合我的恋爱婚姻满意度自评结果，给我一份适合视障朋友阅读的关系满意度、现实沟通线索和接下来7天可执行建议。请不要替代心理咨询或关系安全干预。"
            "relationship_communication" -> "请结合我的亲密关系沟通与冲突应对问卷结果，给我一份适合视障朋友阅读的沟通模式、冲突修复建议和接下来7天可执行建议。请不要替代心理咨询或关系安全干预。"
            "relationship_attachment" -> "请结合我的亲密关系依恋风格自评结果，给我一份适合视障朋友阅读的依恋模式、关系安全感和接下来7天可执行建议。请不要替代心理咨询或关系安全干预。"
            "relationship_boundary" -> "请结合我的视障者亲密关系支持与边界问卷结果，给我一份适合视障朋友阅读的支持方式、独立边界和接下来7天可执行建议。请不要替代心理咨询或关系安全干预。"
            "vision_marriage_adaptation" -> "请结合我的视障者婚姻适应与家庭协作问卷结果，给我一份适合视障朋友阅读的婚姻适应压力、家庭协作线索和接下来7天可执行建议。请不要替代婚姻咨询、心理咨询或关系安全干预。"
            "scl90" -> "请结合我的症状自评量表结果，给我一份适合视障朋友阅读的症状困扰概况解读和接下来7天可执行建议。请不要作医学诊断，不要替代精神心理科、心理咨询或紧急帮助。"
            "big5_ocean" -> "请结合我的大五人格自评量表结果，给我一份适合视障朋友阅读的人格画像解读和接下来7天可执行建议。请不要作医学诊断，不要用于贴标签。"
            "sas" -> "请结合我的SAS测评结果，给我一份适合视障朋友阅读的状态解读和接下来7天建议。"
            "sds" -> "请结合我的SDS测评结果，给我一份适合视障朋友阅读的情绪状态解读和接下来7天建议。"
            "vmb" -> "请结合我的VMB测评结果，给我一份适合视障朋友阅读的身体不适、平衡担忧和心理困扰解读，并给出接下来7天建议。"
            "scsq" -> "请结合我的应对方式自评量表结果，给我一份适合视障朋友阅读的应对方式解读和接下来7天可执行建议。请不要作医学诊断，不要替代心理咨询。"
            "nei_vfq25" -> "请结合我的NEI-VFQ-25测评结果，给我一份适合视障朋友阅读的视功能生活质量解读和接下来7天建议。"
            "social_support" -> "请结合我的视障社交参与与支持自评量表结果，给我一份适合视障朋友阅读的社交参与、支持资源和接下来7天可执行建议。请不要作医学诊断，不要替代心理咨询。"
            "sleep_quality" -> "请结合我的睡眠质量自评量表结果，给我一份适合视障朋友阅读的睡眠质量解读和接下来7天可执行建议。请不要作医学诊断，不要建议自行用药或停药。"
            else -> "请结合我的${defaultName(scaleId)}测评结果，给我一份适合视障朋友阅读的自我观察解读和接下来7天可执行建议。请不要作医学诊断。"
        }
    }

    /**
     * Line endings are unified first, each line is trimmed, and runs of three or more newlines are
     * then cut to two. Trimming before the regex lets whitespace-only lines collapse too. Example:
     * "a\r\n \r\n\r\n  b  " becomes "a\n\n\nb" and then "a\n\nb". Spaces inside a line are left
     * alone.
     */
    fun normalizeIntroduction(value: String): String {
        return value.replace("\r\n", "\n")
            .replace('\r', '\n')
            .lineSequence()
            .joinToString("\n") { line -> line.trim() }
            .replace(Regex("\n{3,}"), "\n\n")
            .trim()
    }
}
