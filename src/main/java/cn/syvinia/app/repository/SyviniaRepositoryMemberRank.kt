/*
 * Fetches a member ranking for one of three accepted types and parses the reply.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.MemberRankResult

import java.util.Locale

suspend fun SyviniaRepository.memberRank(type: String): MemberRankResult {
    // Locale.ROOT keeps lowercasing independent of the device locale, so " Gold " becomes "gold"
    // and passes the check below.
    val rankType = type.trim().lowercase(Locale.ROOT)
    if (rankType !in setOf("points", "gold", "diamond")) throw IllegalStateException("rank type invalid")

    return MemberRankParser.parse(api.memberRank(type = rankType))
}
