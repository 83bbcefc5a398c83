/*
 * Carries an action name with optional string parameters, empty by default.
 */
package cn.syvinia.app.ui

data class FarmActionPayload(val action: String, val params: Map<String,String> = emptyMap())
