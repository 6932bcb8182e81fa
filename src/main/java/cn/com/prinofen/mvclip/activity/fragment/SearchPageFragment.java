package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;

/**
 * Fragment base whose subclasses run a search and report its result count.
 */
public abstract class SearchPageFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public abstract void search(String keyword);

    public abstract int getResultCount();
}
