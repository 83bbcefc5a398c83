/*
 * Logs out, confirms with a message and redisplays the login/register screen.
 */
package cn.syvinia.app.ui

internal suspend fun NativeListActivity.dmqLogoutSubmit() {
    viewModel.dmqLogout()
    showMessage("已退出点明圈登录。")
    showDmqLoginRegister()
}
