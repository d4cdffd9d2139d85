/*
 * Shows the vouchers the server offers for one recharge amount in a dialog, lets the user toggle
 * each one, and hands the ticked ones back on confirm. setDeduction must be called before the
 * dialog is shown, because initView starts the request at once and sends the amount stored there.
 * The voucher list is shared by the adapter, the background request and the confirm button: the
 * request refills it in place, itemClick flips the selected flag of its entries, and confirm
 * collects the flagged ones.
 */
package com.fendevio.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.adapter.DeductionNewAdapter2;
import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.domain.SetOnSelectDeduction;
import com.fendevio.sdk.util.GetDataImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券选择弹窗：列出本次充值可用的代金券，点击选中或取消，确定后把选中的代金券交回充值页。
 */
public class DeductionFragment2 extends FloatDialogFragment implements DeductionNewAdapter2.OnDeductionNewListener {
    private SetOnSelectDeduction onSelectDeduction;
    private double money;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<DeductionInfo> deductionInfos = new ArrayList<DeductionInfo>();
    private DeductionNewAdapter2 adapter;
    private TextView tv_tip;

    /**
     * @param onSelectDeduction 接收选中的代金券
     * @param money             充值金额，服务器按它筛选可用的代金券
     */
    public void setDeduction(SetOnSelectDeduction onSelectDeduction, double money) {
        this.onSelectDeduction = onSelectDeduction;
        this.money = money;
    }

    @Override
    protected String getLayoutName() {
        return "wancms_fragment_deduction2";
    }

    @Override
    protected void initView(View view) {
        ListView listView = (ListView) find(view, "deduction_listview");
        tv_tip = (TextView) find(view, "tv_tip");
        adapter = new DeductionNewAdapter2(getActivity(), deductionInfos, this);
        listView.setAdapter(adapter);
        find(view, "deduction_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        find(view, "deduction_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection lives on the DeductionInfo objects themselves; when nothing is ticked,
                // an empty list is still passed on.
                List<DeductionInfo> selected = new ArrayList<DeductionInfo>();
                for (DeductionInfo info : deductionInfos) {
                    if (info.isSelected()) {
                        selected.add(info);
                    }
                }
                if (onSelectDeduction != null) {
                    onSelectDeduction.getDeduction(selected);
                }
                dismissDialog();
            }
        });
        // Runs after tv_tip and adapter are set, because getCouponList and its callback use both.
        getCouponList();
    }

    @Override
    public void itemClick(DeductionInfo voucherData, int position) {
        // Toggling lets more than one voucher be selected at once; a second click on the same item
        // unselects it.
        voucherData.setSelected(!voucherData.isSelected());
        adapter.notifyDataSetChanged();
    }

    private void getCouponList() {
        tv_tip.setText("正在加载…");
        tv_tip.setVisibility(View.VISIBLE);
        // Taken on the main thread before the task starts, since doInBackground runs later on
        // another thread.
        final Context ctx = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject js = new JSONObject();
                try {
                    js.put("z", WancmsSDKAppService.userinfo.username);
                    js.put("e", WancmsSDKAppService.gameid);
                    js.put("f", WancmsSDKAppService.agentid);
                    js.put("b", WancmsSDKAppService.appid);
                    // Only this request sends the amount, under mm; if setDeduction was never
                    // called, money is still 0 and 0 is sent.
                    js.put("mm", money);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(ctx).getCouponList(js.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // The dialog may be dismissed while the request runs; updating views of a detached
                // fragment is skipped.
                if (!isAdded()) {
                    return;
                }
                // null means the request or its parsing failed in GetDataImpl; the list keeps its
                // previous entries.
                if (result == null) {
                    tv_tip.setText("网络异常，请稍后重试");
                    Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                deductionInfos.clear();
                deductionInfos.addAll(result.Dedumdatas);
                adapter.notifyDataSetChanged();
                // With no vouchers, tv_tip stays visible with the empty message; otherwise it is
                // hidden.
                if (deductionInfos.isEmpty()) {
                    tv_tip.setText("暂无可用代金券");
                } else {
                    tv_tip.setVisibility(View.GONE);
                }
            }
        }.execute();
    }
}
