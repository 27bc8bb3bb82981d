package com.dorronex.config

class AppConfig {
    companion object {
        /** The backend: a setting that points at this machine (no trailing "/", HttpClient adds "/v1"). */
        var baseUrl: String = System.getProperty("dorronex.baseUrl", "http://127.0.0.1:8080")

        var weiXinAppId: String = "wxd0rr0nex0000001"
    }
}
