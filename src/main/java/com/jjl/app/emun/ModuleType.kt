package com.jjl.app.emun

/**
 * The app's modules, by the application id their adverts carry.
 */
enum class ModuleType(val applicationId: String) {
    Mall("com.dorreria.mall")
}
