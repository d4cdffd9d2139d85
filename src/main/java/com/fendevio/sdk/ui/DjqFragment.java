/*
 * Lists the user's vouchers in a page of the panel for viewing only. onCreateView inflates the
 * layout by resource name, binds the adapter to the shared list and starts the request; the
 * callback refills that list and shows a tip only when the list comes back empty. Item clicks do
 * nothing, and no amount is sent with the request.
 */
package com.fendevio.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.adapter.DeductionNewAdapter2;
import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.domain.ResultCode;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利页的代金券页：列出用户的全部代金券（请求不带金额，不按金额筛选）。
 */
public class DjqFragment extends Fragment implements DeductionNewAdapter2.OnDeductionNewListener {
    /**
     * The adapter holds this same list object, so the callback refills it in place rather than
     * replacing it.
     */
    private List<DeductionInfo> datas = new ArrayList<DeductionInfo>();
    private DeductionNewAdapter2 adapter;
    private TextView tv_tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_djq"), container, false);
        ListView djq_list = (ListView) view.findViewById(MResource.getIdByName(getActivity(), "id", "djq_list"));
        tv_tip = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "tv_tip"));
        adapter = new DeductionNewAdapter2(getActivity(), datas, this);
        djq_list.setAdapter(adapter);
        // Called last among the setup steps, so tv_tip and adapter exist when the callback runs.
        getDjq();
        return view;
    }

    @Override
    public void itemClick(DeductionInfo voucherData, int position) {
        // 这里只展示代金券，使用在充值页选择
    }

    private void getDjq() {
        final Context ctx = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // Same keys as the recharge dialog's request, without mm.
                JSONObject js = new JSONObject();
                try {
                    js.put("z", WancmsSDKAppService.userinfo.username);
                    js.put("e", WancmsSDKAppService.gameid);
                    js.put("f", WancmsSDKAppService.agentid);
                    js.put("b", WancmsSDKAppService.appid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(ctx).getCouponList(js.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // Skips the update when the fragment was removed during the request.
                if (!isAdded()) {
                    return;
                }
                // On failure the list keeps its old entries and only the tip text changes; the
                // tip's visibility is left as it was.
                if (result == null) {
                    tv_tip.setText("网络异常，请稍后重试");
                    return;
                }
                datas.clear();
                datas.addAll(result.Dedumdatas);
                adapter.notifyDataSetChanged();
                // The empty-state text is set every time, but it shows only when the list is
                // empty.
                tv_tip.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                tv_tip.setText("暂无代金券");
            }
        }.execute();
    }
}
