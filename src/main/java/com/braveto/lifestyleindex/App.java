/*
 * Process-wide application object that keeps a static reference to itself so helpers and receivers
 * can reach it without a context. onCreate registers one receiver for challenge accept and reject
 * broadcasts, limited to senders holding the custom permission, and for the system minute tick,
 * which drives periodic token refresh and index checks. It also binds and unbinds
 * NotificationService on request. Two static background tasks are guarded by synchronized start
 * and cancel methods so only one of each exists at a time. Toasts from background threads are
 * posted through ui_handler to the main thread.
 */
package com.braveto.lifestyleindex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.braveto.lifestyleindex.activities.ChallengeActivity;
import com.braveto.lifestyleindex.activities.LoginActivity;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.services.NotificationService;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.ErrorReporter;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.utils.NotificationHelper;
import com.braveto.lifestyleindex.utils.SimpleTask;
import com.braveto.lifestyleindex.utils.UpdateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class App extends Application {
    /**
     * Set in onCreate; getInstance returns null before then, and string() would throw
     * NullPointerException.
     */
    private static App instance;
    public HashMap<String, String> challenges;
	public static final String ACTION_ACCEPT = "action_accept";
	public static final String ACTION_REJECT = "action_reject";
    public static final String TAG = "Life1Style";
    private static String LOCK = "lock";
    private NotificationService boundService;
    public int main_w, main_h;
    public int c_scale_w, c_scale_h, c_scale_w1, c_scale_h1;
    public static SimpleTask  task, indexTask;
    public int index_main_w, index_main_h;
    public int page_challenge_w, page_challenge_h;
    public int history_w, history_h;
    public Handler ui_handler;
    /**
     * True from the bindService request until unbind; boundService is set only when
     * onServiceConnected arrives, so the two can differ for a while.
     */
    private boolean bounded;
    ArrayList<Intent> shareIntents;
    public static App getInstance() {
        return instance;
    }

    public static String string(int resId) {
        return instance.getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code later in this method and in the receiver that goes through
        // getInstance sees this object.
        instance = this;
        challenges = new HashMap<String, String>();

        // Created in onCreate, which runs on the main thread, so posts to it run there too.
        ui_handler = new Handler();
        DBHelper.getInstance().testDb();
        shareIntents = new ArrayList<Intent>();
        new ErrorReporter().init(this, new ErrorReporter.IErrorReporter() {
            @Override
            public void onErrorReport(String log) {
                LoggingManager.getInstance().appendLog(log);
                LoggingManager.getInstance().appendLog("-------------------------------------");
            }
        });
        if (LoginActivity.islogin())
            LoggingManager.getInstance().log("App onCreate");
        IntentFilter filter = new IntentFilter(ACTION_ACCEPT);
        filter.addAction(ACTION_REJECT);
        // Only senders holding JPUSH_MESSAGE can deliver accept and reject broadcasts to this
        // receiver.
        registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
        IntentFilter tickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // The same receiver also gets the system minute tick; ACTION_TIME_TICK reaches only
        // receivers registered at runtime, and it needs no permission because the system sends it.
        registerReceiver(receiver, tickFilter);
        LoginActivity.islogin();
        JPushInterface.init(this);

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_ACCEPT)) {
                NotificationHelper.cancelChallengeNotification(App.this);
                // id is the remote challenge id and db_id the local row id; both default to 0 when
                // the extra is absent.
                long lifeStypeChallengeId = intent.getLongExtra("id", 0);
                long challengeId = intent.getLongExtra("db_id", 0);
                Logs.v("LifeStyle", "Notificaiton lifeStypeChallengeId " + lifeStypeChallengeId);
                String[] whereargs = new String[]{String.valueOf(challengeId)};
                ContentValues values = new ContentValues();
                values.put("challengeStatus", Integer.valueOf(ChallengeHelper.CHALLENGE_ACCEPT));
                values.put("type", Integer.valueOf(0));
                // Marks the local row accepted and resets its type to 0 before refreshing the
                // screen and reporting the status with the remote id.
                DBHelper.getInstance().update("table_challenges", values, "_id=?", whereargs);
                ChallengeActivity.reload(App.getInstance());
                ChallengeHelper.updateStatus(lifeStypeChallengeId, ChallengeHelper.CHALLENGE_ACCEPT);
            } else if (intent.getAction().equals(ACTION_REJECT)) {
                long lifeStypeChallengeId = intent.getLongExtra("id", 0);
                long challengeId = intent.getLongExtra("db_id", 0);
                Logs.v("LifeStyle", "Notificaiton lifeStypeChallengeId " + lifeStypeChallengeId);
                // Rejection reports the status, then deletes the local row instead of updating it.
                ChallengeHelper.updateStatus(lifeStypeChallengeId, ChallengeHelper.CHALLENGE_REJECT);
                DBHelper.getInstance().deleteChallengeId(String.valueOf(challengeId));
                NotificationHelper.cancelChallengeNotification(App.this);


            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Calendar c = Calendar.getInstance();
                int min = c.get(Calendar.MINUTE);
                // The tick fires once a minute, so this runs at minutes 0, 10, 20 and so on; at 0
                // and 30 both blocks run, since 30 % 10 and 30 % 15 are both 0.
                if (min%10 == 0) {
                    LoggingManager.getScheduleInstance().log("App onReceive updateToken");
                    UpdateHelper.updateToken();
                }
                if (min%15 == 0) {
                    LoggingManager.getScheduleInstance().log("App onReceive min % 15 == 0");
                    LifeStyleHelper.checkLastIndexTime();
                }
            }
        }
    };

    @Override
    public void onTerminate() {
        LoggingManager.getInstance().log("App onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        LoggingManager.getInstance().log("App onLowMemory");
        super.onLowMemory();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            boundService = ((NotificationService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            boundService = null;
        }
    };


    public void toast(int resId) {
        toast(getString(resId));
    }

    /**
     * Toast must be shown from a thread with a Looper; background callers should use toast_ui.
     */
    public void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

    }

    public void toast_ui(final String message) {

        ui_handler.post(new Runnable() {
            @Override
            public void run() {
                App.this.toast(message);
            }
        });
    }

    /**
     * Only logs when a bound service shows no notification; it changes nothing.
     */
    public void checkNotification() {
        if (bounded) {
            if (!NotificationService.isNotificationVisible(App.getInstance())) {
                LoggingManager.getInstance().log("Service is bounded but notifification is not visible");
            }
        }
    }

    public void updateNotification() {
        // Does nothing unless the service reports its notification running and a bind has been
        // requested.
        if (!NotificationService.isNotificationRunning()) return;
        if (bounded)
            boundService.updateNotification();
    }

    public void startNotificationService() {
        LoggingManager.getInstance().log(bounded + " doBindService ");
        // The guard prevents binding twice; BIND_AUTO_CREATE creates the service if it is not
        // running.
        if (!bounded) {
            bindService(new Intent(App.getInstance(), NotificationService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
            bounded = true;
        }
    }

    public void stopNotificationService() {
        if (bounded) {
            this.unbindService(mConnection);
            bounded = false;
        }
    }

    /**
     * Synchronized on App.class so concurrent callers cannot start two tasks; a task that is
     * running or finished without being cancelled is left in place.
     */
    public static synchronized void startTask() {
        if (task == null) {
            task = ChallengeHelper.listenNewChallenge();
            AsyncTaskHelper.execute(task);
            Logs.v("LifeStyle", "Started challenges task");
        } else if (task.isCancelled()) {
            task = ChallengeHelper.listenNewChallenge();
            AsyncTaskHelper.execute(task);
            Logs.v("LifeStyle", "ReStarted challenges task");
        }
    }

    public static synchronized void cancelTask() {
        if (task != null) {
            // cancel(true) may interrupt the running task; clearing the field lets the next
            // startTask create a fresh one.
            task.cancel(true);
            task = null;
            Logs.v("LifeStyle", "Cancel challenges task");
        }
    }

    //  selfdata
    public static synchronized void startIndexTask() {
        // Same start and restart rules as startTask, applied to indexTask.
        if (indexTask == null) {
                indexTask = LifeStyleHelper.checkNewIndex();
                AsyncTaskHelper.execute(indexTask);
                Logs.v("LifeStyle", "Started selfdata task1");
        } else if (indexTask.isCancelled()) {
            indexTask = null;
                indexTask = LifeStyleHelper.checkNewIndex();
                AsyncTaskHelper.execute(indexTask);
                Logs.v("LifeStyle", "ReStarted selfdata task1");
        }
    }

    public static synchronized void cancelIndexTask() {
        if (indexTask != null) {
            indexTask.cancel(true);
            indexTask = null;
            Logs.v("LifeStyle", "Cancel selfdata task1");
        }
    }

    /**
     * True as soon as any network reports CONNECTED; false when the service is missing or none is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
