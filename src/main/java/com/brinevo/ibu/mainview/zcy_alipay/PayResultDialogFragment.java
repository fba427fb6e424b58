/*
 * Shows the pay result screen as a dialog and slides its pay-info block down into place as the
 * view is built.
 */
package com.brinevo.ibu.mainview.zcy_alipay;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.garratia.ibu.R;

/**
 * 支付结果弹窗，支付信息区域以下滑动画进入
 */
public class PayResultDialogFragment extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),R.layout.activity_imitate_outticket,null);
        RelativeLayout rl_payInfo = (RelativeLayout) view.findViewById(R.id.rl_payInfo);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in);
        // The duration set here replaces the one in the animation resource, so the slide always
        // lasts one second; fill-after keeps the block at its end position instead of snapping
        // back.
        anim.setDuration(1000);
        anim.setFillAfter(true);
        rl_payInfo.startAnimation(anim);
        return view;
    }
}
