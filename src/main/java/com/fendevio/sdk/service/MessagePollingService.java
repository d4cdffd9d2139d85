package com.fendevio.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.RedSoptResult;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.ThreadPoolManager;

/**
 * Asks the server every minute, while a user is logged in, for the panel's red-spot counts
 * (GetDataImpl.GetRedSopt) and shows the float ball's message badge when a count is higher than
 * the one stored when its tab was last opened (the panel's "Red_Point" preferences). The badge
 * sits on the side of the ball away from the edge it is near; the ball and the panel switch it
 * through getInstance().
 */
public class MessagePollingService extends Service {
    /**
     * 60 000 ms.
     */
    private static final long POLL_INTERVAL = 60 * 1000;
    /**
     * getInstance() can create a plain object before the system creates the Service. onCreate
     * adopts the system instance only when none exists, so state lives in whichever came first,
     * and the lifecycle methods delegate to getInstance().
     */
    private static MessagePollingService instance;

    /**
     * Polls and badge updates both run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context pollContext;
    private ImageView leftView, rightView;
    private boolean nearTheLeft = true;
    private boolean prompt;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
            // Rescheduled after every poll, even while logged out, so polling picks up once a user
            // logs in.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public static synchronized MessagePollingService getInstance() {
        if (instance == null) {
            instance = new MessagePollingService();
        }
        return instance;
    }

    public static void startMessagePollingService(Context context) {
        // Polling starts on the singleton at once, without waiting for the Service to be created.
        getInstance().startPolling(context.getApplicationContext());
        context.startService(new Intent(context, MessagePollingService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (MessagePollingService.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarting is harmless: startPolling drops the pending poll first, so there is only ever
        // one chain.
        getInstance().startPolling(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the chain on the singleton, which may not be this object.
        getInstance().handler.removeCallbacks(getInstance().pollTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** (Re)starts the polling: one poll now, then one every interval. */
    private void startPolling(Context context) {
        pollContext = context;
        // Removing first keeps repeated starts from running two chains.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    private void poll() {
        // No request is made while logged out; the chain still goes on.
        if (!WancmsSDKAppService.isLogin || WancmsSDKAppService.userinfo == null) {
            return;
        }
        // Captured now, so a later startPolling with another context does not change this run.
        final Context context = pollContext;
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // The network call runs on a pool thread, off the main thread.
                final RedSoptResult result = GetDataImpl.getInstance(context).GetRedSopt();
                if (hasNew(context, result)) {
                    // The badge views are touched only on the main thread. A poll can only set
                    // prompt; it is cleared only by setImageViewPromptHide or resetPolling.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageViewPrompt();
                        }
                    });
                }
            }
        });
    }

    /** The panel's rule: a count above the stored one (-1 before the tab was ever opened). */
    static boolean hasNew(Context context, RedSoptResult result) {
        // A missing reply or a missing counts section means nothing new.
        if (result == null || result.getC() == null) {
            return false;
        }
        // The default is -1 until a tab is opened, so any count of 0 or more is new: open 0 > -1
        // shows the badge.
        SharedPreferences p = context.getSharedPreferences("Red_Point", Context.MODE_PRIVATE);
        RedSoptResult.CBean c = result.getC();
        boolean news = false;
        // A missing section adds nothing.
        if (c.getServer() != null) {
            news = p.getInt("open", -1) < c.getServer().getOpen() || p.getInt("future", -1) < c.getServer().getFuture();
        }
        if (c.getCard() != null) {
            // |= keeps what the earlier sections found.
            news |= p.getInt("total", -1) < c.getCard().getTotal() || p.getInt("log", -1) < c.getCard().getLog();
        }
        if (c.getTransaction() != null) {
            news |= p.getInt("deallog", -1) < c.getTransaction().getLog();
        }
        if (c.getPosts() != null) {
            news |= p.getInt("mainlog", -1) < c.getPosts().getLog();
        }
        return news;
    }

    /**
     * The ball's two badges: right shows while the ball is near the right edge, left near the
     * left edge.
     */
    public void setImageView(ImageView right, ImageView left) {
        rightView = right;
        leftView = left;
        // Applies the current state to the views just attached.
        checkSetImage();
    }

    public void setNearTheLeft(boolean nearTheLeft) {
        // Does not refresh the views by itself; checkSetImage has to follow.
        this.nearTheLeft = nearTheLeft;
    }

    /** Shows the badge of the ball's side while there is something new, else none. */
    public void checkSetImage() {
        if (leftView != null) {
            // At most one badge shows, and none while prompt is false.
            leftView.setVisibility(prompt && nearTheLeft ? View.VISIBLE : View.GONE);
        }
        if (rightView != null) {
            rightView.setVisibility(prompt && !nearTheLeft ? View.VISIBLE : View.GONE);
        }
    }

    public void setImageViewPrompt() {
        prompt = true;
        checkSetImage();
    }

    public void setImageViewPromptHide() {
        prompt = false;
        checkSetImage();
    }

    /** The ball was tapped: the badge goes and the next poll is a full interval away. */
    public void resetPolling() {
        setImageViewPromptHide();
        // A null pollContext means polling never started, and this does not start it.
        if (pollContext != null) {
            handler.removeCallbacks(pollTask);
            // Replaces the pending poll with one a full minute away.
            handler.postDelayed(pollTask, POLL_INTERVAL);
        }
    }
}
