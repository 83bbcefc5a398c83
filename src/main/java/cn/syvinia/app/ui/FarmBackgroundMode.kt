/*
 * Names the three background modes that the audio plan chooses among.
 */
package cn.syvinia.app.ui

enum class FarmBackgroundMode { FARM, EXPLORE, BATTLE }
