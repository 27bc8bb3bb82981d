package com.dorronex.network.model;

import com.google.gson.JsonElement;

/**
 * 网络返回的json数据
 */
public class HttpResult {
    /**返回json数据中的code值**/
    public int code;
    /**返回json数据中的msg值**/
    public String msg;
    /**返回json数据中的data值**/
    public JsonElement data;
}
