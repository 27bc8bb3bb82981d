/*
 * Receives the reply to an SMS-code request and passes successes to handleResult; errors are
 * dropped.
 */
package com.dorronex.business.account;

import com.dorronex.business.account.model.SmsCodeModel;
import com.dorronex.network.ResponseCallback;

public final class SmsCodeCallback extends ResponseCallback<SmsCodeModel> {

    SmsCodeCallback(Class dataType) {
        super(dataType);
    }

    @Override
    public void onSuccess(SmsCodeModel data, int httpCode) {
        handleResult(data, httpCode);
    }

    /**
     * Empty here, so a successful reply has no effect.
     */
    public void handleResult(SmsCodeModel data, int httpCode) {
    }

    @Override
    public void onError(String message) {

    }
}
