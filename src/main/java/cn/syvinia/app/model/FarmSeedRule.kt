/*
 * Holds one seed entry: id, name and two integer amounts, all defaulted.
 */
package cn.syvinia.app.model

data class FarmSeedRule(val id: String = "", val name: String = "", val buy: Int = 0, val price: Int = 0)
