/*
 * Rejects a blank id, then fetches and parses the resource detail using getToken rather than
 * requireToken.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ResourceDetail

suspend fun SyviniaRepository.resourceDetail(id: String): ResourceDetail {
    if (id.isBlank()) throw IllegalStateException("资源记录无效，无法打开。")
    val token = getToken()
    return ResourceResponseParser.detail(api.resourceDetail(id = id, token = token))
}
