/*
 * Opens the country picker when the country part of the phone input on registration step one is
 * tapped, starting it for a result under the activity's countryCodeRequestCode so the activity can
 * match the reply.
 */
package app.registry.listener;

import android.content.Intent;

import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;

public class PhoneInputListener implements PhoneInput.CountryClickListener {

    public final RegistryStepOneActivity activity;

    public PhoneInputListener(RegistryStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        activity.startActivityForResult(intent, activity.countryCodeRequestCode);
    }

}
