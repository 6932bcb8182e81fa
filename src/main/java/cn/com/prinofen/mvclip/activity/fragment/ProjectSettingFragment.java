/*
 * Lists the user's projects in two lists split by status, "doing" for 0 and "done" for 1, loaded
 * through the account's ProjectManager. onCreateView hands this fragment to the manager with
 * setAllStatus and onDestroyView unregisters it, so onStatusChanged is fed only while a view
 * exists. onViewCreated builds both lists, starts the request and shows the loading view; the
 * matching reply fills the adapters, sizes the lists and swaps in the content. Manager events of
 * types 0, 4 and 8 detach and reattach the fragment, which rebuilds the view and loads again;
 * tapping a row opens ModifyProjectFragment with that project's fields.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.ProjectSettingAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Project;

public class ProjectSettingFragment extends BaseFragment implements View.OnClickListener,
        StatusObserver, CommonTitleView.TitleClickListener {

    private CommonTitleView titleView;
    /**
     * Holds a reply only while it is being split; it is set to null once the adapters have the
     * data.
     */
    private ListSeaMonsterModel<Project> projects;
    private TextView doingText;
    private TextView doneText;
    private ListView doingList;
    private ListView doneList;

    private ProjectSettingAdapter doingAdapter;
    private ProjectSettingAdapter doneAdapter;

    private TextView doingEmptyView;
    private TextView doneEmptyView;

    private ProjectManager projectModel;
    /**
     * Id from requestProjectSettings; onStatusChanged ignores list results whose hashCode differs.
     */
    private int listRequestId;
    private String doingCount;
    private String doneCount;
    /**
     * Created in onCreateView before setAllStatus, so they exist before any callback that
     * registration can deliver; each reply clears and refills them.
     */
    private ListSeaMonsterModel<Project> doingProjects;
    private ListSeaMonsterModel<Project> doneProjects;
    private LoadDataView loadView;
    private View contentView;

    @Override
    public final void onTitleClick(int index) {
        switch (index) {
            case 0:
                finishFragment();
                break;
            // Index 1 opens CreateProjectFragment with request code 0.
            case 1:
                trackEvent(500100044);
                startFragmentForResult(CreateProjectFragment.class, null, 0);
                break;
            default:
                break;
        }
    }

    // 按子项总高度设置列表高度
    private static void setListHeightByChildren(ListView view, ProjectSettingAdapter adapter) {
        // Builds and measures every row through the adapter so the list can be given a fixed
        // height that fits all rows without scrolling inside itself.
        if (adapter == null || view == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, view);
            if (item != null) {
                // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
                // height.
                item.measure(0, 0);
                height += item.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // n rows get n − 1 dividers: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184.
        params.height = height + view.getDividerHeight() * (adapter.getCount() - 1);
        view.setLayoutParams(params);
    }

    @Override
    public final void onStatusChanged(ObserverRegistry model, int hashCode, byte type, byte status,
            Object obj) {
        // Only the reply to listRequestId is handled here; status 2 carries the list in obj,
        // status 3 an error object.
        if (hashCode == listRequestId) {
            if (status == 2) {
                projects = (ListSeaMonsterModel<Project>) obj;
                if (projects != null) {
                    doingProjects.clear();
                    doneProjects.clear();
                    // Status 0 goes to doing, 1 to done, anything else is dropped; statuses 0, 1,
                    // 0, 5 give two doing rows and one done row.
                    for (Project project : projects) {
                        if (project.getStatus() == 0) {
                            doingProjects.add(project);
                        } else if (project.getStatus() == 1) {
                            doneProjects.add(project);
                        }
                    }

                    doingCount = String.valueOf(doingProjects.size());
                    String text = getResources().getString(
                            R.string.hundred_project_setting_doing);
                    doingText.setText(Html.fromHtml(text));

                    // The adapters must hold the new lists before the height pass below, which
                    // builds every row through them.
                    doingAdapter.setProjects(doingProjects);

                    doneAdapter.setProjects(doneProjects);
                    doneCount = String.valueOf(doneProjects.size());
                    text = getResources().getString(R.string.hundred_project_setting_done);
                    doneText.setText(Html.fromHtml(text));

                    doingAdapter.notifyDataSetChanged();
                    doneAdapter.notifyDataSetChanged();
                    projects = null;

                    setListHeightByChildren(doingList, doingAdapter);
                    setListHeightByChildren(doneList, doneAdapter);

                }

                // Posted to the handler so the swap runs after the current work; it runs for
                // status 2 even when obj was null.
                getHandler().post(new Runnable() {

                    @Override
                    public final void run() {

                        if (loadView != null) {
                            loadView.hideAll();
                            loadView.setVisibility(View.GONE);
                            contentView.setVisibility(View.VISIBLE);
                        }

                    }
                });
            } else if (status == 3) {
                // An ApiException shows its own text, any other failure the fixed list-failure
                // string; the loading view stays up with that message and the content stays
                // hidden.
                if (obj instanceof com.renrelor.error.ApiException) {
                    if (loadView != null) {
                        loadView.showEmptyText(obj.toString());
                    }
                } else {
                    if (loadView != null) {
                        loadView.showEmptyResId(R.string.hundred_get_project_list_fail);
                    }
                }
            }

        }

        // Detach then attach in one transaction destroys and recreates the view, so onDestroyView
        // unregisters and onCreateView and onViewCreated run again, rebuilding lists, registration
        // and request. commitAllowingStateLoss lets this go through even after state is saved.
        if (model instanceof ProjectManager && type == 4) {
            if (status == 2) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.detach(this);
                transaction.attach(this);
                transaction.commitAllowingStateLoss();
            }
        } else if (model instanceof ProjectManager && type == 8) {
            if (status == 2) {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.detach(this);
                transaction.attach(this);
                transaction.commitAllowingStateLoss();
            }
        } else if (model instanceof ProjectManager && type == 0) {
            if (status == 2) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.detach(this);
                transaction.attach(this);
                transaction.commitAllowingStateLoss();
                // Type 0 also shows a success toast with an icon 300 ms after the rebuild
                // transaction has been committed.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ToastUtil.showResourceWithIcon(getActivity(),
                                R.string.nundred_create_project_success_record,
                                R.drawable.toast_success);
                    }
                }, 300);

            }
        }

    }

    @Override
    public final void onResult(Object data, int resultCode) {
        super.onResult(data, resultCode);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here so onCreateView and onDestroyView use the same manager to register and
        // unregister.
        projectModel = AppContext.getInstance().getAccountManager().getProjectManager();
        trackEvent(500100043);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        projects = new ListSeaMonsterModel<Project>();
        doingProjects = new ListSeaMonsterModel<Project>();
        doneProjects = new ListSeaMonsterModel<Project>();
        View view = inflater.inflate(R.layout.hundred_fragment_project_setting, null);

        projectModel.setAllStatus(ProjectSettingFragment.this);

        return view;
    }

    @Override
    public void onDestroyView() {
        projectModel.unregister(this);
        super.onDestroyView();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        doingEmptyView = (TextView) view.findViewById(R.id.hundred_projcet_setting_doing_empty_view);
        doneEmptyView = (TextView) view.findViewById(R.id.hundred_projcet_setting_done_empty_view);
        titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
        titleView.setClickListener(this);
        titleView.setRightTextResource(R.string.video_publish_create_project);
        titleView.setRightTextColor(R.color.main_orange_color);
        titleView.setTitle(R.string.hundred_setting_projcet_set);
        contentView = view.findViewById(R.id.hundred_linearlayout_base);
        loadView = (LoadDataView) view.findViewById(R.id.load_data_view);

        doingText = (TextView) view.findViewById(R.id.hundred_project_setting_doing_tv);
        doingList = (ListView) view.findViewById(R.id.hundred_projcet_setting_doing);
        doingEmptyView.setText(R.string.hundred_project_setting_doing_none);
        doneEmptyView.setText(R.string.hundred_project_setting_done_none);
        doingAdapter = new ProjectSettingAdapter(getActivity());
        doingList.setAdapter(doingAdapter);// 进行中的项目列表
        doingList.setEmptyView(doingEmptyView);
        doingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current project list; the row's id, name,
                // type, privacy, duration, current day, status and create time go into the bundle,
                // and ModifyProjectFragment is opened with request code 99.
                Project proj = doingAdapter.getProjects().get(position);

                String projectId = proj.getProjectId();
                String projectName = proj.getProjectName();
                String projectType = proj.getTypeId();
                int isPublic = proj.getIsPublic();
                int durationDay = proj.getDurationDay();
                int status = proj.getStatus();
                long createTime = proj.getCreateTime();
                Bundle bundle = new Bundle();
                bundle.putString("project_id", projectId);

                bundle.putString("project_name", projectName);

                bundle.putString("project_type", projectType);

                bundle.putInt("project_privacy", isPublic);

                bundle.putInt("project_duration_day", durationDay);

                bundle.putInt("project_current_day", proj.getCurrentDay());

                bundle.putInt("project_status", status);

                bundle.putLong("project_create_time", createTime);

                startFragmentForResult(ModifyProjectFragment.class, bundle, 99);
            }
        });

        doneText = (TextView) view.findViewById(R.id.hundred_project_setting_done_tv);
        doneList = (ListView) view.findViewById(R.id.hundred_projcet_setting_done);
        doneAdapter = new ProjectSettingAdapter(getActivity());
        doneList.setAdapter(doneAdapter);
        doneList.setEmptyView(doneEmptyView);
        doneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from doneAdapter so the position matches the done rows; the bundle keys
                // match the doing list.
                Project proj = doneAdapter.getProjects().get(position);
                String projectId = proj.getProjectId();
                String projectName = proj.getProjectName();
                String projectType = proj.getTypeId();
                int isPublic = proj.getIsPublic();
                int durationDay = proj.getDurationDay();
                int status = proj.getStatus();
                long createTime = proj.getCreateTime();

                Bundle bundle = new Bundle();

                bundle.putString("project_id", projectId);

                bundle.putString("project_name", projectName);

                bundle.putString("project_type", projectType);

                bundle.putInt("project_privacy", isPublic);

                bundle.putInt("project_duration_day", durationDay);

                bundle.putInt("project_current_day", proj.getCurrentDay());

                bundle.putInt("project_status", status);

                bundle.putLong("project_create_time", createTime);

                startFragmentForResult(ModifyProjectFragment.class, bundle, 99);
            }
        });

        listRequestId = projectModel.requestProjectSettings();

        // 列表加载完成前显示加载视图
        loadView.setVisibility(View.VISIBLE);
        loadView.showLoading();
        contentView.setVisibility(View.GONE);

        super.onViewCreated(view, savedInstanceState);
    }

}
