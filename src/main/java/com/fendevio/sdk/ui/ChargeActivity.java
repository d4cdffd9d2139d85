/*
 * Runs the charge (top-up) screen and turns the results of payment activities started for result
 * into calls on the static paymentListener. onCreate records the amount from the "money" extra,
 * pushes a ChargeView onto the BaseActivity view stack and hides the floating window, which
 * onDestroy shows again. A shared click listener handles back buttons by popping the view stack.
 * It also opens a drop-down menu whose entries push a records, customer-service or explanation
 * view. Both static listeners are read by this class and are expected to be set before the
 * activity starts.
 */
package com.fendevio.sdk.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevio.sdk.config.ChargeConfig;
import com.fendevio.sdk.domain.OnChargerListener;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.floatwindow.FloatWindowManager;
import com.fendevio.sdk.util.BaseApplication;
import com.fendevio.sdk.util.DimensionUtil;
import com.fendevio.sdk.util.Logger;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.view.ChargeExplainView;
import com.fendevio.sdk.view.ChargeView;
import com.fendevio.sdk.view.KefuView;
import com.fendevio.sdk.view.OrderSearchView;
import com.shengpay.express.smc.enums.TransStatus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 充值页面,显示菜单列表框
 *
 */
public class ChargeActivity extends BaseActivity{
    // 设置支付回调，这里处理所有的支付回调
    public static OnPaymentListener paymentListener;
    /**
     * Read once in onCreate and handed to the ChargeView built there, so a value assigned later
     * does not reach that view.
     */
    public static OnChargerListener Chargerlistener;
    //充值提交金额需要记录
    private double charge_money;
    /**
     * Points at the most recently created activity; onDestroy does not reset it.
     */
    public static ChargeActivity instance = null;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private InputMethodManager im;
    /**
     * Rebuilt on every showPopupWindow call and dismissed when a menu item is picked.
     */
    private PopupWindow popupWindow;
    /**
     * Created on first use and reused by every later popup; it reads the menus list directly.
     */
    private ChargeMenuSelectAdapter adapter;
    /**
     * Filled by the iv_ingame click only while empty, so repeated taps never add the three labels
     * twice.
     */
    private List<String> menus = new ArrayList<String>();

    private class ChargeMenuSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row. The label is set on every call because
            // a recycled row still shows an earlier entry.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(MResource.getIdByName(ChargeActivity.this, "layout", "ttw_menu_list_item"), null);
            }
            TextView tv_menuname = (TextView) convertView.findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_menuname"));
            tv_menuname.setText(menus.get(position));
            return convertView;
        }
    }

    /**
     * Does nothing when resultCode equals CHARGE_ERROR_COME_BACK. Otherwise three request and
     * result pairs are checked in turn, each reporting once to paymentListener. After them,
     * WaitConfirmationActivity is started whichever branch matched.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != ChargeConfig.CHARGE_ERROR_COME_BACK){
            // Reads the "returnValue" string from data, so this pair requires a non-null Intent.
            // TransStatus sorts the value into three cases: success reports charge_money; failure
            // gives code -1; anything else gives code -2, meaning the user did not finish paying.
            if (requestCode == 66537) {
                    if (resultCode == 1002) {
                        String payResult=data.getStringExtra("returnValue");
                        if(UConstants.isdebug) {
                            Logger.msg("盛付通支付返回数据="+payResult);
                        }
                        if(TransStatus.isSuccess(payResult)){
                            PaymentCallbackInfo backInfo=new PaymentCallbackInfo();
                            backInfo.money = charge_money;
                            backInfo.msg = "支付成功";
                            paymentListener.paymentSuccess(backInfo);
                        }else if(TransStatus.isFailed(payResult)){
                            PaymentErrorMsg errorinfo=new PaymentErrorMsg();
                            errorinfo.code = -1;
                            errorinfo.money = charge_money;
                            errorinfo.msg = "支付失败";
                            paymentListener.paymentError(errorinfo);
                        }else{
                            PaymentErrorMsg errorinfo=new PaymentErrorMsg();
                            errorinfo.code = -2;
                            errorinfo.money = charge_money;
                            errorinfo.msg = "用户未完成支付";
                            paymentListener.paymentError(errorinfo);
                        }
                        // finish() only asks the activity to close, so the remaining checks and
                        // the start of the waiting screen below still run.
                        finish();
                    }
            }
		/* 如果requestCode == 300 说明是微信的回调 */
            if (requestCode == 300 && resultCode == 0) {
                // Reads the shared static BaseApplication.resp; while it is null no callback is
                // made and this branch does not finish. errCode -2 maps to code -2 (cancelled), -1
                // to code -1 (signature error), and 0 to success. Any other value maps to code -3.
                if(BaseApplication.resp!=null){
                    if(BaseApplication.resp.errCode==-2){
                        PaymentErrorMsg errorinfo=new PaymentErrorMsg();
                        errorinfo.code = -2;
                        errorinfo.money = charge_money;
                        errorinfo.msg = "支付失败,取消了支付";
                        paymentListener.paymentError(errorinfo);
                    }else if(BaseApplication.resp.errCode==-1){
                        PaymentErrorMsg errorinfo=new PaymentErrorMsg();
                        errorinfo.code = -1;
                        errorinfo.money = charge_money;
                        errorinfo.msg = "支付失败,应用签名错误";
                        errorinfo.msg = "支付失败,应用签名错误";
                        paymentListener.paymentError(errorinfo);
                    }else if(BaseApplication.resp.errCode==0){
                        PaymentCallbackInfo backInfo=new PaymentCallbackInfo();
                        backInfo.money = charge_money;
                        backInfo.msg = "支付成功";
                        paymentListener.paymentSuccess(backInfo);
                    }else{
                        PaymentErrorMsg errorinfo=new PaymentErrorMsg();
                        errorinfo.code = -3;
                        errorinfo.money = charge_money;
                        errorinfo.msg = "支付失败";
                        paymentListener.paymentError(errorinfo);
                    }
                    finish();
                }
            }
            // Always reports success with money 0.0. The message says the real outcome of a web
            // payment is decided by the backend notice.
            if (requestCode == 200 && resultCode == 300) {
                PaymentCallbackInfo backInfo=new PaymentCallbackInfo();
                backInfo.msg = "这不是准确回调，网页支付是否成功以后台通知为准";
                backInfo.money = 0.0;
                paymentListener.paymentSuccess(backInfo);
                finish();
            }
            // Reached for every resultCode other than CHARGE_ERROR_COME_BACK, including after a
            // branch above has already delivered a callback.
            startActivity(new Intent(ChargeActivity.this,WaitConfirmationActivity.class));
            finish();
        }}

    /**
     * 显示下拉列表
     * @param v
     */
    private void showPopupWindow(View v) {
        if (adapter == null) {
            adapter = new ChargeMenuSelectAdapter();
        }
        // A new content view and PopupWindow are built on each call; only the adapter is shared
        // between calls.
        View contentView = getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "ttw_menu_list"), null);

        ListView lv_menus = (ListView) contentView.findViewById(MResource.getIdByName(this, "id", "lv_menu"));
        popupWindow = new PopupWindow(contentView, DimensionUtil.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // A background drawable is set because, on older platform versions, PopupWindow dismisses
        // on outside touch or the back key only when it has a background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] offset = new int[2];
        // getWidth returns the width given to the constructor, 100dp, so the x offset is -90dp. At
        // density 2 that is -200 + 20 = -180px, shifting the popup left of the anchor.
        offset[0] = -popupWindow.getWidth() + DimensionUtil.dip2px(this, 10);
        offset[1] = 0;
        popupWindow.showAsDropDown(v, offset[0], offset[1]);

        // A transparent cache color hint keeps the list from flashing a solid background while it
        // scrolls.
        lv_menus.setCacheColorHint(0x00000000);
        lv_menus.setAdapter(adapter);
        lv_menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are matched by label text, so these strings must equal the ones added in
                // the iv_ingame handler. Each pushes its view and passes it the shared onclick so
                // its back button pops it again.
                String menu = menus.get(position);
                popupWindow.dismiss();
                if ("充值记录".equals(menu)) {
                    OrderSearchView orderSearchView = new OrderSearchView(ChargeActivity.this);
                    pushView2Stack(orderSearchView.getContentView());
                    orderSearchView.setBackOnlist(onclick);
                    return;
                }
                if ("联系客服".equals(menu)) {
                    KefuView ttwKefuView = new KefuView(ChargeActivity.this);
                    pushView2Stack(ttwKefuView.getContentView());
                    ttwKefuView.setBackOnclik(onclick);
                    return;
                }
                if ("充值说明".equals(menu)) {
                    ChargeExplainView explainView = new ChargeExplainView(ChargeActivity.this);
                    pushView2Stack(explainView.getContentView());
                    explainView.setBackOnclik(onclick);
                    return;
                }

            }
        });
    }
    /**
     * Shared by ChargeView and every menu view. tv_back resets orientation to sensor and pops the
     * top view; iv_ingame opens the menu anchored on the tapped view.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == MResource.getIdByName(ChargeActivity.this, "id", "tv_back")) {
                ChargeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // 判断返回菜单时第一个页面还是登录页面。
                if (!isTop()) {
                    popViewFromStack();
                } else {
                    popViewFromStack();
                    if (!ChargeView.ischarge) {
                    }
                    // 如果到了第一个页面
                }
            } else if (v.getId() == MResource.getIdByName(ChargeActivity.this, "id", "iv_ingame")) {
                if (menus.size() <= 0) {
                    menus.add("充值记录");
                    menus.add("联系客服");
                    menus.add("充值说明");
                }
                showPopupWindow(v);
            }

        }
    };

    /**
     * The amount is read before any result can arrive. The ChargeView becomes the first view on
     * the stack, and the floating window stays hidden until onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.msg("询问用户存储权限");
        charge_money=getIntent().getDoubleExtra("money",0);
        instance=this;
        //设置键盘不会遮挡布局
        ChargeActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);;
        ChargeView chargeView=new ChargeView(this, Chargerlistener);
        chargeView.setBackOnlist(onclick);
        pushView2Stack(chargeView.getContentView());
        //隐藏悬浮窗
        FloatWindowManager.getInstance().inAppHideFloat();

    }


    @Override
    protected void onDestroy() {
        // The floating window is shown again before the base class tears the activity down.
        FloatWindowManager.getInstance().inAppShowFloat();
        super.onDestroy();
    }


}
