/*
 * Checks a remote JSON descriptor for a newer app build on a background thread and alerts the user
 * when one exists. onPreExecute optionally shows a progress dialog, doInBackground fetches the
 * response text, and onPostExecute dismisses the dialog and parses the result. mType picks how an
 * available update is presented: 1 shows a dialog plus a notification, 2 only a notification.
 */
package com.example.android.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.example.um25c.R;

import org.json.JSONException;
import org.json.JSONObject;

class CheckUpdateTask extends AsyncTask<Void, Void, String> {

    private static final String url = "https://updates.example/apk/um25c.json";
    private Context mContext;
    private int mType;

    private ProgressDialog dialog;

    private boolean mShowProgressDialog;

    CheckUpdateTask(Context context, int type, boolean showProgressDialog) {
        mContext = context;
        mType = type;
        mShowProgressDialog = showProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgressDialog) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.android_auto_update_dialog_checking));
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is only created when mShowProgressDialog was set, hence the null check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A null or empty result, as HttpUtils returns on a network failure, skips parsing, so
        // nothing is shown.
        if (!TextUtils.isEmpty(result)) {
            parseJson(result);
        }
    }

    private void parseJson(String result) {
        try {
            // All four keys are required; a missing key or malformed JSON throws JSONException,
            // which is only logged.
            JSONObject obj = new JSONObject(result);
            String updateMessage = obj.getString("updateMessage");
            String apkUrl = obj.getString("url");
            int apkCode = obj.getInt("versionCode");
            int versionCode = AppUtils.getVersionCode(this.mContext);
            String versionname = obj.getString("versionName");
            // Only a strictly higher server versionCode counts as an update: 12 against an
            // installed 11 triggers it, while 11 against 11 does not.
            if (apkCode > versionCode) {
                // 2 = notification only, 1 = dialog and notification
                if (mType == 2) {
                    new NotificationHelper(mContext).showNotification(updateMessage, apkUrl);
                } else if (mType == 1) {
                    showDialog(mContext, versionname, updateMessage, apkUrl);
                    new NotificationHelper(mContext).showNotification(updateMessage, apkUrl);

                }
            } else {
                if (mShowProgressDialog) {
                }
            }
        } catch (JSONException e) {

            Log.e("UpdateChecker", "parse json error");

        }
    }

    private void showDialog(Context context, String versionName,
                            String content, String apkUrl) {
        UpdateDialog.show(context, versionName, content, apkUrl);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return HttpUtils.get(url);
    }

}
