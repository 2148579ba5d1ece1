/*
 * Hosts a two-tab screen where the login and register fragments share one container and are
 * switched by hiding and showing rather than replacing. onCreate adds only the login fragment; the
 * register fragment is created and added the first time its tab is picked. isLoginSelected records
 * which tab is visible, so a tap on the tab already shown does nothing. Activity results are
 * forwarded to the login fragment, and showLoading/dismissLoading give the fragments one shared,
 * lazily created loading dialog.
 */
package com.zs.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.aicolorc.R;
import com.zs.widget.LoadingDialog;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout loginTabLayout,registerTabLayout;
    private TextView loginTabText,registerTabText;
    private Fragment loginFragment,registerFragment;
    private LoadingDialog loadingDialog;
    /**
     * Starts true because showDefaultFragment puts the login fragment on screen first; switchTab
     * compares against it to ignore taps on the current tab.
     */
    boolean isLoginSelected = true;    //是否显示为登录标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        showDefaultFragment();
    }

    private void showDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        loginFragment = new LoginFragment();
        // Using add instead of replace keeps this fragment attached in the container, so switchTab
        // can later hide and show it without rebuilding its views.
        transaction.add(R.id.fl_login_fragment,loginFragment);
        transaction.commit();
    }

    private void initViews() {
        loginTabLayout = (LinearLayout) findViewById(R.id.ll_login_login);
        registerTabLayout = (LinearLayout) findViewById(R.id.ll_login_register);
        loginTabText = (TextView) findViewById(R.id.tv_login_login);
        registerTabText = (TextView) findViewById(R.id.tv_login_register);
        loginTabLayout.setOnClickListener(this);
        registerTabLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_login_login:
                switchTab(true);
                break;
            case R.id.ll_login_register:
                switchTab(false);
                break;
        }
    }

    /**
     * Each branch acts only when the requested tab differs from isLoginSelected, so tapping
     * Register twice adds RegisterFragment once and commits one transaction; the tab texts swap
     * black and gray to mark the selection.
     */
    private void switchTab(boolean isToLoginTab) {
        /*切换为登录标签*/
        if(isToLoginTab){
            if(!isLoginSelected){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                isLoginSelected = true;
                loginTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
                registerTabText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                // registerFragment stays null until the register tab has been opened once, so
                // there may be nothing to hide on the way back.
                if(registerFragment != null)
                    transaction.hide(registerFragment);
                transaction.show(loginFragment);
                transaction.commit();
            }
        }
        /*切换为注册标签*/
        else{
            if(isLoginSelected){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                isLoginSelected = false;
                registerTabText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
                loginTabText.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                // Created and added on the first switch to the register tab only; later switches
                // just show the existing instance.
                if(registerFragment == null){
                    registerFragment = new RegisterFragment();
                    transaction.add(R.id.fl_login_fragment,registerFragment);
                }
                if(loginFragment != null)
                    transaction.hide(loginFragment);
                transaction.show(registerFragment);
                transaction.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loginFragment is always assigned in onCreate, and forwarding lets its onActivityResult
        // hand the data to the QQ SDK and Weibo handler.
        loginFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoading(){
         // Built once and reused; later calls only show the same dialog again, centered with zero
         // offsets.
         if(loadingDialog == null)
             loadingDialog = new LoadingDialog(this,true);
        loadingDialog.showAt(Gravity.CENTER,0,0);
    }

    public void dismissLoading(){
        // Checking both null and isShowing means a call before any showLoading, or a second call
        // in a row, does nothing.
        if(loadingDialog != null&&loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

}
