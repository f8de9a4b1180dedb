package sdk.core.internal.modules.backend.api

/** Whether the server took a report. */
internal sealed class ReportResult {
    object ReportSuccess : ReportResult()
    object ReportFailure : ReportResult()
}
