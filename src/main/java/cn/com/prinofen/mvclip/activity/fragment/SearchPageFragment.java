package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;

/**
 * Fragment base whose subclasses supply a title setter and a content type.
 */
public abstract class SearchPageFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public abstract void setTitle(String title);

    public abstract int getContentType();
}
