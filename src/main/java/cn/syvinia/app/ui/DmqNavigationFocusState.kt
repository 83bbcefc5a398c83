/*
 * Keeps one remembered id for each navigation level. Each take returns the id once and clears it,
 * so a focus is restored at most once.
 */
package cn.syvinia.app.ui

class DmqNavigationFocusState {
    private var homeId: String? = null
    private var menuId: String? = null
    private var threadId: String? = null
    private var floorId: String? = null

    /**
     * A null or blank id clears any stored value.
     */
    fun rememberHome(id: String?) {
        homeId = id?.takeIf { it.isNotBlank() }
    }

    fun rememberMenu(id: String?) {
        menuId = id?.takeIf { it.isNotBlank() }
    }

    fun rememberThread(id: String?) {
        threadId = id?.takeIf { it.isNotBlank() }
    }

    fun rememberFloor(id: String?) {
        floorId = id?.takeIf { it.isNotBlank() }
    }

    fun takeHome(): String? = homeId.also { homeId = null }

    fun takeMenu(): String? = menuId.also { menuId = null }

    fun takeThread(): String? = threadId.also { threadId = null }

    fun takeFloor(): String? = floorId.also { floorId = null }
}
