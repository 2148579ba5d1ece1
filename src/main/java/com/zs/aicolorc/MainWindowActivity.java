/*
 * Runs the main camera screen: once CameraActivity calls initViews, it starts the camera, builds
 * seven game modules in a fixed order and shows them as ViewPager pages. A single currentModule
 * receives every preview frame, colour tap and touch, and its renderer is the filter the camera
 * draws with. A page change hides the old module, attaches the new renderer, then shows the new
 * module. The settings menu opens help or other screens, and EventBus subscriptions, registered in
 * onCreate and unregistered in onDestroy, keep nickName current for the nickname screen.
 */
package com.zs.aicolorc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.cameraview.CameraView;
import com.zs.bean.UpdataInfoBean;
import com.zs.bean.UserInfoBean;
import com.zs.camera.CameraActivity;
import com.zs.camera.ModuleAdapter;
import com.zs.login.LoginActivity;
import com.zs.modes.BrandishModule;
import com.zs.modes.CenterModule;
import com.zs.modes.CollectMode;
import com.zs.modes.CoupleMode;
import com.zs.modes.FingerMode;
import com.zs.modes.MagicColorMode;
import com.zs.modes.PokeBalloonModule;
import com.zs.shader.GameModule;
import com.zs.widget.HelperDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：相机之上的七种游戏模式，左右滑动切换模式。
 */
public class MainWindowActivity extends CameraActivity {

    /**
     * Built from the same list as the pages, so getTab(position) returns the very module instance
     * that was bound for that page.
     */
    private ModuleAdapter moduleAdapter;
    /**
     * Set in initViews and replaced on each page change; the frame, tap and touch callbacks below
     * rely on initViews having run first.
     */
    private GameModule currentModule;
    /**
     * Last user name seen in a login or nickname event; it is null before either arrives and after
     * a successful password change, and it is handed to the nickname screen as an extra.
     */
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 权限回调中的 initViews 要查找的控件都在这个布局里
        setContentView(R.layout.activity_main_window);
        // Registered before any view work, so the three subscriber methods can receive events for
        // the whole lifetime of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, which ends event delivery to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The superclass call comes first because the next step uses cameraView.
        super.initViews();
        // 权限回调在 onResume 之后才到，此时 cameraView 刚创建，相机在这里启动
        cameraView.start();
        // 模式在相机初始化之后创建（闪闪模式要用 getCameraRenderer）
        List<GameModule> modules = new ArrayList<>();
        // The add order is the page order: index 0, the first page, becomes the initial
        // currentModule.
        modules.add(new BrandishModule(this));
        modules.add(new CenterModule(this));
        modules.add(new CollectMode(this));
        modules.add(new FingerMode(this));
        modules.add(new CoupleMode(this));
        modules.add(new MagicColorMode(this));
        modules.add(new PokeBalloonModule(this));
        // Every module binds its views before the adapter or the pager exists.
        for (GameModule module : modules) {
            module.bindViews();
        }
        // 第一个模式的滤镜要在 surface 出现之前交给相机
        currentModule = modules.get(0);
        setBeautyProcessor(currentModule.renderer);

        moduleAdapter = new ModuleAdapter(getSupportFragmentManager(), modules);
        ViewPager moduleViewPager = (ViewPager) findViewById(R.id.module_viewpager);
        moduleViewPager.setAdapter(moduleAdapter);
        moduleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order matters: the old module is hidden while currentModule still points to it,
                // and the new renderer is attached before onShow, so the module shows with its
                // filter already in place.
                currentModule.onHide();
                currentModule = moduleAdapter.getTab(position);
                attachProcessor(currentModule.renderer);
                currentModule.onShow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.bottomlayout_clear).setOnClickListener(buttonListener);
        findViewById(R.id.toplayout_setting).setOnClickListener(buttonListener);
        // ViewPager does not report its initial page through onPageSelected, so the first module
        // is shown here directly.
        currentModule.onShow();
    }

    @Override
    protected void onFrameReady(CameraView cameraView, byte[] data, int width, int height, int facing) {
        currentModule.onPreviewFrame(cameraView, data, width, height, facing);
    }

    @Override
    protected void onColorPicked(int x, int y, int color) {
        currentModule.onTap(x, y, color);
    }

    @Override
    public void onTouchPoint(MotionEvent event, int x, int y) {
        currentModule.onTouch(event, x, y);
    }

    /**
     * 清除按钮重置当前模式，设置按钮弹出菜单。
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any other id falls through and does nothing.
            switch (view.getId()) {
                case R.id.bottomlayout_clear:
                    currentModule.reset();
                    break;
                case R.id.toplayout_setting:
                    showSettingMenu();
                    break;
            }
        }
    };

    /**
     * 设置菜单：帮助、登录、修改昵称、修改密码、关于。
     */
    private void showSettingMenu() {
        new AlertDialog.Builder(this).setItems(R.array.setting_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index in R.array.setting_menu, so these cases must stay in
                // the same order as the items of that array.
                switch (which) {
                    case 0:
                        HelperDialog helperDialog = new HelperDialog(MainWindowActivity.this, 0);
                        // loadImage 需要 onCreate 之后的控件
                        helperDialog.create();
                        // The current module decides what help the dialog shows.
                        currentModule.showHelp(helperDialog);
                        break;
                    case 1:
                        startActivity(new Intent(MainWindowActivity.this, LoginActivity.class));
                        break;
                    case 2:
                        // nickName may still be null here if no login or nickname event has
                        // arrived.
                        startActivity(new Intent(MainWindowActivity.this, UpdataNickNameActivity.class)
                                .putExtra("nickName", nickName));
                        break;
                    case 3:
                        startActivity(new Intent(MainWindowActivity.this, UpdataPasswordActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(MainWindowActivity.this, AboutActivity.class));
                        break;
                }
            }
        }).show();
    }

    /**
     * All three subscribers use ThreadMode.MAIN, so nickName is only read and written on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(UserInfoBean userInfo) {
        nickName = userInfo.getUserName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameUpdated(UpdataInfoBean info) {
        nickName = info.getUserName();
    }

    /**
     * 修改密码后需要重新登录，昵称等新的登录结果。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordUpdated(String message) {
        // Only this exact message clears the name; other String events are ignored, and the
        // constant-first equals also copes with a null message.
        if ("password_updata_success".equals(message)) {
            nickName = null;
        }
    }
}
