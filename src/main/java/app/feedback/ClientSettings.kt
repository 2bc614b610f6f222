package app.feedback

/**
 * Values the app's code does not hold: the OAuth client id and secret sent to the auth server, and
 * the feedback server's base URL and Authorization value. They are read from the JVM system
 * properties koimeeter.client_id, koimeeter.client_secret, koimeeter.feedback_url and
 * koimeeter.feedback_authorization, and are empty when unset.
 */
internal object ClientSettings {
    val clientId: String get() = setting("client_id")
    val clientSecret: String get() = setting("client_secret")
    val feedbackUrl: String get() = setting("feedback_url")
    val feedbackAuthorization: String get() = setting("feedback_authorization")

    private fun setting(name: String): String = System.getProperty("koimeeter.$name", "")
}
