// Stand-in for com.mukesh.OnOtpCompletionListener of the OtpView library (not served): told the
// entered text once every cell of an OtpView is filled.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
