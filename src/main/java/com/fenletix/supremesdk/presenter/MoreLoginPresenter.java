/*
 * Fills the list field inherited from BaseLoginPresenter with every login method the page shows.
 * The phone entry depends on the view manager's one-click switch and then the SMS switch, the
 * password entry on its own switch, and their relative order on isPWDLoginBeforeSMSLogin;
 * third-party models are appended from the view manager's sorted list as given.
 */
package com.fenletix.supremesdk.presenter;

import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.listener.ThirdAuthCallback;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Presenter of the "more login methods" page: builds the full, untrimmed list of login methods
 * (the other pages cut theirs to three plus "more").
 */
public class MoreLoginPresenter extends BaseLoginPresenter<BaseLoginView> {

    public MoreLoginPresenter(BaseLoginView view) {
        super(view);
    }

    /**
     * One-click (or SMS) and password entries in the server's order, then every server-ordered
     * third-party entry. Third-party results other than QQ and WeChat are sent through this
     * presenter.
     */
    public void refreshMoreLoginModel() {
        // A new list on each call, so refreshing twice never doubles the entries.
        mThirdModelList = new ArrayList<>();
        ThirdModel phoneModel = null;
        // One-click wins over SMS: with both switched on, only the type 5 entry is added.
        if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
            phoneModel = SdkActionDelegate.createThirdModel(mActivity,
                    5, "R.drawable.supreme_skin_ic_login_phone_img", "shanyan", "shanyan");
        } else if (hasSmsLogin()) {
            phoneModel = SdkActionDelegate.createThirdModel(mActivity,
                    1, "R.drawable.supreme_skin_ic_login_phone_img", "phone", "phone");
        }
        ThirdModel accountModel = null;
        if (hasAccountLogin()) {
            accountModel = SdkActionDelegate.createThirdModel(mActivity,
                    2, "R.drawable.supreme_skin_ic_login_passport_img", "account", "account");
        }
        // Adding the account entry early and nulling it makes the later check skip it, so it
        // appears exactly once. With both entries present and password first: [account, shanyan,
        // …third-party]; otherwise [shanyan, account, …].
        if (accountModel != null && isPWDLoginBeforeSMSLogin()) {
            mThirdModelList.add(accountModel);
            accountModel = null;
        }
        if (phoneModel != null) {
            mThirdModelList.add(phoneModel);
        }
        if (accountModel != null) {
            mThirdModelList.add(accountModel);
        }
        for (final ThirdModel model : SdkManager.getInstance().getViewManager().getThirdSortModel()) {
            // Types 3 and 4 keep whatever callback they already carry; every other model gets one
            // that ignores the code and passes the result map with that model to thirdToSupremeV2.
            if (!(model.getLoginTypeInt() == 3 || model.getLoginTypeInt() == 4)) {
                model.setThirdAuthCallback(new ThirdAuthCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> resultMap) {
                        thirdToSupremeV2(resultMap, model);
                    }
                });
            }
            mThirdModelList.add(model);
        }
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel accountModel = new PrivacyContentModel();
        // Only this event name differs from the password page's model; the lead text is the same.
        accountModel.setFromPage("event_login_more_privacy_click");
        accountModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return accountModel;
    }
}
