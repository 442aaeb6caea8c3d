/*
 * Fetches and lists the comments of one lead. onCreate reads the lead id from the "leadid" extra
 * and, when online, starts commentHistory. That task posts action viewComment with the id, turns
 * each entry of the "comments" array into a CommentViewObject in commentHistoryList, and records
 * an outcome code. onPostExecute then shows the list through CommentViewAdapter, shows the
 * no-comment text, or toasts a load failure.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentView extends Activity {

	private commentHistory objCommentHistory = null;
	private ListView lv_commenthistory;
	private ArrayList<CommentViewObject> commentHistoryList;
	private CommentViewAdapter adapter;
	/**
	 * Stays null when the starting intent has no leadid extra, and is sent as it is.
	 */
	private String leadId;
	private TextView noComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_view);

		try {

			Button btn_HeaderTitle = (Button) findViewById(R.id.btn_header_title);
			btn_HeaderTitle.setText("Lead Comments");

			Intent intent = getIntent();
			if (intent.hasExtra("leadid")) {
				leadId = intent.getExtras().getString("leadid");
			}

			commentHistoryList = new ArrayList<CommentViewObject>();
			lv_commenthistory = (ListView) findViewById(R.id.lv_comment_history);
			noComment = (TextView) findViewById(R.id.nolead);

			// Nothing else in this class starts the task again after a failure.
			if (objCommentHistory == null) {
				if (CommonFunctions.isConnectedToInternet(getApplicationContext())) {
					if (objCommentHistory == null) {
						objCommentHistory = new commentHistory();
						objCommentHistory.execute();
					}
				} else {
					CommonFunctions.toastShort(getApplicationContext(),
							getString(R.string.nointernet));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class commentHistory extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		/**
		 * 1 on a "success" result, 0 on any other result text, and 2 when the reply is null or
		 * anything throws.
		 */
		private int response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CommentView.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("action", "viewComment"));
				params1.add(new BasicNameValuePair("leadid", leadId));

				JSONParser jParser = new JSONParser();
				String URl = getResources().getString(
						R.string.connectionString)
						+ getString(R.string.leadcomment);

				JSONObject json = jParser.makeHttpRequest(URl, "POST", params1);

				if (json != null) {
					// The comparison ignores case, so "Success" also counts.
					if (json.getString("result").equalsIgnoreCase("success")) {
						response = 1;
						JSONArray jArray = json.getJSONArray("comments");

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObj = jArray.getJSONObject(i);

							CommentViewObject obj = new CommentViewObject();

							obj.setCommentId(jObj.getString("id"));
							obj.setLeadId(jObj.getString("leadid"));
							obj.setCommentName(jObj.getString("message"));
							obj.setCommentDate(jObj.getString("logdate"));

							// Appended to the activity's list, which the adapter is later built
							// on.
							commentHistoryList.add(obj);

						}
					} else
						response = 0;
				} else
					response = 2;

			} catch (Exception e) {
				e.printStackTrace();
				// Overrides an earlier 1, so a bad entry partway through the array hides the rows
				// already parsed behind the failure toast.
				response = 2;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			try {
				if (response == 1) {
					// A success with an empty comments array still lands here, showing an empty
					// list and hiding the no-comment text.
					adapter = new CommentViewAdapter(CommentView.this,
							commentHistoryList, lv_commenthistory, noComment);
					lv_commenthistory.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					noComment.setVisibility(View.GONE);
					lv_commenthistory.setVisibility(View.VISIBLE);
				} else if (response == 0) {
					// Code 0 means the server answered without success, and only then is the
					// no-comment text shown.
					lv_commenthistory.setVisibility(View.GONE);
					noComment.setVisibility(View.VISIBLE);
				} else if (response == 2) {
					CommonFunctions
							.toastShort(
									getApplicationContext(),
									"Problem in Loading Comment History. Try again later.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears the guard that onCreate checks before starting.
			objCommentHistory = null;
		}

	}

	public void backbtnclick(View v) {
		try {
			// Only finishes, returning to the screen beneath this one.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
