/*
 * Base for fragments that load data from the network or, when offline, show a full-screen retry
 * overlay. loadData checks connectivity, records it in App.mHasNetwork and calls loadNetData or
 * loadLocalData; the overlay's refresh button dismisses it and calls loadData again. Subclasses
 * assign mView in their own onCreateView after calling this one, since the overlay is anchored to
 * it and onDestroyView dismisses it.
 */
package com.solbeno.freshfood.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.activity.BaseActivity;
import com.solbeno.freshfood.interfaces.IDataLoad;
import com.solbeno.util.AppUtil;
import com.solbeno.util.ToastUtils;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements IDataLoad {

    protected View mView;
    protected int mHeight;
    protected float mDensity;
    protected Context mContext;
    private PopupWindow mPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caches the context and display metrics for subclasses; the plain Fragment super call
        // returns null, so the subclass provides the real view.
        mContext = getActivity();
        mDensity = getResources().getDisplayMetrics().density;
        mHeight = getResources().getDisplayMetrics().heightPixels;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void loadData() {
        App.mHasNetwork = AppUtil.isNetworkConnected(mContext);
        if (App.mHasNetwork) {
            loadNetData();
        } else {
            loadLocalData();
        }
    }

    protected void loadLocalData() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.over_view_tips, null);

        // A still-showing overlay is dismissed first so repeated offline loads do not stack popups
        // on top of each other.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        // The overlay covers the screen. mView must already be set and attached before this runs.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPopupWindow.showAtLocation(mView, Gravity.TOP, 0, 0);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        contentView.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                loadData();
            }
        });
    }

    /**
     * Requires the host activity to be a BaseActivity, as the cast throws otherwise; the progress
     * indicator is closed whether or not the call succeeded.
     */
    protected boolean isSuccess(JSONObject json) {
        ((BaseActivity) mContext).closeProgress();
        Log.e("minrui", "arg0=" + json.toString());
        // A missing success flag counts as failure; a failure's msg, if non-empty, is shown as a
        // short toast, e.g. {"success":false,"msg":"x"} toasts x and returns false.
        boolean isSuccess = json.optBoolean("success", false);
        if (isSuccess) {
            return true;
        } else {
            String msg = json.optString("msg", null);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShort(mContext, msg);
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes away, since the popup was shown against mView.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroyView();
    }

}
