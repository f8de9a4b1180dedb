/*
 * Mutable holder for one app's language, versions, SDK, bundle, engine, install source and event
 * names.
 */
package app.install

class AppInfo(
    var language: String,
    var appVersion: String?,
    var appBuildVersion: String?,
    var sdkVersion: String,
    var sdkCodeVersion: Long,
    var bundle: String?,
    var engine: String?,
    var installationSource: String,
    var events: List<String>?
) {
    companion object
}
