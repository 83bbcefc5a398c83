/*
 * Queries parcel tracking by trimming and checking the company, the tracking number and the
 * receiver phone suffix in that order, then calls the repository's api only when all three pass.
 */
package cn.syvinia.app.repository

import cn.syvinia.app.model.ExpressResult

class ExpressQueryRequest(
    private val company: String,
    private val number: String,
    private val receiverPhone: String,
    private val repository: SyviniaRepository
) {
    suspend fun run(): ExpressResult = with(repository) {
        val selectedCompany = company.trim()
        val trackingNumber = number.trim()
        val phoneSuffix = receiverPhone.trim()
        if (selectedCompany.isBlank()) error("请选择快递公司。")
        if (trackingNumber.isBlank()) error("请输入快递单号。")
        // The suffix is checked after trimming, so surrounding spaces never fail validation, and
        // the first failing check decides which message is thrown.
        if (!isValidRequiredPhoneSuffix(phoneSuffix)) error("请输入收件人手机号后四位。")
        val response = api.expressQuery(
            company = selectedCompany,
            number = trackingNumber,
            receiverPhone = phoneSuffix
        )
        parseObject(unwrapDataOrThrow(response), ExpressResult::class.java)
            ?: error("快递查询暂时不可用，请稍后重试。")
    }
}
