/*
 * Fetches a list of app entries from a remote JSON service on a background thread and turns each
 * array element into an OurAppInfo. doInBackground makes the request and parses the reply,
 * returning either a list or null. onPostExecute runs on the UI thread. It stores that value in
 * SharedData, shows a server-error toast when it is null, and passes it to the launching screen
 * when that screen is an OurAppsActivity.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.entities.OurAppInfo;
import com.ralrarix.khatem.ui.OurAppsActivity;
import com.ralrarix.khatem.webservice.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurAppsGetterTask extends
		AsyncTask<Void, Integer, List<OurAppInfo>> {

	private Activity activity;
	private SharedData sharedData;
	private String response;

	public OurAppsGetterTask(Activity activity, SharedData sharedData) {
		this.activity = activity;
		this.sharedData = sharedData;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<OurAppInfo> doInBackground(Void... params) {

		List<OurAppInfo> ourAppsList = null;
		RestClient client = new RestClient("http://api.example/apps");
		client.addParam("language", "ar");
		client.addParam("OS", "1");
		client.addParam("app_name", "khatem al quraan");
		try {
			// Any exception from the request is dropped here, so whether the response below is
			// non-null alone decides between parsing and a null result.
			client.execute(RestClient.RequestMethod.GET, 10000, 10000);
		} catch (Exception e) {
		}

		response = client.getResponse();

		if (response != null) {
			try {
				JSONArray data = new JSONArray(response);

				ourAppsList = new ArrayList<OurAppInfo>();
				// Because index 0 is skipped, a 4-element array yields 3 entries, while an array
				// of 0 or 1 elements yields an empty, non-null list.
				for (int i = 0; i < data.length(); i++) {
					// the first entry of the array is skipped
					if (i != 0) {
						JSONObject jsonObject = data.getJSONObject(i);

						OurAppInfo ourAppInfo = new OurAppInfo();

						// Each field is set only when its key exists, so a missing key leaves that
						// property of OurAppInfo at its default.
						if (jsonObject.has("name"))
							ourAppInfo.setName(jsonObject
									.getString("name"));
						if (jsonObject.has("icon"))
							ourAppInfo.setIconLink(jsonObject
									.getString("icon"));
						if (jsonObject.has("main_image"))
							ourAppInfo.setMainImageLink(jsonObject
									.getString("main_image"));
						if (jsonObject.has("link"))
							ourAppInfo.setAppLink(jsonObject
									.getString("link"));
						if (jsonObject.has("desc"))
							ourAppInfo.setDescription(jsonObject
									.getString("desc"));
						if (jsonObject.has("our_app"))
							ourAppInfo.setOurApp(jsonObject
									.getInt("our_app"));

						ourAppsList.add(ourAppInfo);

					}

				}

			} catch (JSONException e) {
				// One malformed element throws away the entries already parsed, so the caller gets
				// null rather than a partial list.
				ourAppsList = null;
			}
		}
		return ourAppsList;
	}

	@Override
	protected void onPostExecute(List<OurAppInfo> result) {
		super.onPostExecute(result);
		// Null is stored as well, so after a failed fetch SharedData holds null in place of the
		// previous list.
		sharedData.setOurAppsList(result);
		if (result == null)
			Toast.makeText(activity, activity.getString(R.string.server_error), Toast.LENGTH_LONG).show();
		if (activity instanceof OurAppsActivity)
			((OurAppsActivity) activity).setData(result);
	}
}
