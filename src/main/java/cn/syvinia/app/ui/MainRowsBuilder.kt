/*
 * Builds the main menu rows in a fixed order. Info, quick query, audio, forum, member and notice
 * rows always appear, while resource, job, tutorial, assessment and game rows appear only when
 * their HomeModuleSettings flag is on.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.HomeModuleSettings

object MainRowsBuilder {
    /**
     * Returns the label for the list loading wait sound setting, naming whether it is on or off.
     */
    fun listLoadingSoundLabel(enabled: Boolean): String =
        if (enabled) "列表加载等待音：已开启" else "列表加载等待音：已关闭"

    fun build(
        settings: HomeModuleSettings = HomeModuleSettings.DEFAULT,
        listLoadingSoundEnabled: Boolean = true,
    ): List<AccessibleRow> = buildList {
        add(AccessibleRow("info", "资讯"))
        add(AccessibleRow("utility_query", "快查"))
        if (settings.resourceEnabled) add(AccessibleRow("resource", "资源"))
        if (settings.jobEnabled) add(AccessibleRow("job", "招聘"))
        if (settings.tutorialEnabled) add(AccessibleRow("tutorial-home", "教程"))
        add(AccessibleRow("audio", "音频"))
        if (settings.assessmentEnabled) add(AccessibleRow("professional_test", "测评"))
        if (settings.gameEnabled) add(AccessibleRow("leisure", "游戏"))
        addAll(
            listOf(
                AccessibleRow("forum", "盲网"),
                AccessibleRow("member", "会员"),
                AccessibleRow("notice_center", "通知"),
            ),
        )
    }
}
