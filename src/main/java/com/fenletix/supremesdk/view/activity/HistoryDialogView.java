package com.fenletix.supremesdk.view.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.presenter.HistoryPresenter;
import com.fenletix.supremesdk.skin.SkinResUtils;
import com.fenletix.supremesdk.view.adapter.HistoryExpendListAdapter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * History account page: shows the newest saved account, lets the user pick or delete another one
 * from the drop-down list, logs the chosen one in with its saved session, and leads to the other
 * login pages.
 */
public class HistoryDialogView extends BaseLoginDialogView<BaseLoginView, HistoryPresenter> {

    private RelativeLayout mAccountRl;
    private ImageView mAccountIconIv;
    private TextView mAccountNameTv;
    private ListView mAccountListView;
    private SupremeCustomButton mLoginButton;
    private TextView mOtherLoginTv;

    private HistoryExpendListAdapter mAdapter;
    /**
     * Saved accounts newest first; index 0 is the chosen account (the adapter highlights row 0).
     */
    private final List<HistoryAccountModel> mDisplayList = new ArrayList<>();
    private final Map<Integer, Integer> mTypeIconMap = new HashMap<>();

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_history_login_layout");
    }

    @Override
    void createPresenter() {
        mNPresenter = new HistoryPresenter(this);
    }

    @Override
    void initChildView(View root) {
        super.initChildView(root);
        mAccountRl = root.findViewById(ResUtils.getId(getActivity(), "supreme_history_account_rl"));
        mAccountIconIv = root.findViewById(ResUtils.getId(getActivity(), "supreme_history_account_icon_iv"));
        mAccountNameTv = root.findViewById(ResUtils.getId(getActivity(), "supreme_history_account_name_tv"));
        mAccountListView = root.findViewById(ResUtils.getId(getActivity(), "supreme_history_account_list"));
        mLoginButton = root.findViewById(ResUtils.getId(getActivity(), "supreme_history_login_button"));
        mOtherLoginTv = root.findViewById(ResUtils.getId(getActivity(), "supreme_history_other_login_tv"));

        mAdapter = new HistoryExpendListAdapter(getActivity(), mDisplayList, mTypeIconMap);
        mAccountListView.setAdapter(mAdapter);
        mAccountListView.setVisibility(View.GONE);
        initListener();
    }

    private void initListener() {
        // The chosen-account row opens and closes the drop-down list.
        mAccountRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountListView.setVisibility(mAccountListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        mAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseAccount(position);
            }
        });
        mAdapter.setItemDeleteListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                deleteAccount(position);
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisplayList.isEmpty()) {
                    return;
                }
                mAccountListView.setVisibility(View.GONE);
                mNPresenter.autoLoginV2(mDisplayList.get(0));
            }
        });
        mOtherLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherLoginPage();
            }
        });
    }

    @Override
    public void openView() {
        mAccountListView.setVisibility(View.GONE);
        refreshHistory();
    }

    /**
     * Reloads the saved accounts. The stored list is oldest first, so it is shown reversed.
     */
    private void refreshHistory() {
        mDisplayList.clear();
        List<HistoryAccountModel> history = SdkActionDelegate.getNewVersionHistory(getActivity());
        if (history != null) {
            for (int i = history.size() - 1; i >= 0; i--) {
                HistoryAccountModel model = history.get(i);
                if (model != null) {
                    mDisplayList.add(model);
                    if (!mTypeIconMap.containsKey(model.getType())) {
                        mTypeIconMap.put(model.getType(), getTypeIconId(model.getType()));
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        showChosenAccount();
    }

    /**
     * Moves the picked account to the top, where it is shown as the chosen one.
     */
    private void chooseAccount(int position) {
        if (position < 0 || position >= mDisplayList.size()) {
            return;
        }
        HistoryAccountModel model = mDisplayList.remove(position);
        mDisplayList.add(0, model);
        mAdapter.notifyDataSetChanged();
        mAccountListView.setVisibility(View.GONE);
        showChosenAccount();
    }

    /**
     * Removes the account from the saved history. With no account left the page gives way to the
     * other login page.
     */
    private void deleteAccount(int position) {
        if (position < 0 || position >= mDisplayList.size()) {
            return;
        }
        HistoryAccountModel model = mDisplayList.remove(position);
        SdkActionDelegate.deleteHistoryAccount(getActivity(), model);
        mAdapter.notifyDataSetChanged();
        if (mDisplayList.isEmpty()) {
            mAccountListView.setVisibility(View.GONE);
            showOtherLoginPage();
            return;
        }
        showChosenAccount();
    }

    private void showChosenAccount() {
        if (mDisplayList.isEmpty()) {
            mAccountNameTv.setText("");
            mAccountIconIv.setBackground(null);
            return;
        }
        HistoryAccountModel model = mDisplayList.get(0);
        mAccountNameTv.setText(model.mAccountName);
        Drawable icon;
        // Same icon rule as the list rows: type 0 has its own icon, other types use the map.
        if (model.getType() == 0) {
            icon = SkinResUtils.getSkinDrawable(getActivity(), ResUtils.getDrawableId(getActivity(), "supreme_skin_ic_account_info_pwd_img"));
        } else {
            icon = SkinResUtils.getSkinDrawable(getActivity(), mTypeIconMap.get(model.getType()));
        }
        mAccountIconIv.setBackground(icon);
    }

    /**
     * Icon of a login type (the ThirdModel type ints). An unknown type, or an icon missing from
     * the resources, falls back to the password icon, so every type in the list has an entry.
     */
    private int getTypeIconId(int type) {
        String name;
        switch (type) {
            case 1:
            case 5:
                name = "supreme_skin_ic_login_phone_img";
                break;
            case 3:
                name = "supreme_skin_ic_login_qq_img";
                break;
            case 4:
                name = "supreme_skin_ic_login_wechat_img";
                break;
            case 6:
                name = "taptap_supreme";
                break;
            case 7:
                name = "supreme_skin_ic_login_douyin_img";
                break;
            case 8:
                name = "supreme_skin_ic_login_hykb_img";
                break;
            default:
                name = "supreme_skin_ic_login_passport_img";
                break;
        }
        int id = ResUtils.getDrawableId(getActivity(), name);
        if (id == 0) {
            id = ResUtils.getDrawableId(getActivity(), "supreme_skin_ic_login_passport_img");
        }
        return id;
    }

    private void showOtherLoginPage() {
        ViewManager.getInstance().showLoginPage(ViewManager.getInstance().getHistoryOtherView(), new HashMap<String, String>());
    }

}
