/*
 * Stand-in for SoulPermission (com.qw.soul.permission.SoulPermission; the library is not served
 * by any registry). Checks runtime permissions with ContextCompat and requests missing ones
 * through the activity on top, using a headless fragment that receives the result. The
 * application is taken from the running ActivityThread, and the top activity is tracked with
 * ActivityLifecycleCallbacks registered on first use.
 */
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoulPermission {

    private static final String FRAGMENT_TAG = "soul_permission_request";
    private static final int REQUEST_CODE = 0x50;
    private static SoulPermission instance;

    private final Application application;
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    private SoulPermission(Application application) {
        this.application = application;
        Activity resumed = findResumedActivity();
        if (resumed != null) {
            topActivity = new WeakReference<>(resumed);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static synchronized SoulPermission getInstance() {
        // one per running application (a device has one; each Robolectric test starts a new one, whose activities and
        // permissions the previous instance would not see)
        if (instance == null || instance.application != currentApplication()) {
            instance = new SoulPermission(currentApplication());
        }
        return instance;
    }

    public Permission checkSinglePermission(String permission) {
        return new Permission(permission, ContextCompat.checkSelfPermission(application, permission));
    }

    public void checkAndRequestPermission(String permission, final CheckRequestPermissionListener listener) {
        checkAndRequest(new String[]{permission}, new ResultListener() {
            @Override
            public void onResult(Permission[] all, Permission[] refused) {
                if (refused.length == 0) {
                    listener.onPermissionOk(all[0]);
                } else {
                    listener.onPermissionDenied(refused[0]);
                }
            }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, final CheckRequestPermissionsListener listener) {
        checkAndRequest(permissions.getPermissionsString(), new ResultListener() {
            @Override
            public void onResult(Permission[] all, Permission[] refused) {
                if (refused.length == 0) {
                    listener.onAllPermissionOk(all);
                } else {
                    listener.onPermissionDenied(refused);
                }
            }
        });
    }

    interface ResultListener {
        void onResult(Permission[] all, Permission[] refused);
    }

    private void checkAndRequest(final String[] names, final ResultListener listener) {
        Permission[] checked = new Permission[names.length];
        boolean allGranted = true;
        for (int i = 0; i < names.length; i++) {
            checked[i] = checkSinglePermission(names[i]);
            allGranted &= checked[i].isGranted();
        }
        if (allGranted) {
            listener.onResult(checked, new Permission[0]);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request(names, listener);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    request(names, listener);
                }
            });
        }
    }

    private void request(String[] names, ResultListener listener) {
        Activity activity = topActivity.get();
        if (activity == null || activity.isFinishing()) {
            activity = findResumedActivity();
        }
        if (activity instanceof FragmentActivity && !((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            RequestFragment fragment = new RequestFragment();
            fragment.names = names;
            fragment.listener = listener;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else if (activity != null && !activity.isFinishing()) {
            PlatformRequestFragment fragment = new PlatformRequestFragment();
            fragment.names = names;
            fragment.listener = listener;
            activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else {
            // No activity can show the system dialog: report the current state as the answer.
            deliver(names, null, listener);
        }
    }

    private static void deliver(String[] names, int[] grantResults, ResultListener listener) {
        SoulPermission soul = getInstance();
        Permission[] all = new Permission[names.length];
        List<Permission> refused = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            int result = grantResults != null && i < grantResults.length
                    ? grantResults[i]
                    : ContextCompat.checkSelfPermission(soul.application, names[i]);
            all[i] = new Permission(names[i], result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                refused.add(all[i]);
            }
        }
        listener.onResult(all, refused.toArray(new Permission[0]));
    }

    /** Headless fragment of a FragmentActivity that asks for the permissions and hands back the answer. */
    public static class RequestFragment extends Fragment {
        String[] names;
        ResultListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (names == null) {
                // Re-created by the system after the request it belonged to: nothing to answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(names, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            ResultListener l = listener;
            listener = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            deliver(names, grantResults.length == names.length ? grantResults : null, l);
        }
    }

    /** The same for an activity that is not a FragmentActivity. */
    @SuppressWarnings("deprecation")
    public static class PlatformRequestFragment extends android.app.Fragment {
        String[] names;
        ResultListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (names == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(names, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            ResultListener l = listener;
            listener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            deliver(names, grantResults.length == names.length ? grantResults : null, l);
        }
    }

    private static Application currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            Application application = (Application) method.invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("SoulPermission: no running application");
    }

    /** The resumed activity of the running ActivityThread, when the platform exposes it. */
    private static Activity findResumedActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
