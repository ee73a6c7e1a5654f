/*
 * Keeps the editable profile state for the user info screen, such as the gender index and the
 * selected date, and saves one field at a time. saveField sends a single key and value; on a 200
 * reply it writes birthday, gender or country back into accountData and passes the data to the
 * view. accountData must be set before a save reply arrives.
 */
package app.usercenter.presenter;

import app.data.ApiResponse;
import app.data.ContextHolder;
import app.net.JsonCallback;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;
import app.util.AppUtils;

import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.SelectDialogItem;
import com.transsion.xuanniao.lib.user.center.view.UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoPresenter extends ContextHolder<UserInfoView> {

    public AccountApi model;
    public Account.Data accountData;
    public int genderIndex;
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    public ArrayList<SelectDialogItem> selectItems;
    public int currentIndex;

    public UserInfoPresenter() {
        model = new AccountApiImpl();
        selectItems = new ArrayList<>();
        // -1 marks the gender as not yet chosen, which getGenderIndex uses to decide whether to
        // derive it from accountData.
        genderIndex = -1;
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;
        // currentIndex starts at the current year, and the selected date starts from the year,
        // month plus one, and day that AppUtils returns.
        currentIndex = AppUtils.getCurrentYear();
        selectedYear = AppUtils.getCurrentYear();
        selectedMonth = AppUtils.getCurrentMonth() + 1;
        selectedDay = AppUtils.getCurrentDay();
    }

    public void saveField(final String field, final String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(field, value);
        getActivity().showLoading();
        // "field:value" is handed back to the callback to update the local data
        String saveTag = field + ":" + value;
        model.updateAccount(getActivity(), params, new JsonCallback(getActivity(), saveTag, ApiResponse.class) {
            @Override
            public void onResult(int requestCode, Object result, String tag) {
                ApiResponse response = (ApiResponse) result;
                getActivity().hideLoading();
                if (response.code == 200) {
                    // Example: saveField("gender", "2") gives the tag "gender:2", so splits[0] is
                    // "gender" and splits[1] parses to 2.
                    String[] splits = tag.split(":");
                    if ("birthday".equals(splits[0])) {
                        accountData.birthday = splits[1];
                    } else if ("gender".equals(splits[0])) {
                        accountData.gender = Integer.parseInt(splits[1]);
                    } else if ("country".equals(splits[0])) {
                        accountData.country = splits[1];
                    }
                    // Runs after every 200 reply, even when the field is none of the three handled
                    // above.
                    contextProvider.onAccountLoaded(accountData);
                }
            }
        });
    }

    /**
     * Returns 0 without account data; otherwise it caches gender minus one on first use, so gender
     * 2 gives index 1. A gender of 0 gives -1, which is worked out again on the next call.
     */
    public int getGenderIndex() {
        if (accountData == null) {
            return 0;
        } else {
            if (genderIndex == -1) {
                this.genderIndex = accountData.gender - 1;
            }
            return this.genderIndex;
        }
    }

    /**
     * Casts the context, so the view must be a UserInfoActivity.
     */
    public final UserInfoActivity getActivity() {
        return (UserInfoActivity) contextProvider.getContext();
    }

}
