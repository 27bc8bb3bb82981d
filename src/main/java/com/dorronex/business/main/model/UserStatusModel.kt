/*
 * Wraps one read-only status string in a data class.
 */
package com.dorronex.business.main.model

data class UserStatusModel(
        val status:String
)
