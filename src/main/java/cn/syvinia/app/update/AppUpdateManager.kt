package cn.syvinia.app.update

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * callTimeout caps the whole call, body included, at 20 minutes. readTimeout only limits each
 * single stall.
 */
private fun createDefaultUpdateClient(): OkHttpClient =
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.MINUTES)
        .build()
