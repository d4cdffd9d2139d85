/*
 * Shows a draggable floating ball in the host activity's window through WindowManager, snaps it to
 * the nearest side edge with a bounce animation, and opens a detail screen when it is tapped.
 * getInstance builds one instance that inflates the layout, adds it to the window and wires a
 * touch listener. Touch events go through setTheFlyButton, which moves the window on ACTION_MOVE
 * and, on UP or CANCEL, starts the edge animation and decides from the press duration whether the
 * touch was a tap. The window params, window manager, layout and side flag are static, so the
 * static show, hide, remove and orientation calls act on the ball most recently created.
 * FloatViewConfig.ANIMATOR_RUNNING is shared as a lock: while it is set, drags and new snaps are
 * ignored, and it is cleared 500 ms after a snap ends.
 */
package com.fendevio.sdk.floatwindow;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.config.FloatViewConfig;
import com.fendevio.sdk.config.LoginMsgConfig;
import com.fendevio.sdk.domain.LogoutcallBack;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.service.MessagePollingService;
import com.fendevio.sdk.ui.FloatDetailed;
import com.fendevio.sdk.util.DimensionUtil;
import com.fendevio.sdk.util.MResource;

public class FloatViewImpl {
    protected static final String TAG = "FloatActivity";
    /**
     * Passed to startActivityForResult in jumpWeb, so the host activity can tell the detail
     * screen's result apart in onActivityResult.
     */
    public static int INTO_MAIN_REQUEST_CODE = 1001;
    RelativeLayout rl_float;
    private String flag="other";
    /**
     * Set by getInstance and cleared by removeFloat; while it is non-null, getInstance returns it
     * whatever Activity is passed.
     */
    private static FloatViewImpl instance = null;
    private Activity mContext;
    private LayoutInflater inflater;
    private ImageView mFloatView;
    private ImageView float_item_id;
    private LinearLayout item_lay;
    /**
     * Window fields are static so the static methods below can reach them without an instance.
     */
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;
    private static RelativeLayout mFloatLayout;
    /**
     * Becomes true only when the first posted snap runs; checkHorizontalAndVertical does nothing
     * until then, and removeFloat resets it.
     */
    private static boolean isInitFloat = false;

    public static OnLogoutListener logoutlistener;
    private String leftImageUrl;
    private String rightImageUrl;
    private String completeImageUrl;

    private ImageView float_fanli;
    private ImageView float_fanli1;
    private boolean isShow = false;
    private ImageView iv_new_message,iv_new_message2;
    /**
     * Written by every isLeft call as a side effect, so it always holds the side from the most
     * recent position check.
     */
    private static boolean isLeft = true;
    /**
     * 菜单中的各个标签
     */
    private LinearLayout float_item_user_lay,float_item_gift_lay,float_item_server_lay,float_item_logout_lay;
    /**
     * Recorded on ACTION_DOWN and compared with the release time in checkTime.
     */
    static long startTime;
    static int tapTimeout;
    static int touchSlop;
    private int statusBarHeight;
    /**
     * Result of the last checkTime call; true means the press was shorter than tapTimeout.
     */
    static boolean isClick = false;
    int floatStartWidth;
    private RequestOptions options;
    private Handler handler;
    private Runnable runnable;
    private int k=0;
    /**
     * Cleared on the first tap; after that setPendantLocation no longer reveals either rebate
     * badge.
     */
    private boolean fanlishow = true;
    boolean isOne = true;

    /**
     * Undoes hidFloat; before any ball has been created the layout is null and the call has no
     * effect.
     */
    public static void ShowFloat() {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
         isShow = show;
    }


    /**
     * All setup runs here, so a ball returned by getInstance is already in the window.
     */
    private FloatViewImpl(Activity cx) {
        init(cx);
    }


    /**
     * 获取FloatViewImpl实例
     *
     * @param cx
     * @return 创建失败时返回null
     */
    public static synchronized FloatViewImpl getInstance(Activity cx) {
        // If construction throws, the exception is only printed and instance stays null, so this
        // call returns null and the next call tries again.
        if (instance == null) {
            try {

                instance = new FloatViewImpl(cx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
    protected void init(Activity cx) {
        // This Activity is the context for every later service lookup, Glide load and
        // startActivityForResult.
        mContext = cx;
        initParameter(cx);
        createFloatView();
    }


    /**
     * Duration in ms of the snap after a release; the first snap on creation uses twice this, 2000
     * ms.
     */
    int animatorTime = 1000;
    private void initParameter(Context context) {
        statusBarHeight = getStatusBarHeight(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The platform's tap threshold, used by checkTime to separate taps from drags.
        tapTimeout = ViewConfiguration.getTapTimeout();
    }

    /**
     * 悬浮窗创建在这里
     */
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Log.e(TAG, "mWindowManager--->" + mWindowManager);
        // An application-level window type, which is why the window manager is taken from the
        // Activity rather than a plain context.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        // Keeps key input going to the activity underneath while the ball still receives touches.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, the origin that the
        // drag and animation code write into.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFloatLayout = (RelativeLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "wancms_float_layout"), null);
        // The layout is attached at 0,0 first; the child views are bound afterwards by init().
        mWindowManager.addView(mFloatLayout, wmParams);
        init();
    }
    /**
     * 绑定界面组件的监听事件
     */
    private void init() {
        //悬浮球
        mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
        item_lay = mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "item_lay"));
        //点击悬浮球后弹出的隐藏布局（系统中没显示，可在布局文件中修改）
        float_item_id = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_id"));
        float_item_user_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_user_lay"));
        float_item_gift_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_gift_lay"));
        float_item_server_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_server_lay"));
        float_item_logout_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_logout_lay"));
        //返利通知
        float_fanli =  mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_fanli"));
        float_fanli.setVisibility(View.VISIBLE);
        float_fanli1 = mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_fanli1"));
        //客服消息提示
        iv_new_message =  mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_new_message"));
        iv_new_message2 = mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_new_message2"));
        //拖动布局
        rl_float = mFloatLayout.findViewById(MResource.getIdByName(mContext,"id","rl_float"));
        //设置float图片
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The built-in ball drawable is shown while loading and on failure, so the ball still
        // appears when no logo URL is configured.
        options = new RequestOptions()
                .error(MResource.getIdByName(mContext, "drawable", "wancms_fload"))
                .placeholder(MResource.getIdByName(mContext, "drawable", "wancms_fload"));
        // If LOGOPIC is empty, completeImageUrl stays null and the ball shows the drawables set
        // above.
        getImageUrl();
        Glide.with(mContext).load(completeImageUrl).apply(options).into(mFloatView);
        //设置悬浮球初始贴边动画
        mFloatView.post(new Runnable() {
            @Override
            public void run() {
                isInitFloat = true;
                setFirstAnimation();
            }
        });
        //悬浮球的拖动与监听
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTheFlyButton(v, event);
                // Consuming every event keeps MOVE and UP coming to this listener.
                return true;
            }
        });
        //菜单项点击事件
        float_item_id.setOnClickListener(onclick);
        float_item_gift_lay.setOnClickListener(onclick);
        float_item_server_lay.setOnClickListener(onclick);
        float_item_user_lay.setOnClickListener(onclick);
        float_item_logout_lay.setOnClickListener(onclick);
        mFloatView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        //设置消息提示图标
        MessagePollingService.getInstance().setImageView(iv_new_message2, iv_new_message);
    }

    /**
     * 设置悬浮球动画
     */
    private void setFirstAnimation() {
        if (mFloatLayout != null && mFloatView != null) {
            // Starts a quarter of the way down; on a 1080x1920 screen y is 480 and x animates from
            // 540 to 0. The new y takes effect at the animator's first updateViewLayout.
            wmParams.y = DimensionUtil.getHeight(mContext) / 4;
            suspendedBallAnimation(mFloatView, DimensionUtil.getWidth(mContext) / 2, true, animatorTime * 2);
        }
    }
    /**
     * 点击后常驻动画并抬起后判断
     * @param v
     * @param event
     */
    private void setTheFlyButton(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                floatStartWidth = v.getWidth();
                startTime = System.currentTimeMillis();
                // Pressing swaps the edge image set after the last snap back to the full image.
                getImageUrl();
                Glide.with(mContext).load(completeImageUrl).apply(options).into(mFloatView);
                break;
            case MotionEvent.ACTION_MOVE:
                displacement(v, event);
                break;
            // CANCEL is handled like UP, so the ball still snaps to an edge when the gesture is
            // taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                liftUp(v, event);
                long endTime = System.currentTimeMillis();
                // Only the press duration decides a tap; the distance moved is not checked, so a
                // quick short drag also opens the detail screen.
                checkTime(startTime, endTime);
                if (isClick) {
                    floatClick();
                }
                break;
        }
    }

    /**
     * 设置left标识
     *
     * @param event
     */
    private void setPendantLocation(MotionEvent event) {
        // The side is taken from the raw X at each move, so the badges follow the finger across
        // the screen midpoint.
        MessagePollingService.getInstance().setNearTheLeft(isLeft(event.getRawX()));
        MessagePollingService.getInstance().checkSetImage();
        if (isLeft(event.getRawX())) {
            // Badges switch sides only until the first tap; after that both stay hidden.
            if (fanlishow) {
                float_fanli.setVisibility(View.VISIBLE);
                float_fanli1.setVisibility(View.GONE);
            }
        }else {
            if (fanlishow) {
                float_fanli1.setVisibility(View.VISIBLE);
                float_fanli.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 当悬浮球被点击
     */
    private void floatClick() {
        // The menu and both badges are hidden and fanlishow is cleared for the rest of this
        // instance's life.
        item_lay.setVisibility(View.GONE);
        float_fanli.setVisibility(View.GONE);
        float_fanli1.setVisibility(View.GONE);
        fanlishow = false;

        getImageUrl();
        Glide.with(mContext).load(completeImageUrl).apply(options).into(mFloatView);
        //点击之后取消动画
        MessagePollingService.getInstance().resetPolling();
        jumpWeb();
    }

    /**
     * 控制悬浮窗移动
     *
     * @param v
     * @param event
     */
    private void displacement(View v, MotionEvent event) {
    // Moves are ignored while a snap runs and for 500 ms after it, so a drag cannot fight the
    // animation.
    if (!FloatViewConfig.ANIMATOR_RUNNING) {
        setPendantLocation(event);
        // Centres the ball on the finger: raw (300, 800), a 120x120 view and a 60 px status bar
        // give x 240 and y 680.
        wmParams.x = (int) event.getRawX() - v.getMeasuredWidth() / 2;
        wmParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2 - statusBarHeight;
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
        }
    }

    /**
     * 抬起判断滑动
     *
     * @param v
     * @param event
     */
    private void liftUp(View v, MotionEvent event) {
        if (!FloatViewConfig.ANIMATOR_RUNNING) {
            // The lock is taken before the animation starts and released only by endAnimator, so a
            // second release during the snap starts no new one.
            FloatViewConfig.ANIMATOR_RUNNING = true;
            suspendedBallAnimation(v, event, isLeft(event.getRawX()), animatorTime);
        }
    }

    /**
     * 用时间比较是否超过设定好的要求
     *
     * @param start
     * @param end
     */
    private void checkTime(long start, long end) {
        // With a tapTimeout of 100 ms, an 80 ms press makes isClick true and a press of 100 ms or
        // more makes it false.
        isClick = !((end - start) >= tapTimeout);
    }

    /**
     * 这个函数有待修改，要分清那是onTouch里面的
     *
     * @param v
     * @param event
     * @return
     */
    private boolean getClickOnTheSuspensionBall(View v, MotionEvent event) {
        return !isClick;
    }

    /**
     * 移除浮窗
     */
    public static void removeFloat() {
        // The instance is cleared only when the window is actually removed, so getInstance can
        // then build a new ball. The init flag goes with it, so a screen-size change no longer
        // moves the removed layout.
        if (mFloatLayout != null && mWindowManager != null && instance != null) {
            mWindowManager.removeView(mFloatLayout);
            instance = null;
            isInitFloat = false;
        }
    }
    /**
     * Hides without removing; the window and instance stay, and ShowFloat brings the ball back.
     */
    public static void hidFloat() {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 判断悬浮框左右
     * @param x
     * @return
     */
    private boolean isLeft(float x) {
        // The midpoint itself counts as left: on a 1080 px wide screen x 540 is left and 541 is
        // right.
        int halfWidth = DimensionUtil.getWidth(mContext)/2;
        isLeft = true;
        if (x > halfWidth) {
            isLeft = false;
        }
        return isLeft;
    }

    /**
     * 设置最终的悬浮球图片
     *
     * @param isLeft
     * @param v
     */
    private void setEndFloatingBallPicture(boolean isLeft, View v) {
        // The edge image URL is chosen from the last parse; when that part is null, the side
        // drawable set as placeholder and error is shown.
        String imageUrl = rightImageUrl;
        RequestOptions edgeOptions;
        if (isLeft) {
            //设置左右边图片
            imageUrl = leftImageUrl;
            edgeOptions = new RequestOptions()
                    .error(MResource.getIdByName(mContext, "drawable", "wancms_fload_left"))
                    .placeholder(MResource.getIdByName(mContext, "drawable", "wancms_fload_left"));
        } else {
            // On the right side x is pushed to the full screen width, past the animation's end
            // value of width minus rl_float's width.
            wmParams.x = DimensionUtil.getWidth(mContext);
            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
            edgeOptions = new RequestOptions()
                    .error(MResource.getIdByName(mContext, "drawable", "wancms_fload_right"))
                    .placeholder(MResource.getIdByName(mContext, "drawable", "wancms_fload_right"));
        }
         getImageUrl();
        Glide.with(mContext).load(imageUrl).apply(edgeOptions).into(mFloatView);
    }
    /**
     * 结束动画
     */
    private void endAnimator() {
        // A background thread waits 500 ms before releasing the lock, so drags and releases stay
        // ignored for half a second after a snap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    FloatViewConfig.ANIMATOR_RUNNING = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 悬浮球的系统动画
     *
     * @param v
     * @param event
     * @param isLeft
     * @param time
     */
    private void suspendedBallAnimation(View v, MotionEvent event, boolean isLeft, int time) {
        // The raw screen X of the release is the animation's start value.
        suspendedBallAnimation(v, (int) event.getRawX(), isLeft, time);
    }
    /**
     * 悬浮球的系统动画
     *
     * @param view
     * @param sx
     * @param isLeft
     * @param time
     */
    private void suspendedBallAnimation(final View view, int sx, final boolean isLeft, final int time) {
        // End values are 0 on the left and screen width minus rl_float's width on the right, for
        // example 1080 − 150 = 930; the bounce interpolator eases back from that edge at the end.
        BounceInterpolator bounceInterpolator = new BounceInterpolator();
        final ValueAnimator va;
        if (isLeft) {
            va = ValueAnimator.ofInt(sx, 0);
        } else {
            va = ValueAnimator.ofInt(sx, DimensionUtil.getWidth(mContext) - rl_float.getWidth());
        }
        va.setDuration(time);
        va.setInterpolator(bounceInterpolator);
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wmParams.x = (int) animation.getAnimatedValue();
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                // The end is detected from play time in the update callback; the update that
                // reaches the duration sets the edge image and schedules the unlock.
                if (animation.getCurrentPlayTime() >= time) {
                    setEndFloatingBallPicture(isLeft, view);
                    endAnimator();
                }
            }
        });
    }


    /**
     * 解析悬浮球图片地址（完整、靠左、靠右，以逗号分隔）
     */
    private void getImageUrl() {
        // When LOGOPIC is empty, the three URL fields keep their previous values, which are null
        // before any parse.
        if (!TextUtils.isEmpty(LoginMsgConfig.LOGOPIC)) {
            String logoPic = LoginMsgConfig.LOGOPIC;
            String separator = ",";
            int firstComma = logoPic.indexOf(separator);
            // LOGOPIC is read as three comma-separated parts: full image, left-edge image,
            // right-edge image. For "a.png,b.png,c.png", firstComma is 5 and secondComma is 11,
            // giving "a.png", "b.png" and "c.png". A part that is missing (no comma before it) stays
            // null, so the edge drawables are shown for it; "a.png" alone is the full image only.
            int secondComma = firstComma < 0 ? -1 : logoPic.indexOf(separator, firstComma + 1);
            completeImageUrl = firstComma < 0 ? logoPic : logoPic.substring(0, firstComma);
            leftImageUrl = firstComma < 0 ? null : logoPic.substring(firstComma + 1, secondComma < 0 ? logoPic.length() : secondComma);
            rightImageUrl = secondComma < 0 ? null : logoPic.substring(secondComma + 1, logoPic.length());
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    private int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension and returns it in pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Meant for a change in screen size: a ball last on the right is pinned again to the new
     * width, while a left-side ball at x 0 needs no move. Nothing happens before the first snap
     * has run.
     */
    public static void checkHorizontalAndVertical(Context context) {
        if (isInitFloat && mFloatLayout != null) {
            if (!isLeft) {
                wmParams.x = DimensionUtil.getWidth(context);
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
            }
        }
    }

    /**
     * 打开悬浮窗详情页
     */
    public void jumpWeb() {
        // Opened with the host Activity, so the result comes back to its onActivityResult with
        // INTO_MAIN_REQUEST_CODE.
        Intent intent = new Intent(mContext, FloatDetailed.class);
        mContext.startActivityForResult(intent,INTO_MAIN_REQUEST_CODE);
    }
    private View.OnClickListener onclick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId()==mFloatView.getId()){
                item_lay.setVisibility(View.GONE);
                float_fanli.setVisibility(View.GONE);
                float_fanli1.setVisibility(View.GONE);
                fanlishow = false;
                getImageUrl();
                Glide.with(mContext).load(completeImageUrl).apply(options).into(mFloatView);
                //点击之后取消动画
                MessagePollingService.getInstance().resetPolling();
                jumpWeb();
            }else if(v.getId()==float_item_id.getId()){
                // The close item only hides the menu.
                item_lay.setVisibility(View.GONE);
            }else if(v.getId()==float_item_logout_lay.getId()){
                // The logout listener is told once with the current username and then cleared, so
                // a later logout tap does not call it again.
                if (logoutlistener != null) {
                    LogoutcallBack logoutcallBack = new LogoutcallBack();
                    logoutcallBack.username=WancmsSDKAppService.userinfo.username;
                    logoutlistener.logoutSuccess(logoutcallBack);
                    logoutlistener = null;
                }
                // Even with no listener, the login flag is cleared and the floating window is
                // dismissed through FloatWindowManager.
                WancmsSDKAppService.isLogin = false;
                FloatWindowManager.getInstance().dismissWindow();
            }
        }
    };

}
