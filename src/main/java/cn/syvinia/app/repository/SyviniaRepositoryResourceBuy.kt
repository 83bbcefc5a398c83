/*
 * Buys a resource by building a request body from the token and the non-blank id, executing it as
 * JSON and parsing the action result.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ResourceActionResult

suspend fun SyviniaRepository.resourceBuy(id: String): ResourceActionResult {
    if (id.isBlank()) throw IllegalStateException("资源记录无效，无法购买。")
    val body = ResourceRequestBuilder.buy(requireToken(), id)
    return ResourceResponseParser.action(
        body.executeJson("资源荟萃接口返回异常，请稍后重试。"),
    )
}
