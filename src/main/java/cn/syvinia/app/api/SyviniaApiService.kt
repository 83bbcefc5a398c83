package cn.syvinia.app.api

/**
 * A compile-time constant, so its value is inlined wherever it is used.
 */
const val FARM_CLIENT_CONTRACT = "tingxiang_xunxiang_v1"
