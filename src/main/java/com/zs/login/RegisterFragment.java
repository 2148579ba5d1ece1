/*
 * Shows the registration tab and registers an email account. A tap on the register button runs
 * checks in a fixed order, and the first failing check shows its toast and stops. Only when all
 * checks pass does it show the host LoginActivity's loading indicator and send an emailRegister
 * SOAP request. Both the reply and the failure callbacks move to the UI thread, dismiss the
 * indicator and toast the outcome, so the host must be a LoginActivity.
 */
package com.zs.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zs.aicolorc.R;
import com.zs.application.MyApplication;
import com.zs.bean.UserInfoBean;
import com.zs.net.soap.RequestParams;
import com.zs.net.soap.SoapClient;
import com.zs.net.soap.SoapManager;
import com.zs.util.EmailUtils;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 注册标签：邮箱、密码、确认密码，通过应用服务器注册
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and read only when the button is tapped.
     */
    private EditText emailEdit, passwordEdit, confirmEdit;
    private Button registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        emailEdit = (EditText) rootView.findViewById(R.id.et_register_email);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_register_password);
        confirmEdit = (EditText) rootView.findViewById(R.id.et_register_confirm);
        registerButton = (Button) rootView.findViewById(R.id.btn_register);
        // The fragment itself handles the click and filters by view id.
        registerButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register)
            register();
    }

    /*通过邮箱注册*/
    private void register() {
        // Example: with an email that EmailUtils accepts and the password "12345", the length
        // check fails (5 < 6), so the length toast is shown and no request is sent; the mismatch
        // check runs only after this one.
        if (TextUtils.isEmpty(emailEdit.getText()))
            Toast.makeText(getActivity(), R.string.msg_email_is_null, Toast.LENGTH_SHORT).show();
        else if (!EmailUtils.isEmail(emailEdit.getText().toString()))
            Toast.makeText(getActivity(), R.string.msg_email_is_error, Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(passwordEdit.getText()))
            Toast.makeText(getActivity(), R.string.msg_pwd_is_null, Toast.LENGTH_SHORT).show();
        else if (passwordEdit.getText().toString().length() < 6)
            Toast.makeText(getActivity(), R.string.msg_pwd_lenth_error, Toast.LENGTH_SHORT).show();
        else if (!passwordEdit.getText().toString().equals(confirmEdit.getText().toString()))
            Toast.makeText(getActivity(), R.string.msg_register_pwd_mismatch, Toast.LENGTH_SHORT).show();
        else {
            // The activity is captured once, and the callbacks use this reference instead of
            // calling getActivity again after the request returns.
            final Activity activity = getActivity();
            ((LoginActivity) activity).showLoading();
            RequestParams params = new RequestParams();
            params.put("Email", emailEdit.getText().toString());
            params.put("pwd", passwordEdit.getText().toString());
            // Same endpoint and namespace as the SOAP logins in LoginUtils.
            SoapManager.getInstance(activity.getApplicationContext())
                    .send(MyApplication.serverUrl + "/Service.asmx", "http://tempuri.org/", "emailRegister", params, new SoapClient.SoapCallback() {
                        @Override
                        public void onSuccess(SoapSerializationEnvelope envelope) throws SoapFault {
                            // Parsing happens in the callback; the UI work is then posted with
                            // runOnUiThread.
                            final UserInfoBean userInfo = new Gson().fromJson(envelope.getResponse().toString(), UserInfoBean.class);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((LoginActivity) activity).dismissLoading();
                                    // "OK" means registered and "exist" means the email is taken;
                                    // any other respon or a null parse result falls to the generic
                                    // failure toast.
                                    if (userInfo != null && "OK".equals(userInfo.getRespon()))
                                        Toast.makeText(activity, R.string.msg_register_success, Toast.LENGTH_SHORT).show();
                                    else if (userInfo != null && "exist".equals(userInfo.getRespon()))
                                        Toast.makeText(activity, R.string.msg_register_exist, Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(activity, R.string.msg_register_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((LoginActivity) activity).dismissLoading();
                                    // A transport failure shows the same toast as an unrecognised
                                    // reply.
                                    Toast.makeText(activity, R.string.msg_register_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        }
    }
}
