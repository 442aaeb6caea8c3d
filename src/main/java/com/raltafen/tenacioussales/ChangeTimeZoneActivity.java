/*
 * Lets the user pick a timezone from a list supplied by the server and save it to their account.
 * On creation, if online, GetTimeZone posts the user id, fills listTimezone, wraps it in
 * ChangeTimeZoneListAdapter for the list view and shows the stored timezone. Typing into
 * AC_Timezone filters that adapter, and tapping a row copies its name into the field. Continue
 * accepts the text only when it equals a shown name, ignoring case; UpdateTimezone then posts it
 * and routes to the dashboard or the subscription screen. Each task starts only while its field is
 * null and clears that field when done, so at most one of each runs at a time.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTimeZoneActivity extends Activity {
    /**
     * The rows fetched by GetTimeZone; the adapter is built on this same list, so its filter later
     * rewrites it in place.
     */
    private ArrayList<ChangeTimeZoneObj> listTimezone = new ArrayList<>();

    private Button btn_continue;
    private TextView tv_userTimezone;
    private ListView lv_timezone;

    /**
     * Null until the first successful load; both the Continue check and the text watcher read it.
     */
    ChangeTimeZoneListAdapter adapter;

    /**
     * Non-null only while a load is in flight, and checked before another is started.
     */
    private GetTimeZone objGetTimeZone = null;
    private UpdateTimezone objUpdateTimezone = null;

    private AppPreferences appPrefs;
    /**
     * Shared by both tasks: each replaces it in onPreExecute and dismisses whichever dialog is
     * stored when it finishes.
     */
    private ProgressDialog pDialog;
    /**
     * Static so the adapter's row click listeners can write the chosen name into it directly.
     */
    public static AutoCompleteTextView AC_Timezone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_timezone);
        setViews();

        // Without a connection only a toast is shown and the list stays empty; nothing in this
        // class retries the load.
        if (!CommonFunctions.isConnectedToInternet(getContext())) {
            CommonFunctions.toastShort(getApplicationContext(), "No Internet Connection Available");
        } else {
            if (objGetTimeZone == null) {
                objGetTimeZone = new GetTimeZone();
                objGetTimeZone.execute();
            }
        }
    }

    private void setViews() {
        // Keeps the soft keyboard closed when the screen opens, even though the text field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button btn_HeaderTitle = (Button) findViewById(R.id.btn_header_title);
        btn_HeaderTitle.setText("Change Timezone");

        appPrefs = new AppPreferences(getContext());
        lv_timezone = (ListView) findViewById(R.id.lv_timezone);
        tv_userTimezone = (TextView) findViewById(R.id.tv_timezone_usertimezone);

        btn_continue = (Button) findViewById(R.id.btnContinue1);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonFunctions.isConnectedToInternet(getContext())) {
                    CommonFunctions.toastShort(getApplicationContext(), "No Internet Connection Available");
                } else {
                    String selected_timezone = AC_Timezone.getText().toString().trim();
                    // A field that is empty or holds one character does nothing at all, and shows
                    // no toast.
                    if (selected_timezone.length() > 1) {
                        // The adapter's items hold the last non-empty filter result rather than
                        // always the full list, so only names still shown can match here. Before a
                        // list has loaded there are none.
                        int count = adapter == null ? 0 : adapter.getCount();
                        String tz = "";
                        boolean isTZRight = false;

                        // Example: a typed "utc" matches a row "UTC"; the loop keeps that row's
                        // spelling in tz and stops.
                        for (int i = 0; i < count; i++) {
                            tz = adapter.getItem(i).getTz_name();
                            if (tz.toLowerCase().equals(selected_timezone.toLowerCase())) {
                                isTZRight = true;
                                break;
                            }
                        }

                        if (isTZRight) {
                            // Puts the row's exact casing into the field, because UpdateTimezone
                            // sends the field's text rather than tz.
                            AC_Timezone.setText(tz);

                            // A tap while an update is still running is ignored.
                            if (objUpdateTimezone == null) {
                                objUpdateTimezone = new UpdateTimezone();
                                objUpdateTimezone.execute();
                            }
                        } else
                            CommonFunctions.toastShort(getApplicationContext(), "Select Proper Timezone");
                    }
                }
            }
        });

        AC_Timezone = (AutoCompleteTextView) findViewById(R.id.ac_timezone);
        AC_Timezone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                // Only hides the keyboard once a suggestion is chosen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        AC_Timezone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if ((!adapter.isEmpty()) && (AC_Timezone.getText().toString().trim().length() >= 0)) {
                        // The whole untrimmed text is the prefix; an empty field matches every
                        // name and brings back the full list.
                        adapter.getFilter().filter(AC_Timezone.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AC_Timezone.setThreshold(0);
    }


    private class GetTimeZone extends AsyncTask<Void, Void, String> {
        /**
         * Stays -1 when the request returns null or throws, or when success is neither "1" nor
         * "0"; only 1 counts as loaded.
         */
        private int response = -1;
        private String usertimezone = "";

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ChangeTimeZoneActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... unused) {
            try {
                // The endpoint is the base connection string followed by the timezone path, both
                // taken from string resources.
                String url = getString(R.string.connectionString) + getString(R.string.getTimeZone);
                JSONParser jParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", appPrefs.getUserId()));
                JSONObject json = jParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    try {
                        if (json.getString("success").equals("1")) {
                            response = 1;
                            if (json.has("usertimezone"))
                                usertimezone = json.getString("usertimezone");

                            JSONArray jArray = json.getJSONArray("tbltimezone");
                            // An empty array leaves listTimezone as it was instead of clearing it.
                            if (jArray.length() > 0) {
                                listTimezone.clear();
                                for (int i = 0; i < jArray.length(); i++) {
                                    ChangeTimeZoneObj objTimezone = new ChangeTimeZoneObj();
                                    JSONObject obj = jArray.getJSONObject(i);
                                    // A row without tz_name throws JSONException, which ends the
                                    // loop with the rows added so far while response is already 1,
                                    // so those rows are still shown.
                                    objTimezone.setTz_name(obj.getString("tz_name"));
                                    listTimezone.add(objTimezone);
                                }
                            }
                        } else if (json.getString("success").equals("0"))
                            response = 0;
                    } catch (JSONException jee) {
                        jee.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (null);
        }

        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (response == 1) {
                // A new adapter on each load; its itemsAll snapshot is taken here, so later
                // filtering searches exactly these rows.
                adapter = new ChangeTimeZoneListAdapter(getContext(), R.layout.item_timezone_list, listTimezone);
                lv_timezone.setAdapter(adapter);

                // getString returns a JSON null as the text "null", so that value and a blank one
                // both show "-".
                if (usertimezone.toString().trim().length() > 0 && !usertimezone.toString().equals("null")
                        && !usertimezone.toString().equals(null)) {
                    tv_userTimezone.setText(usertimezone);
                } else
                    tv_userTimezone.setText("-");
            } else
                CommonFunctions.toastShort(getApplicationContext(), "Problem in loading Timezone. Try again Later.");

            // Clears the guard so that a later check may start another load.
            objGetTimeZone = null;
        }
    }

    private class UpdateTimezone extends AsyncTask<Void, Void, String> {
        /**
         * Stays -1 until a reply with success "1" or "0" is parsed; any value other than 1 shows
         * the failure toast.
         */
        private int response = -1;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ChangeTimeZoneActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... unused) {
            try {
                String url = getString(R.string.connectionString) + getString(R.string.updateTimeZone);
                JSONParser jParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sends the field text, which Continue has just set to the matched row's exact
                // spelling.
                params.add(new BasicNameValuePair("seltimezone", AC_Timezone.getText().toString().trim()));
                params.add(new BasicNameValuePair("userid", appPrefs.getUserId()));
                JSONObject json = jParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    try {
                        if (json.getString("success").equals("1")) {
                            response = 1;
                        } else if (json.getString("success").equals("0"))
                            response = 0;
                    } catch (JSONException jee) {
                        jee.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (null);
        }

        protected void onPostExecute(String result) {
            pDialog.dismiss();
            try {
                if (response == 1) {
                    // Shows the saved name before clearing the field; clearing fires the text
                    // watcher with an empty prefix, which restores the full list.
                    tv_userTimezone.setText(AC_Timezone.getText().toString().trim());
                    AC_Timezone.setText("");

                    CommonFunctions.toastShort(getApplicationContext(), "Timezone Updated Successfully");
                    // When the caller passed isChangeTimeZone, only true leads to the dashboard
                    // and false keeps this screen open; the true default is never used because the
                    // key is checked first.
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isChangeTimeZone")) {
                        if (getIntent().getBooleanExtra("isChangeTimeZone", true)) {
                            finish();
                            Intent i = new Intent(getContext(), com.raltafen.tenacioussales.Dashboard.class);
                            // CLEAR_TOP drops any activities above an existing dashboard instance
                            // in the back stack.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    } else {
                        // Without that extra, routing depends on the subscription: a subscribed,
                        // unexpired user, or an unsubscribed one with a day count under 30, goes
                        // to the dashboard, and anyone else gets Subscription with istrialover.
                        // Example: an unsubscribed user with daycount "30" opens Subscription, and
                        // so does a subscribed but expired one. A non-numeric day count makes
                        // parseInt throw; the catch prints it and no screen opens, although the
                        // success toast has already shown.
                        if (appPrefs.isSubscribed()
                                && !appPrefs.isSubscriptionExpired()) {
                            finish();
                            Intent i = new Intent(getContext(), com.raltafen.tenacioussales.Dashboard.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else if (!appPrefs.isSubscribed()
                                && Integer.parseInt(LoginUser.daycount) < 30) {
                            finish();
                            Intent i = new Intent(getContext(), com.raltafen.tenacioussales.Dashboard.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            finish();
                            Intent i = new Intent(getContext(), com.raltafen.tenacioussales.Subscription.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("istrialover", true);
                            startActivity(i);
                        }
                    }
                } else
                    CommonFunctions.toastShort(getApplicationContext(), "Problem in Updating Timezone. Try again Later.");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset after the catch, so a failed navigation still allows another update.
            objUpdateTimezone = null;
        }
    }

    /**
     * Unlike the routes taken after an update, this intent gets no flags.
     */
    public void backbtnclick(View v) {
        try {
            finish();
            Intent intent = new Intent(ChangeTimeZoneActivity.this, Dashboard.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activity itself, wherever a Context is needed, including inside the inner
     * classes.
     */
    private Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // A task still running dismisses this dialog again later, which then does nothing.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, including moving to the background, resets the shared day count to "0".
        GlobalApplicationClass.days = "0";
    }
}
