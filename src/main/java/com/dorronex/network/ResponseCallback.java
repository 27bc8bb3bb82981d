/*
 * Base for request callbacks: subclasses handle onError and onSuccess, while parse decodes the
 * response envelope and picks one of them by the envelope's code. It converts the data field into
 * the type given to the constructor.
 */
package com.dorronex.network;

import android.content.Intent;
import android.text.TextUtils;

import com.dorronex.business.account.AccountLoginActivity;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.config.BaseApplication;
import com.dorronex.network.model.HttpResult;

public abstract class ResponseCallback<T> {
    Class<T> type;

    public abstract void onError(String message);

    public abstract void onSuccess(T model, int code);

    public ResponseCallback(Class<T> type){
        this.type = type;
    }

    public void parse(String string) {
        String error = "";
        if (TextUtils.isEmpty(string)) {
            error = "网络失败";
            onError(error);
        }
        else {
            HttpResult httpResult = JsonUtils.fromJson(string, HttpResult.class);
            // For String targets only code 200 succeeds, passing the whole raw text. Any other
            // code skips the 2xx and 403 branches and ends at the msg error, so it never triggers
            // re-login.
            if (this.type == String.class){
                if(httpResult.code == 200){
                    onSuccess((T)string, httpResult.code);
                    return;
                }
            }
            else if(httpResult.code >= 200 && httpResult.code < 300){
                // Success also needs data to be a JSON object; arrays, primitives or missing data
                // report msg through onError.
                if (httpResult.data != null && httpResult.data.isJsonObject()) {
                    T model = JsonUtils.fromJsonElement(httpResult.data, this.type);
                    onSuccess(model, httpResult.code);
                } else onError(httpResult.msg);

                return;
            }
            else if(httpResult.code == 403){
                onError("授权过期");
                UserTokenModel.Companion.clear();
                Intent intent = new Intent();
                intent.setClass(BaseApplication.getContext(), AccountLoginActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getContext().startActivity(intent);
                return;
            }
            error = httpResult.msg;
            onError(error);
        }
    }
}
