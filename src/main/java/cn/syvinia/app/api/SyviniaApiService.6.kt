package cn.syvinia.app.api

interface SyviniaApiService {
}
