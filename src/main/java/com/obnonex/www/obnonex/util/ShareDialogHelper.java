/*
 * Shows a share chooser built from the activities that can handle a given intent, listing apps
 * whose label names one of four priority services ahead of the rest. Picking a row points the
 * intent at that activity, appends a template message chosen by the activity name to its text,
 * starts it and logs the choice to Firebase Analytics. The ShareAppAdapter inner class renders
 * each ResolveInfo row with its label and icon, and the context is assumed to be an Activity for
 * inflation.
 */
package com.obnonex.www.obnonex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class ShareDialogHelper {
    /**
     * Used for the package manager, resources, analytics and inflation; getView casts it to
     * Activity, so a non-Activity context fails there.
     */
    Context context;

    public ShareDialogHelper(Context context) {
        this.context = context;
    }

    public void showShareDialog(Intent shareIntent) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("share_dialog", null);

        // Flags 0 applies no extra filtering; the list is sorted in place and becomes the dialog's
        // rows.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);

        // sort the list.
        Collections.sort(resInfo, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String lhsName = lhs.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                String rhsName = rhs.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

                // Returns -1 when lhs is a priority app and 1 when only rhs is; e.g. a mail app
                // against a label containing a listed name returns 1, moving the listed app
                // earlier. Collections.sort is stable, so apps with no priority match keep the
                // query order.
                if (isPriorityApp(lhsName)) return -1;
                if (isPriorityApp(rhsName)) return 1;
                return 0;
            }

            // Lowercases the label first, so matching ignores case.
            public Boolean isPriorityApp(String app) {
                return app.toLowerCase().contains("whatsapp") ||
                        app.toLowerCase().contains("facebook") ||
                        app.toLowerCase().contains("instagram") ||
                        app.toLowerCase().contains("youtube");
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog attaches it as its custom title.
        View customTitle = inflater.inflate(R.layout.dialog_title, null);

        TextView titleTextView = (TextView) customTitle.findViewById(R.id.title_text);
        titleTextView.setText(R.string.share_via_message);

        builder.setCustomTitle(customTitle);

        ShareAppAdapter adapter = new ShareAppAdapter(resInfo.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(item);
                // This changes the caller's intent object, so it now targets the chosen activity
                // only.
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                String shareText = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
                // Pattern.matches must match the whole activity class name, hence the surrounding
                // wildcards; unlike isPriorityApp this check is case-sensitive and looks at the
                // class name, not the label.
                if (Pattern.matches(".*whatsapp.*", info.activityInfo.name)) {
                    // Each branch joins the existing text and the template with a blank line
                    // between them.
                    shareText = String.format("%s\n\n%s", shareText,
                            context.getResources().getString(R.string.share_template_whatsapp));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                } else if (Pattern.matches(".*facebook.*", info.activityInfo.name)) {
                    shareText = String.format("%s\n\n%s", shareText,
                            context.getResources().getString(R.string.share_template_facebook));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                } else if (Pattern.matches(".*instagram.*", info.activityInfo.name)) {
                    shareText = String.format("%s\n\n%s", shareText,
                            context.getResources().getString(R.string.share_template_instagram));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                } else if (Pattern.matches(".*clipboard.*", info.activityInfo.name)) {
                    shareText = String.format("%s\n\n%s", shareText,
                            context.getResources().getString(R.string.share_template_clipboard));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                } else {
                    shareText = String.format("%s\n\n%s", shareText,
                            context.getResources().getString(R.string.share_template_default));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                }

                context.startActivity(shareIntent);

                Bundle bundle = new Bundle();
                // Logs the chosen activity's class name, not its label.
                bundle.putString("app_name", info.activityInfo.name);
                mFirebaseAnalytics.logEvent("share_via", bundle);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    public class ShareAppAdapter extends ArrayAdapter {
        public ShareAppAdapter(Object[] apps) {
            super(context, R.layout.row_share_dialog, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppRowHolder holder;
            // Recycles row views: a new row stores its view lookups in a tag holder so later reuse
            // skips findViewById.
            if (convertView == null) {
                holder = new AppRowHolder();
                convertView = ((Activity) context)
                        .getLayoutInflater()
                        .inflate(R.layout.row_share_dialog, null);
                holder.label = convertView.findViewById(R.id.label);
                holder.icon = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (AppRowHolder) convertView.getTag();
            }
            holder.label.setText(((ResolveInfo)getItem(position)).loadLabel(context.getPackageManager()).toString());
            holder.icon.setImageDrawable(((ResolveInfo)getItem(position)).loadIcon(context.getPackageManager()));
            return convertView;
        }

        public class AppRowHolder {
            TextView label;
            ImageView icon;
        }
    }


}
