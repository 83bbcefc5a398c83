/*
 * Labels where a content item comes from; stored and passed by constant name.
 */
package com.syvinia.browser.nativecontent.model

enum class SourceType { NEWS, DREAM, GENERAL, WEB_FALLBACK }
