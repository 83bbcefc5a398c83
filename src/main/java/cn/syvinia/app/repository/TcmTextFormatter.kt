/*
 * Renders a TcmItem as multi-line plain text. The name line always comes first. It is followed, in
 * a fixed order, by one "label：value" line for each non-blank field, then a blank line and a
 * disclaimer line. A blank disclaimer is replaced by a default text, and the lines are joined with
 * \n.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.TcmItem

/**
 * 中医详情的共享文本排版器。
 *
 * 空白字段不输出，末尾附带提示语。
 */
object TcmTextFormatter {

    fun detail(item: TcmItem, disclaimer: String): String {
        val lines = mutableListOf<String>()
        // This line is written even when the name is blank, so the output always has a name line.
        lines += "名称：${item.name}"
        // These two-string calls resolve to the private extension below. The member add(index,
        // element) needs an Int first argument, so it does not match.
        lines.add("编号", item.code)
        lines.add("拼音", item.pinyin)
        lines.add("别名", item.aliases)
        lines.add("分类", item.category)
        lines.add("经络", item.meridian)
        lines.add("部位", item.bodyRegion)
        lines.add("定位", item.location)
        lines.add("主治", item.indications)
        lines.add("操作提示", item.operationNote)
        lines.add("按摩注意", item.massageCaution)
        lines.add("专业提示", item.professionalNote)
        lines.add("性味", item.natureFlavor)
        lines.add("归经", item.meridianEntry)
        lines.add("功效", item.professionalEffects)
        lines.add("适应证", item.professionalIndications)
        lines.add("注意级别", item.cautionLevel)
        lines.add("毒性提示", item.toxicityNote)
        lines.add("禁忌", item.professionalContraindications)
        lines.add("出处", item.professionalSource)
        lines.add("组成", item.professionalComposition)
        lines.add("方义", item.formulaAnalysis)
        lines.add("功能", item.professionalFunction)
        lines.add("证候", item.patternIndication)
        lines.add("常见症状", item.commonSymptoms)
        lines.add("常见证型", item.commonPatterns)
        lines.add("鉴别要点", item.differentialPoints)
        lines.add("危险信号", item.redFlags)
        lines.add("照护边界", item.careBoundary)
        lines.add("英文名", item.englishName)
        lines.add("区域", item.region)
        lines.add("肌群", item.group)
        lines.add("起点", item.origin)
        lines.add("止点", item.insertion)
        lines.add("功能动作", item.actions)
        lines.add("神经支配", item.nerve)
        lines.add("相关动作", item.relatedMovements)
        lines.add("学习提示", item.learningNote)
        lines.add("风险提示", item.riskNote)
        lines.add("资料说明", item.sourceNote)
        lines.add("更新时间", item.updatedAt)
        // This empty entry leaves a blank line between the fields and the disclaimer.
        lines += ""
        // The fallback text matches the default disclaimer that the response parser uses.
        lines += "提示：${disclaimer.ifBlank { "仅供学习和从业查询参考，不能替代医生诊断、处方和治疗。" }}"
        // trim only affects the ends, such as whitespace at the end of the disclaimer. Blank lines
        // between the fields cannot occur, because blank values are never added.
        return lines.joinToString("\n").trim()
    }

    /** 仅在字段非空白时追加“标签：值”一行。 */
    private fun MutableList<String>.add(label: String, value: String) {
        // The one-argument add here is the list's own member function, not this extension, so the
        // call does not recurse.
        if (value.isNotBlank()) add("$label：$value")
    }
}
