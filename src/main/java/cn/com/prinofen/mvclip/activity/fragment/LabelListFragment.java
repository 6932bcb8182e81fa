/*
 * Lets the user pick a video label from a list and hands the choice back to the caller. The label
 * passed in the arguments is the preselected result. onViewCreated requests the list from
 * LabelHandler and shows a loader, and onStatusChanged fills LabelAdapter when component 2 reports
 * success. Tapping a label stores it and goes back through the activity, and onBackPressed returns
 * whichever label is selected at that moment.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.LabelAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.LabelHandler;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

public class LabelListFragment extends BaseFragment 
		implements View.OnClickListener, LabelAdapter.LabelClickListener, CommonTitleView.TitleClickListener {
	private CommonTitleView titleView;
	private ListView listView;
	private LabelAdapter labelAdapter;
	private VideoLabel selectedLabel;
	private LabelHandler labelProtocol;
	private LoadDataView loadView;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		labelProtocol = AppContext.getInstance().getAccountManager().getLabelHandler();
		// Type 2 matches the component checked in onStatusChanged. The observer is removed in
		// onDestroyView.
		labelProtocol.addTypeObserver((byte) 2, this);
		
		labelAdapter = new LabelAdapter(this.baseActivity);
		labelAdapter.setLabelClickListener(this);
		
		// Requires an arguments bundle; without one getArguments returns null and this line
		// throws. If the "label" entry is missing, null is what gets returned when the user backs
		// out without tapping.
		selectedLabel = (VideoLabel) getArguments().getParcelable("label");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_label_list, null);
	}
 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		labelProtocol.removeObserver(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		listView = (ListView) view.findViewById(R.id.fragment_label_list_listview);
		loadView = (LoadDataView) view.findViewById(R.id.load_data_view);
		
		titleView.setClickListener(this);
		titleView.setTitle(R.string.label_title);
		listView.setAdapter(labelAdapter);
		
		labelProtocol.requestLabelList(this);
		// The loading view stays until onStatusChanged reports success (status 2) or failure (status
		// 3).
		loadView.showLoading();
	}
	
	@Override
	public void onStatusChanged(ObserverRegistry registry, int command, byte component, byte status, Object extra) {
		super.onStatusChanged(registry, command, component, status, extra);
		if (registry instanceof LabelHandler) {
			if (component == 2) {
				if (status == 2) {
					// The cast assumes a ListSeaMonsterModel payload on status 2.
					ListSeaMonsterModel labels = (ListSeaMonsterModel)extra;
					labelAdapter.setLabels(labels);
					loadView.hideAll();
				} else if (status == 3) {
					loadView.hideAll();
					// A message is shown only for a com.renrelor.error.ApiException payload. Any other failure
					// just hides the loader.
					if (extra instanceof com.renrelor.error.ApiException) {
						loadView.showEmptyText(extra.toString());
					}
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// The result is reported before the base back handling, so the caller gets the tapped
		// label, or the argument label if none was tapped.
		returnResult(selectedLabel);
		return super.onBackPressed();
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case 0:
			baseActivity.onBackPressed();
			break;
		}
	}

	@Override
	public void onLabelClick(VideoLabel label) {
		selectedLabel = label;
		// Leaves through the activity's back handling; title button 0 takes the same route.
		baseActivity.onBackPressed();
	}
}
