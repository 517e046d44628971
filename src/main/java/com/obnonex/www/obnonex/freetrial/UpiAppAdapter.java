/*
 * Shows each UPI package name in a list with its icon and name from UpiAppMaps. It adds a
 * recommended badge for PhonePe, top padding on the first row and no divider on the last. A click
 * stores the package as the preferred UPI choice, then either opens UpiVpaFragment for "vpa" or
 * asks the listener to start payment with that app.
 */
package com.obnonex.www.obnonex.freetrial;

import app.payment.UpiApp;
import app.payment.VpaValidator;

import app.phonepe.UpiAppMaps;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppPrefs;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpiAppAdapter extends ArrayAdapter {
    private Context context;
    List apps;
    private VpaValidator listener;
    private FragmentManager fragmentManager;

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    public UpiAppAdapter(Context context, List apps, VpaValidator listener,
                         FragmentManager fragmentManager) {
        super(context, 0, apps);
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    private void onUpiAppClicked(final String pkg, View v) {
        // Set the preferred app in shared preferences
        AppPrefs.setPreferredUpi(context, pkg);
        final JSONObject payload = new JSONObject();
        try {
            payload.put("method", "upi");
            payload.put("_[flow]", "intent");
            payload.put("upi_app_package_name", pkg);

            if (listener != null) {
                if ("vpa".equals(pkg)) {
                    // If preferred payment method is VPA then open the screen to accept VPA
                    // from the user
                    UpiVpaFragment fragment = new UpiVpaFragment(context, listener);
                    fragment.show(fragmentManager, fragment.getTag());
                } else {
                    // Otherwise start the payment with the selected UPI app
                    listener.onUpiAppSelected(new UpiApp(pkg,
                            UpiAppMaps.appNames.get(pkg),
                            null));
                }
            }
        } catch (JSONException e) {
            Log.e(UpiAppAdapter.class.getName(), e.toString());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their earlier padding, divider and badge states, so each of them is
        // set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.freetrial_upi_list_item, parent, false);
        }

        // The list must hold package name strings, since each item is cast to String.
        final String pkg = (String) getItem(position);
        final ImageView icon = convertView.findViewById(R.id.upi_app_icon);
        final TextView appName = convertView.findViewById(R.id.upi_app_name);

        icon.setBackgroundResource(UpiAppMaps.appIcons.get(pkg));
        appName.setText(UpiAppMaps.appNames.get(pkg));

        if (position == 0) {
            // Add top padding to the first item
            convertView.setPadding(0, AppUtils.dpToPxSystem(12), 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
        // Hide divider only for the last item
        convertView.findViewById(R.id.divider).setVisibility(
                position == (apps.size() - 1) ? View.GONE : View.VISIBLE);
        // Show the recommended badge for PhonePe
        convertView.findViewById(R.id.recommended_badge).setVisibility("com.phonepe.app".equals(pkg) ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener((v) -> onUpiAppClicked(pkg, v));
        return convertView;
    }
}
