/*
 * The screens the component can be on, with NONE meaning no screen.
 */
package screens

enum class Screen {
    NONE, WEB_VIEW, PIN, ENABLE_AUTO_FILL
}
