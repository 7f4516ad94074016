/*
 * Inflates the about screen and, once the host activity is created, writes the app version into
 * it: onActivityCreated calls showVersionInfo, which puts the label 版本: in front of
 * APKUtils.getVersionName().
 */
package net.evnotec.countdown.fragment.auxiliaryfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.BaseFragment;
import net.evnotec.countdown.util.APKUtils;

/**
 * 文件描述  关于我们
 */

public class AboutUs extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    //显示APK版本信息
    private void showVersionInfo(){
        // The TextView is found through the activity's view tree, so this must run after
        // onCreateView has returned the inflated layout, which is why onActivityCreated calls it.
        TextView tv_Apkcode=(TextView)getActivity().findViewById(R.id.tv_ApkCode);
        tv_Apkcode.setText("版本:"+APKUtils.getVersionName());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_about_us,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showVersionInfo();
    }
}
