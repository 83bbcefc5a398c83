/*
 * Supplies fixed, ordered lists of AccessibleRow id and label pairs for three menu levels: a home
 * menu, a list of self-rating questionnaires, and the actions shown for a single questionnaire.
 */
package cn.syvinia.app.ui

object ProfessionalTestRowsBuilder {
    fun homeRows(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("professional_assessment", "专业测评"),
            AccessibleRow("fun_tests", "心理自测"),
            AccessibleRow("ky_learning", "延伸学习"),
        )
    }

    /**
     * Each call builds a new list; the final row uses the same history id as the history row in
     * scaleRows.
     */
    fun psychologicalRows(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("sds", "SDS抑郁自评量表"),
            AccessibleRow("sas", "SAS焦虑自评量表"),
            AccessibleRow("vmb", "VMB视障躯体与平衡抱怨问卷"),
            AccessibleRow("nei_vfq25", "NEI-VFQ-25视功能生活质量量表"),
            AccessibleRow("sleep_quality", "睡眠质量自评量表"),
            AccessibleRow("scsq", "应对方式自评量表（SCSQ）"),
            AccessibleRow("social_support", "视障社交参与与支持自评量表"),
            AccessibleRow("big5_ocean", "大五人格自评量表（OCEAN）"),
            AccessibleRow("scl90", "90项心理症状困扰自评"),
            AccessibleRow("relationship_attachment", "亲密关系依恋风格自评"),
            AccessibleRow("relationship_satisfaction", "恋爱婚姻满意度自评"),
            AccessibleRow("relationship_communication", "亲密关系沟通与冲突应对问卷"),
            AccessibleRow("relationship_boundary", "视障者亲密关系支持与边界问卷"),
            AccessibleRow("vision_marriage_adaptation", "视障者婚姻适应与家庭协作问卷"),
            AccessibleRow("history", "我的测评"),
        )
    }

    /**
     * No scale id appears in these rows, so the caller has to keep track of which questionnaire is
     * open.
     */
    fun scaleRows(): List<AccessibleRow> {
        return listOf(
            AccessibleRow("intro", "量表说明"),
            AccessibleRow("start", "开始测试"),
            AccessibleRow("history", "我的测评"),
            AccessibleRow("back", "返回心理测评"),
        )
    }
}
