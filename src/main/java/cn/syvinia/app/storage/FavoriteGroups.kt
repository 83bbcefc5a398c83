/*
 * Fixed string identifiers for favorite groups and related actions, kept in one object so every
 * caller compares against the same values.
 */
package cn.syvinia.app.storage

object FavoriteGroups {
    const val WEN = "wen"
    const val PREDICT = "predict"
    const val AUDIO = "audio"
    const val INFO = "info"
    const val FORUM = "forum"
    const val RESOURCE = "resource"
    const val JOB = "job"
    const val PROMPT = "prompt"
    const val WEBSITE_NAVIGATION = "website-navigation"
    const val UTILITY = "utility"
    const val MY = "my"
    const val ALL = "all"
    const val TAGLESS = "tagless"
    const val UNTAGGED = "untagged"
    const val TAG_PREFIX = "tag:"
    const val ADD = "add-favorite"
}
