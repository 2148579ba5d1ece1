/*
 * Screen for changing the user's display name, which pre-fills an edit box with the "nickName"
 * extra and on commit sends the new name, the stored channel and the token to the updateUserName
 * SOAP operation. A reply whose respon is "OK" posts an UpdataInfoBean with the new name on the
 * default EventBus and closes the screen. Any other reply, or a transport failure, leaves the
 * screen open and shows a failure toast.
 */
package com.zs.aicolorc;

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
import com.zs.bean.UpdataInfoBean;
import com.zs.bean.UserInfoBean;
import com.zs.net.soap.RequestParams;
import com.zs.net.soap.SoapClient;
import com.zs.net.soap.SoapManager;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.greenrobot.eventbus.EventBus;

public class UpdataNickNameActivity extends AppCompatActivity implements View.OnClickListener {
	private FrameLayout backButton,commitButton;
	private EditText nickNameEdit;
	private String nickName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editnickname);
		// A missing or empty extra falls back to the placeholder string resource, so the edit box
		// never starts blank.
		nickName = TextUtils.isEmpty(getIntent().getStringExtra("nickName"))?getResources().getString(R.string.no_nickname_user):getIntent().getStringExtra("nickName");
		initViews();
	}

	private void initViews(){
		backButton = (FrameLayout) findViewById(R.id.fl_back);
		commitButton = (FrameLayout) findViewById(R.id.fl_commit);
		nickNameEdit = (EditText) findViewById(R.id.et_editnickname);
		nickNameEdit.setText(nickName); 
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
			commitNickName();
			break;
		default:
			break;
		}
	}
	
	private void commitNickName(){
		// Blank input is rejected locally with a toast, and nothing is sent.
		if(TextUtils.isEmpty(nickNameEdit.getText())){
			Toast.makeText(this, R.string.msg_input_nickname, Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			params.put("Email", MyApplication.appChannel);
			params.put("userName", nickNameEdit.getText().toString());
			params.put("token", MyApplication.appToken);
			SoapManager.getInstance(getApplicationContext())
			.send(MyApplication.serverUrl + "/Service.asmx", "http://tempuri.org/", "updateUserName",params, new SoapClient.SoapCallback() {
				@Override
				public void onSuccess(SoapSerializationEnvelope envelope) throws SoapFault {
					Log.e("EditNickNameActivity", "EDIT_NICKNAME: "+envelope.getResponse().toString());
					// The reply is parsed as JSON, and a null result shows no toast and leaves the
					// screen as it is.
					final UserInfoBean userInfo = new Gson().fromJson(envelope.getResponse().toString(),
							UserInfoBean.class);
					if(userInfo!=null){
						// runOnUiThread makes the toasts and finish run on the UI thread,
						// whichever thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if("OK".equals(userInfo.getRespon())){
									Toast.makeText(UpdataNickNameActivity.this, R.string.msg_updata_nickname_success, Toast.LENGTH_SHORT).show();
									// Subscribers receive the name the server returned rather than
									// the typed text, with an empty second field.
									EventBus.getDefault().post(new UpdataInfoBean(userInfo.getUserName(),""));
									finish();
								}else{
									Toast.makeText(UpdataNickNameActivity.this, R.string.msg_updata_nickname_fail, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(UpdataNickNameActivity.this, R.string.msg_updata_nickname_fail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
		
		
		
	}
	
}
