/*
 * Screen for changing the password that checks the old, new and confirmation fields locally. Only
 * input that passes every check is sent, with the stored channel and token, to the updatePwd SOAP
 * operation. On a reply whose respon is "OK" it opens LoginActivity, posts the plain string
 * "password_updata_success" on the default EventBus and finishes. Any other reply, or a failure,
 * shows a toast and keeps the screen open.
 */
package com.zs.aicolorc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zs.application.MyApplication;
import com.zs.bean.UserInfoBean;
import com.zs.login.LoginActivity;
import com.zs.net.soap.RequestParams;
import com.zs.net.soap.SoapClient;
import com.zs.net.soap.SoapManager;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.greenrobot.eventbus.EventBus;

public class UpdataPasswordActivity extends AppCompatActivity implements View.OnClickListener {
	private FrameLayout backButton,commitButton;
	private EditText oldPwdEdit,newPwdEdit,confirmPwdEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatapassword);
		initViews();
	}

	private void initViews(){
		backButton = (FrameLayout) findViewById(R.id.fl_back);
		commitButton = (FrameLayout) findViewById(R.id.fl_commit);
		oldPwdEdit = (EditText) findViewById(R.id.et_editpassword_oldpassword);
		newPwdEdit = (EditText) findViewById(R.id.et_editpassword_newpassword);
		confirmPwdEdit = (EditText) findViewById(R.id.et_editpassword_confirmpassword);
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fl_back:
			finish();
			break;
		case R.id.fl_commit:
			submitPassword();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in a fixed order, and only the first one that fails shows its toast: empty
	 * old, empty new, empty confirmation, any field under six characters, new differing from
	 * confirmation, then new equal to old. For example, old "abc123", new "abc12" and confirm
	 * "abc124" stop at the length rule, so the mismatch message is never reached.
	 */
	private void submitPassword(){
		if(TextUtils.isEmpty(oldPwdEdit.getText())){
			Toast.makeText(this, R.string.msg_input_oldpwd, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(newPwdEdit.getText())){
			Toast.makeText(this, R.string.msg_input_newpwd, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(confirmPwdEdit.getText())){
			Toast.makeText(this, R.string.msg_confirm_newpwd, Toast.LENGTH_SHORT).show();
		}else if(oldPwdEdit.getText().toString().length()<6||newPwdEdit.getText().toString().length()<6||confirmPwdEdit.getText().toString().length()<6){
            Toast.makeText(this, R.string.msg_pwd_lenth_error, Toast.LENGTH_SHORT).show();
        }else if(!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())){
			Toast.makeText(this, R.string.msg_updata_pwd_error1, Toast.LENGTH_SHORT).show();
		}else if(oldPwdEdit.getText().toString().equals(newPwdEdit.getText().toString())){
			Toast.makeText(this, R.string.msg_updata_pwd_error2, Toast.LENGTH_SHORT).show();
		}else{
            // Both passwords are sent as typed, and the confirmation field is only checked here
            // and never sent.
            RequestParams params = new RequestParams();
            params.put("Email", MyApplication.appChannel);
            params.put("token", MyApplication.appToken);
            params.put("oldPwd", oldPwdEdit.getText().toString());
            params.put("newPwd", newPwdEdit.getText().toString());
            SoapManager.getInstance(getApplicationContext())
                    .send(MyApplication.serverUrl + "/Service.asmx", "http://tempuri.org/", "updatePwd", params, new SoapClient.SoapCallback() {
                        @Override
                        public void onSuccess(SoapSerializationEnvelope envelope) throws SoapFault {
                            Log.e("UpdataPasswordActivity", "EDIT_NICKNAME: " + envelope.getResponse().toString());
                            final UserInfoBean userInfo = new Gson().fromJson(envelope.getResponse().toString(),
                                    UserInfoBean.class);
                            // A null parse result produces no toast, so the user sees nothing for
                            // that reply.
                            if (userInfo != null) {
                                // The work is moved to the UI thread so that the toasts,
                                // startActivity and finish all run there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("OK".equals(userInfo.getRespon())) {
                                            Toast.makeText(UpdataPasswordActivity.this, R.string.msg_updata_pwd_success, Toast.LENGTH_SHORT).show();
                                            // Login is opened before the event is posted and
                                            // before this screen closes, so subscribers react
                                            // while the login screen is starting.
                                            startActivity(new Intent(UpdataPasswordActivity.this, LoginActivity.class));
                                            EventBus.getDefault().post("password_updata_success");
                                            finish();
                                        } else {
                                            Toast.makeText(UpdataPasswordActivity.this, R.string.msg_updata_pwd_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UpdataPasswordActivity.this, R.string.msg_updata_pwd_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
		}
		
		
		
	}
	
}
