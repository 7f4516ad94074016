/*
 * Inflates the language settings layout and does nothing more; onCreate and onActivityCreated only
 * call through to the base fragment.
 */
package net.evnotec.countdown.fragment.auxiliaryfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.BaseFragment;

/**
 * 文件描述  语言设置
 *
 */

public class LanguageSettingFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.module_fragment_language_setting,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
