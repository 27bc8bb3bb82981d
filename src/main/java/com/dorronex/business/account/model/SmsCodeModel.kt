/*
 * Carries a single code string as an immutable data-class value.
 */
package com.dorronex.business.account.model

data class SmsCodeModel(
        val code: String
)
