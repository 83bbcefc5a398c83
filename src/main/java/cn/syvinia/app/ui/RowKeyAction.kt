/*
 * Key actions a row can take: none, primary or secondary.
 */
package cn.syvinia.app.ui

enum class RowKeyAction {
    NONE,
    PRIMARY,
    SECONDARY
}
