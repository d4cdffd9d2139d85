/*
 * Shows an announcement in a dialog that back press and outside taps cannot close. onCreateView
 * inflates the layout, reads the HTML text from the "content" argument and then calls initView,
 * which renders the text and wires the close button and the "no reminder" row. Tapping the row
 * flips the selected flag and its icon. Tapping close stores the current time for the logged-in
 * user when the flag is set, then calls the listener registered through setClicklistener. onStart
 * and onConfigurationChanged size the window to a fraction of the screen that depends on
 * orientation.
 */
package com.fendevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;

public class NoticeBoardFragment extends DialogFragment implements View.OnClickListener {
    private TextView tvContent;
    /**
     * HTML text taken from the "content" argument; it stays null when the fragment was given no
     * arguments.
     */
    private String content;
    private TextView imgClose;
    private Context context;
    private View view;
    private LinearLayout llNoReminder;
    /**
     * Whether the "no reminder" option is ticked; it starts false on each new instance and is read
     * only when close is tapped.
     */
    private boolean selected = false;
    private ImageView ivSelected;


    /**
     * Needs view, context and content to be set first, which is why onCreateView calls it last,
     * after inflating and reading the arguments.
     */
    private void initView() {
        tvContent = (TextView) view.findViewById(MResource.getIdByName(context,"id","dialog_tv_text"));
        // From API 24 fromHtml takes a flags argument; older releases only have the one-argument
        // form, so the version decides which call renders the text.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        tvContent.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT));
        else
            tvContent.setText(Html.fromHtml(content));

        imgClose = (TextView) view.findViewById(MResource.getIdByName(context,"id","wancms_dialog_close"));
        llNoReminder = (LinearLayout) view.findViewById(MResource.getIdByName(context,"id","ll_no_reminder"));
        ivSelected = (ImageView) view.findViewById(MResource.getIdByName(context,"id","iv_selected"));

        imgClose.setOnClickListener(this);
        llNoReminder.setOnClickListener(this);
    }

    /**
     * Stores the time only when the option is ticked, keyed by the current username, so a plain
     * close leaves the saved value untouched.
     */
    private void setTimeInterval() {
        if (selected) {
            long time = System.currentTimeMillis();
            SaveUserInfoManager.getInstance(getContext()).saveAnnouncementTime(time, WancmsSDKAppService.userinfo.username,getContext());
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onClick(View v) {
        // Views are matched by id. doCancel is called without a null check, so setClicklistener
        // must have been called before the close button can be tapped.
        if (imgClose.getId() == v.getId()) {
            setTimeInterval();
            clickListenerInterface.doCancel();
        } else if (llNoReminder.getId() == v.getId()) {
            // Each tap toggles the flag and swaps the icon between the ticked and unticked
            // drawables; nothing is saved until close is tapped.
            selected = !selected;
            if (selected)
                ivSelected.setImageResource(MResource.getIdByName(getContext(),"drawable","icon_yuandui"));
            else
                ivSelected.setImageResource(MResource.getIdByName(getContext(),"drawable","icon_yuan"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

            //设置公告板窗口的宽和高
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            // Landscape uses half the width and 80% of the height, portrait uses 80% by 60%. For a
            // 1080x1920 portrait screen that gives 864x1152 pixels, with the int cast dropping any
            // fraction.
            if(this.getContext().getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), (int) (dm.heightPixels * 0.8));
            else
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.6));
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repeats the sizing from onStart using the new orientation, so the dialog keeps its
        // proportions after a rotation.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE)
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), (int) (dm.heightPixels * 0.8));
        else
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.6));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press and outside taps do not dismiss the dialog; onCreateView sets the same flag
        // again.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(MResource.getIdByName(context,"layout","wancms_announcement2"), container, false);
        // 无标题
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            content = arguments.getString("content");
        }
        setCancelable(false);
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The transparent background lets the layout's own shape show. The wrap-content size set
        // here is replaced by the fractional size applied in onStart.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        return view;
    }

    /**
     * Set by the host through setClicklistener and read only in onClick.
     */
    private ClickListenerInterface clickListenerInterface;
    public interface ClickListenerInterface {
        public void doCancel();
    }
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
