// Stand-in for AndPermission: checks the permissions the app holds and answers on the main looper.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.source.ActivitySource;
import com.yanzhenjie.permission.source.ContextSource;
import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.source.SupportFragmentSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {

    public static Request with(Activity activity) {
        return new Request(new ActivitySource(activity));
    }

    public static Request with(Fragment fragment) {
        return new Request(new SupportFragmentSource(fragment));
    }

    public static Request with(Context context) {
        return new Request(new ContextSource(context));
    }

    public static SettingService permissionSetting(Context context) {
        return new SettingService(new ContextSource(context));
    }

    /** True if a permission of the list is denied and the system no longer asks for it (no rationale). */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        Source source = new ActivitySource(activity);
        for (String permission : permissions) {
            if (!granted(activity, permission) && !source.isShowRationalePermission(permission))
                return true;
        }
        return false;
    }

    static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static final class Request {

        private final Source source;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private List<String> permissions = new ArrayList<>();
        private Rationale rationale;
        private Action granted;
        private Action denied;

        Request(Source source) {
            this.source = source;
        }

        public Request permission(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public Request rationale(Rationale rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request onGranted(Action action) {
            this.granted = action;
            return this;
        }

        public Request onDenied(Action action) {
            this.denied = action;
            return this;
        }

        /**
         * This never shows the system permission dialog: permissions not already held go to
         * onDenied, after the rationale if one is shown, whereas AndPermission asks the user for
         * them.
         */
        public void start() {
            final List<String> explain = new ArrayList<>();
            for (String permission : denied()) {
                if (source.isShowRationalePermission(permission))
                    explain.add(permission);
            }
            if (rationale == null || explain.isEmpty()) {
                answer();
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rationale.showRationale(source.getContext(), explain, new RequestExecutor() {
                        @Override
                        public void execute() {
                            answer();
                        }

                        @Override
                        public void cancel() {
                            deliver(denied, denied());
                        }
                    });
                }
            });
        }

        /** Answers with what is held now. */
        private void answer() {
            List<String> missing = denied();
            if (missing.isEmpty())
                deliver(granted, permissions);
            else
                deliver(denied, missing);
        }

        private List<String> denied() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!granted(source.getContext(), permission))
                    missing.add(permission);
            }
            return missing;
        }

        private void deliver(final Action action, final List<String> list) {
            if (action == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onAction(list);
                }
            });
        }
    }

}
