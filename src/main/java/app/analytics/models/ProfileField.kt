/*
 * Fixed profile fields, each carrying its lowercase string key.
 */
package app.analytics.models

enum class ProfileField(val key: String) {
    Name("name"),
    Email("email"),
    Phone("phone"),
    Photo("photo"),
    Gender("gender"),
    Age("age"),
    Cheater("cheater");

    companion object
}
