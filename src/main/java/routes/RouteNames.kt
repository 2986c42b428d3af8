package routes

/** The web app's routes the native side opens. */
object RouteNames {
    val routes = listOf("/login", "/register", "/accounts", "/account-details", "/settings")
}
