/*
 * Wraps the app's calls to a remote khetmeh web service on one shared Volley queue, turning each
 * JSON reply into preference writes, shared data, screen changes or toasts. Every call except the
 * status check first reads the stored user from the local database and sends nothing when no user
 * is found. The joined khetmeh number lives in preferences: joinAGroup stores it under
 * "khetmeh_number" or "next_khetmeh_number", getMembers reads it to choose the group to list, and
 * checkKhetmehStatus promotes the next one once the current one is reported finished. Volley
 * delivers replies on the main thread, so the listeners touch views and dialogs directly.
 */
package com.ralrarix.khatem.webservice;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.JoiningGroupsCustomDialog;
import com.ralrarix.khatem.custom.MembersListAdapter;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.MemberData;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.receivers.KhetmehReceiver;
import com.ralrarix.khatem.ui.MembersListActivity;
import com.ralrarix.khatem.ui.WallActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is bound to the Context it was built with, and several replies branch on whether
 * that context is a WallActivity or a MembersListActivity, so the same call behaves differently
 * per screen.
 */
public class ServiceCommunicator {

    // One queue for the whole app, so its dispatcher threads start once and every tag can be cancelled in it
    private static RequestQueue requestQueue;
    /**
     * Used for toasts, resources, dialogs and starting activities; some callbacks cast it to
     * Activity, so those calls need an Activity context.
     */
    private Context context;
    /**
     * Default preferences, holding "khetmeh_number" and "next_khetmeh_number".
     */
    private SharedPreferences preferences;
    /**
     * Receives the fetched member list and active count; an active count of -1 marks a failed
     * fetch.
     */
    private SharedData sharedData;
    /**
     * Set by joinAGroup, finishReading and updateUsername; each callback dismisses whatever dialog
     * this field holds when it runs, so overlapping calls on one instance share it.
     */
    private ProgressDialog progressDialog;


    /**
     * The queue is built once from the application context rather than the given one, so it does
     * not keep an activity alive; later instances reuse it.
     */
    public ServiceCommunicator(Context context, SharedData sharedData) {
        this.context = context;
        this.sharedData = sharedData;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
    }

    /**
     * Fetches the members of the current khetmeh and fills the given views; progress is hidden on
     * every exit path, but content is shown only after a reply that has a "result" object.
     */
    public void getMembers(final ListView lstMembers, final TextView textView, final LinearLayout progress, final LinearLayout content, final ProgressBar progressBar) {

        // Filled inside the reply callback; final so the listener can append to it.
        final List<MemberData> members = new ArrayList<MemberData>();

        DBHelper dbHelper = new DBHelper(context);
        User user = null;
        try {
            // The database must be created and opened before getUserInfo; an IOException leaves
            // user null, which takes the error branch below.
            dbHelper.createDataBase();
            dbHelper.openDataBase();
            user = dbHelper.getUserInfo();

        } catch (IOException e) {
            e.printStackTrace();
        }


        if (user != null) {
            String url = "http://api.example/get_khetmeh_users/";
            int prevkhetmehNumber = preferences.getInt("khetmeh_number", 0);
            // A stored next number wins, else the current one, else 0. Example: khetmeh_number 12
            // and next_khetmeh_number 13 request .../13/<userId>; only khetmeh_number 12 requests
            // .../12/<userId>.
            int currentkhetmehNumber = preferences.getInt("next_khetmeh_number", prevkhetmehNumber);
            url += currentkhetmehNumber + "/" + user.getUserId();

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonResponse;
                            try {
                                // Counts entries whose status is exactly 1; entries without a
                                // status are still listed but not counted.
                                int numberofActiveUsers = 0;
                                jsonResponse = new JSONObject(response);
                                if (jsonResponse.has("result")) {
                                    jsonResponse = jsonResponse.getJSONObject("result");
                                    if (jsonResponse.has("khetmeh_users")) {
                                        JSONArray jsonArray = jsonResponse.getJSONArray("khetmeh_users");
                                        // Keys missing from an entry leave that MemberData field
                                        // at its default instead of failing the whole reply.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            MemberData memberData = new MemberData();
                                            JSONObject memberJsonObj = jsonArray.getJSONObject(i);
                                            if (memberJsonObj.has("name")) {
                                                memberData.setName(memberJsonObj.getString("name"));
                                            }
                                            if (memberJsonObj.has("page_number")) {
                                                memberData.setPageNumber(memberJsonObj.getInt("page_number"));
                                            }
                                            if (memberJsonObj.has("status")) {
                                                memberData.setStatus(memberJsonObj.getInt("status"));
                                                if (memberJsonObj.getInt("status") == 1) {
                                                    numberofActiveUsers++;
                                                }
                                            }
                                            members.add(memberData);
                                        }
                                    }


                                    // Reached even when "khetmeh_users" is absent, in which case
                                    // an empty list is stored below.
                                    progress.setVisibility(View.GONE);
                                    content.setVisibility(View.VISIBLE);


                                    ServiceCommunicator.this.sharedData.setMembersList(members);

                                    if (ServiceCommunicator.this.context instanceof MembersListActivity) {
                                        // members is never null here; an empty list leaves the
                                        // adapter, label and bar untouched.
                                        if (members != null && !members.isEmpty()) {

                                            MembersListAdapter adapter = new MembersListAdapter(ServiceCommunicator.this.context, members);
                                            lstMembers.setAdapter(adapter);
                                            // Example: 3 active of 10 listed gives
                                            // "<existing_members> : 3 \ 10"; the Java literal "\\"
                                            // is one backslash.
                                            textView.setText(context.getResources().getString(R.string.existing_members) + " : " + numberofActiveUsers + " " + "\\" + " " + members.size());
                                            try {
                                                // The maximum is fixed at 604 whatever the member
                                                // count; any exception from the bar is swallowed.
                                                progressBar.setMax(604);
                                                progressBar.setProgress(numberofActiveUsers);
                                            } catch (Exception e) {
                                            }
                                            // The active count is stored only on this path; other
                                            // successful paths leave the earlier count in
                                            // sharedData.
                                            ServiceCommunicator.this.sharedData.setNumberOfActiveUsers(numberofActiveUsers);

                                            ((MembersListActivity) ServiceCommunicator.this.context).showFinishReadingDialog(members.size());

                                        }
                                    }
                                } else {
                                    // A reply without "result" is treated as no data: toast and
                                    // empty list, but content stays hidden and the active count is
                                    // not reset.
                                    Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                                    ServiceCommunicator.this.sharedData.setMembersList(new ArrayList<MemberData>());
                                    progress.setVisibility(View.GONE);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                ServiceCommunicator.this.sharedData.setMembersList(new ArrayList<MemberData>());
                                // -1 tells readers of sharedData that the fetch failed rather than
                                // that nobody is active.
                                ServiceCommunicator.this.sharedData.setNumberOfActiveUsers(-1);
                                progress.setVisibility(View.GONE);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    ServiceCommunicator.this.sharedData.setMembersList(new ArrayList<MemberData>());
                    ServiceCommunicator.this.sharedData.setNumberOfActiveUsers(-1);
                    progress.setVisibility(View.GONE);
                }
            });
            // The tag lets cancelRequestByTag("GET MEMBERS") drop this request.
            request.setTag("GET MEMBERS");
            requestQueue.add(request);
        } else {
            // With no user nothing is sent and sharedData keeps its old values.
            Toast.makeText(this.context, this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            progress.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the server to assign the user a page; the reply's page and khetmeh number decide what
     * is stored and which screen appears next.
     */
    public void joinAGroup() {
        // Any exception while building or showing the dialog is ignored and the request still goes
        // ahead.
        try {
            progressDialog = new ProgressDialog(ServiceCommunicator.this.context);
            progressDialog.setMessage(ServiceCommunicator.this.context.getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        DBHelper dbHelper = new DBHelper(this.context);
        User user = null;
        try {
            dbHelper.createDataBase();
            dbHelper.openDataBase();
            user = dbHelper.getUserInfo();

        } catch (IOException e) {
            e.printStackTrace();
        }


        if (user != null) {
            String url = "http://api.example/khetmeh_request/";
            url += user.getUserId();

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonResponse;
                            try {
                                jsonResponse = new JSONObject(response);

                                if (jsonResponse.has("info")) {
                                    jsonResponse = jsonResponse.getJSONObject("info");
                                    // getInt throws JSONException when either key is missing,
                                    // which the catch below reports as a server error.
                                    int pageNumber = jsonResponse.getInt("page_number");
                                    int khetmehNumber = jsonResponse.getInt("khetmeh_number");
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // While another khetmeh is still running, the new one is stored as the next one
                                    if ((preferences.getInt("khetmeh_number", 0) == 0) || (preferences.getInt("khetmeh_number", 0) == khetmehNumber)) {
                                        // Example: stored 0 and reply 8 saves 8 here; stored 8 and
                                        // reply 8 rewrites 8; stored 7 and reply 8 saves 8 as
                                        // next_khetmeh_number, which getMembers then prefers.
                                        editor.putInt("khetmeh_number", khetmehNumber);
                                        // commit writes synchronously, so the screen opened next
                                        // already reads the new number.
                                        editor.commit();
                                    } else {
                                        editor.putInt("next_khetmeh_number", khetmehNumber);
                                        editor.commit();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // From the wall the member list screen opens with the page; on
                                    // the member list a dialog shows it in place; any other
                                    // context only gets the preference update.
                                    if (ServiceCommunicator.this.context instanceof WallActivity) {
                                        Intent intent = new Intent(ServiceCommunicator.this.context, MembersListActivity.class);
                                        // CLEAR_TOP reuses an existing MembersListActivity in the
                                        // task, finishing activities above it, instead of stacking
                                        // a second one.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("page_number", pageNumber);
                                        ServiceCommunicator.this.context.startActivity(intent);

                                    } else if (ServiceCommunicator.this.context instanceof MembersListActivity) {
                                        // The cast relies on the instanceof check above, which
                                        // proves the context is an Activity.
                                        final JoiningGroupsCustomDialog joinCustomDialog = new JoiningGroupsCustomDialog((Activity) ServiceCommunicator.this.context, pageNumber);
                                        joinCustomDialog.setCancelable(false);
                                        // A transparent window background leaves only the dialog's
                                        // own layout visible.
                                        joinCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        joinCustomDialog.show();

                                    }
                                } else {
                                    // A reply without "info" is read as the page already being
                                    // assigned.
                                    Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.page_already_assigned), Toast.LENGTH_LONG).show();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
            request.setTag("JOIN TO GROUP");
            requestQueue.add(request);
        } else {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Reports a page as read; only an exact success reply finishes the current activity and
     * reopens the member list with "show_dialog" set.
     */
    public void finishReading(final int pageNumber) {
        progressDialog = new ProgressDialog(ServiceCommunicator.this.context);
        progressDialog.setMessage(ServiceCommunicator.this.context.getResources().getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        DBHelper dbHelper = new DBHelper(this.context);
        User user = null;
        try {
            dbHelper.createDataBase();
            dbHelper.openDataBase();
            user = dbHelper.getUserInfo();

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (user != null) {
            String url = "http://api.example/finish_reading/";
            url += user.getUserId() + "/" + pageNumber;

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONArray jsonResponse;
                            try {

                                // The body must be a JSON array; an object or plain text throws
                                // JSONException and is reported as a server error.
                                jsonResponse = new JSONArray(response);
                                progressDialog.dismiss();
                                // The parsed array is serialised again before comparison, so
                                // spacing in the raw body does not matter, but any other text or
                                // extra element takes the error branch.
                                if (jsonResponse.toString() != null && jsonResponse.toString().equals("[\"Updated successfully\"]")) {

                                    ((Activity) ServiceCommunicator.this.context).finish();
                                    // The current activity is finished first, then the member list
                                    // is brought up with show_dialog true.
                                    Intent intent = new Intent(ServiceCommunicator.this.context, MembersListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("show_dialog", true);
                                    ServiceCommunicator.this.context.startActivity(intent);

                                } else {
                                    Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
            request.setTag("FINISH READING");
            requestQueue.add(request);
        } else {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }


    /**
     * Asks whether the stored khetmeh is finished, without dialog or toast; failures are only
     * logged, and a missing number sends id 0.
     */
    public void checkKhetmehStatus() {

        String url = "http://api.example/check_khetmeh_status/";
        int khetmehId = preferences.getInt("khetmeh_number", 0);
        url += khetmehId;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse;
                        try {

                            jsonResponse = new JSONObject(response);

                            // Only result equal to 1 acts; any other value leaves alarms and
                            // preferences alone.
                            if (jsonResponse.has("result") && jsonResponse.getInt("result") == 1) {
                                Intent intent = new Intent(ServiceCommunicator.this.context, KhetmehReceiver.class);
                                // Android treats PendingIntents with the same receiver intent and
                                // request code 0 as one, so this refers to any earlier one made
                                // with those values.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(ServiceCommunicator.this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                KhatemAlQuraanUtil.cancelAlarms(ServiceCommunicator.this.context, pendingIntent);
                                SharedPreferences.Editor editor = preferences.edit();
                                // Promotes next to current and removes next. Example: 12 and 13
                                // become 13 and none; with no next stored the current becomes 0,
                                // which joinAGroup treats as none.
                                editor.putInt("khetmeh_number", preferences.getInt("next_khetmeh_number", 0));
                                editor.remove("next_khetmeh_number");
                                editor.commit();
                                KhatemAlQuraanUtil.showKhetmehIsFinishedNotification(ServiceCommunicator.this.context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        request.setTag("CHECK KHETMEH STATUS");
        requestQueue.add(request);

    }


    /**
     * Tags in use are "GET MEMBERS", "JOIN TO GROUP", "FINISH READING", "CHECK KHETMEH STATUS" and
     * "UPDATE USER NAME"; Volley calls no listener of a cancelled request.
     */
    public void cancelRequestByTag(String tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }


    /**
     * Sends the new names, and only after a "Success" status saves them to the local user record.
     */
    public void updateUsername(String firstName, String lastName) {
        progressDialog = new ProgressDialog(ServiceCommunicator.this.context);
        progressDialog.setMessage(ServiceCommunicator.this.context.getResources().getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Kept open after the request is queued, and final, so the reply callback can write
        // through the same helper.
        final DBHelper dbHelper = new DBHelper(this.context);
        try {
            dbHelper.createDataBase();
            dbHelper.openDataBase();
            final User user = dbHelper.getUserInfo();
            if (user != null) {
                // Names are URI-encoded because they become path segments; example "Al Ali"
                // becomes "Al%20Ali", and a slash in a name cannot add a segment.
                String url = "http://api.example/user_edit_info/" + user.getUserId() + "/" + Uri.encode(firstName) + "/" + Uri.encode(lastName);
                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse;
                        try {
                            jsonResponse = new JSONObject(response);

                            if (jsonResponse.has("status")) {
                                String status = jsonResponse.getString("status");
                                // equalsIgnoreCase also accepts "success" or "SUCCESS"; any other
                                // status is an error.
                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    user.setFirstName(firstName);
                                    user.setLastName(lastName);
                                    dbHelper.updateUser(user);
                                    progressDialog.dismiss();
                                    Toast.makeText(ServiceCommunicator.this.context,
                                            ServiceCommunicator.this.context.getResources().getString(R.string.update_done_successfully),
                                            Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            } else {
                                Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(ServiceCommunicator.this.context, ServiceCommunicator.this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
                request.setTag("UPDATE USER NAME");
                requestQueue.add(request);
                // Returning here skips the shared error handling below.
                return;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Reached when no user was found or the database could not be opened.
        Toast.makeText(this.context, this.context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }


}
