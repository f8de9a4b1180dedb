package com.devtodev.analytics.external.anticheat

/** A receipt verification's status and the server's message about it. */
data class DTDVerifyResponse(val status: DTDReceiptStatus, val message: String?)
