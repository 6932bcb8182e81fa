/*
 * Shows the about screen: a title whose click at index 0 closes the fragment, and a version line
 * made by placing the sys_version string into the about_version format. Whether a test marker
 * follows depends on the show_test_version boolean resource.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;

public class AboutFragment extends BaseFragment implements CommonTitleView.TitleClickListener {
    private CommonTitleView titleView;
    private TextView versionText;

    @Override
    public final void onTitleClick(int index) {
        switch (index) {
            case 0:
                finishFragment();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
        titleView.setClickListener(this);
        titleView.setTitle(R.string.hundred_setting_about);
        versionText = (TextView) view.findViewById(R.id.about_version_tv);
        String versionName = baseActivity.getResources().getString(R.string.sys_version);
        boolean has=getResources().getBoolean(R.bool.show_test_version);
        String testTips=getResources().getString(R.string.test_version);
        // With show_test_version true, "(" + test_version + ")" is appended directly after the
        // formatted version with no space; with false nothing is added.
        versionText.setText(getString(R.string.about_version, versionName)
                +(has?"("+testTips+")":""));
    }
}
