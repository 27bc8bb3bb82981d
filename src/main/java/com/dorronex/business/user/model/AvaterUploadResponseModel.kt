/*
 * Carries the path string returned by an avatar upload response.
 */
package com.dorronex.business.user.model

data class AvaterUploadResponseModel(
        val path: String
)
