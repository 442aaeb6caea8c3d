/*
 * Shows a list of lead comments, each row with its text, a converted date and a delete button, and
 * sends deletions to the server. Tapping delete sets commentType and opens a confirm dialog.
 * Confirming starts an editComment task, which posts the request in the background. On success the
 * task removes the row, refreshes the list, copies the first remaining comment into
 * UpdateLeads.txtcomment and swaps the list for the empty-state label when nothing is left.
 * objEditComment holds the running task and is cleared when it finishes, so the click handlers
 * start at most one request at a time.
 */
package com.raltafen.tenacioussales;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Backed directly by the caller's list reference, so removals made here change that same list
 * object.
 */
public class CommentViewAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares the context of the most recently constructed one.
	 */
	private static Context context;
	private LayoutInflater mInflater;
	/**
	 * The running request task, or null when idle; the confirm handlers only start a new task
	 * while this is null, and onPostExecute resets it.
	 */
	private editComment objEditComment = null;
	ArrayList<CommentViewObject> commentList;
	/**
	 * Together with tv_nocomment, toggled when the last comment is deleted: the list is hidden and
	 * the label is shown.
	 */
	private ListView lv_commentlist;
	private TextView tv_nocomment;
	AppPreferences appPreferences;
	/**
	 * Chooses which request doInBackground builds and which messages follow it; any value other
	 * than "edit" is handled as a delete.
	 */
	private String commentType = "";
	
	public CommentViewAdapter(Context con, ArrayList<CommentViewObject> list, ListView lv, TextView noComment) {
		context = con;
		lv_commentlist = lv;
		tv_nocomment = noComment;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		commentList = list;
		appPreferences = new AppPreferences(context);
	}

	public int getCount() {
		// A null list yields zero rows rather than failing.
		return commentList == null ? 0 : commentList.size();
	}

	public Object getItem(int position) {
		return commentList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier row is removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is passed in and only inflates a new one otherwise.
		View vi = convertView;
		if (convertView == null)
			vi = mInflater.inflate(R.layout.comment_view_item, null);

		try {

			
			TextView tv_commentame = (TextView) vi.findViewById(R.id.tv_comment_name);
			tv_commentame.setText(commentList.get(position).getCommentName());
			
			TextView tv_commentdate = (TextView) vi.findViewById(R.id.tv_comment_date);
			String convertDate = CommonFunctions.DateConversion(commentList.get(position)
					.getCommentDate());
			tv_commentdate.setText(convertDate);
			
			Button commentEdit = (Button) vi.findViewById(R.id.btn_comment_edit);
			// The edit button is hidden in every row, so delete is the only action each row
			// offers.
			commentEdit.setVisibility(View.GONE);
			
			Button commentDelete = (Button) vi.findViewById(R.id.btn_comment_delete);
			// position is final so each row's listener captures the index it was bound to;
			// notifyDataSetChanged rebinds rows after a removal, keeping the captured indexes in
			// step with the list.
			commentDelete.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					try {
						// Set before the dialog opens so the task started from it builds a delete
						// request.
						commentType = "delete";
						showConfirmAlert(context, position);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}
	
	private void showCustomAlert(Context c, final int position)
	{
		final Dialog dialog = new Dialog(c);
		final Window w = dialog.getWindow();
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.push_notification);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        
        //Transparent Bg
        w.setBackgroundDrawableResource(android.R.color.transparent); 
        
        TextView title = (TextView) w.findViewById(R.id.dialogtitle);
        title.setText("Edit Comment");  
        
        TextView txt_title = (TextView) w.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.GONE);
        
        TextView txt_message = (TextView) w.findViewById(R.id.txt_message);
        txt_message.setVisibility(View.GONE);
        
        final EditText comment = (EditText) w.findViewById(R.id.edt_comment);
        comment.setVisibility(View.VISIBLE);
        comment.setText(commentList.get(position).getCommentName());
        
        Button btnOk = (Button) w.findViewById(R.id.btn_show);
        btnOk.setText("Save");
    	btnOk.setOnClickListener(new OnClickListener() 
    	{
	         public void onClick(View v) 
	         {
	        	 String comment_msg = comment.getText().toString().trim();
	        	 if(comment_msg.length() > 10)
	        	 {
	        		 commentList.get(position).setCommentName(comment_msg);
	        		 notifyDataSetChanged();
	        		 dialog.dismiss();
	        		
	        		 if (objEditComment == null)
	        		 {
	        			 if (CommonFunctions.isConnectedToInternet(context)) 
	            		 {
	        				 if (objEditComment == null) 
	        				 {
	        					 objEditComment = new editComment(position);
	        					 objEditComment.execute();
	        				 }
	            		 } 
	        			 else
	            		 {
	            			 CommonFunctions.toastShort(context, c.getString(R.string.nointernet));
	            		 }
	        		 }
	        		 
	        	 }else
	        	 {
	        		 CommonFunctions.toastShort(context, "Too Short Comment");
	        	 }
	         }
         });
        
        Button btnCancel = (Button) w.findViewById(R.id.btn_cancel);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new OnClickListener() 
        {
	         public void onClick(View v) 
	         {
	        	 dialog.dismiss();
	         }

         });
        
        dialog.show();
	}
	
	private void showConfirmAlert(Context c, final int position)
	{
		final Dialog dialog = new Dialog(c);
		final Window w = dialog.getWindow();
		
		// requestWindowFeature has to come before setContentView, since Android rejects feature
		// requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.push_notification);
		
		// Copies the current window attributes, then stretches only the width to the screen while
		// the height wraps the content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        
        //Transparent Bg
        w.setBackgroundDrawableResource(android.R.color.transparent); 
        
        TextView title = (TextView) w.findViewById(R.id.dialogtitle);
        title.setText("Delete Comment");  
        
        TextView txt_title = (TextView) w.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.GONE);
        
        TextView txt_message = (TextView) w.findViewById(R.id.txt_message);
        txt_message.setVisibility(View.VISIBLE);
        txt_message.setText("Are sure you want to Delete Comment?");
        
        final EditText comment = (EditText) w.findViewById(R.id.edt_comment);
        // The shared dialog layout also holds a text field, hidden here because deletion needs no
        // input.
        comment.setVisibility(View.GONE);
        
        Button btnOk = (Button) w.findViewById(R.id.btn_show);
        btnOk.setText("Ok");
    	btnOk.setOnClickListener(new OnClickListener() 
    	{
	         public void onClick(View v) 
	         {
	        	// Closed before the connectivity check, so the dialog goes away even when offline
	        	// and only a toast follows.
	        	dialog.dismiss();
	        
        		// The outer check skips the connectivity probe while a task is already running, so
        		// a tap during a request does nothing.
        		if (objEditComment == null) 
		        {
		        	 if (CommonFunctions.isConnectedToInternet(context))
		        	 {
						 if (objEditComment == null) 
						 {
							 objEditComment = new editComment(position);
							 objEditComment.execute();
						 }
		        	 }
		        	 else
		        	 {
		        		 CommonFunctions.toastShort(context, c.getString(R.string.nointernet));
		        	 }
        		 }
      	
	         }

         });
        
        Button btnCancel = (Button) w.findViewById(R.id.btn_cancel);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new OnClickListener() 
        {
	         public void onClick(View v) 
	         {
	        	 dialog.dismiss();
	         }

         });
        
        dialog.show();
	}
	
	
	/**
	 * Background request for the comment at pos. The index is captured at creation, so the list
	 * must not change order before onPostExecute uses it to remove the row.
	 */
	private class editComment extends AsyncTask<String, String, String> 
	{
		private ProgressDialog pDialog;
		private int pos;
		/**
		 * Stays 0 unless the server answers with result "success" in any case; a network failure,
		 * a null reply or a JSON error leaves 0 and shows the failure toast.
		 */
		private int response;
		
		public editComment(int position) {
			this.pos = position;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the dialog stays up for the whole request.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			// The "edit" branch sends updatecomment with leadId, comment and id; the other branch
			// sends deletecomment with leadid and id, and the two spell the lead key differently.
			if(commentType.equalsIgnoreCase("edit")){
			param.add(new BasicNameValuePair("action", "updatecomment"));
			param.add(new BasicNameValuePair("leadId", commentList.get(pos).getLeadId()));
			param.add(new BasicNameValuePair("comment", commentList.get(pos).getCommentName()));
			param.add(new BasicNameValuePair("id", commentList.get(pos).getCommentId()));
			}else{
				param.add(new BasicNameValuePair("action", "deletecomment"));
				param.add(new BasicNameValuePair("leadid", commentList.get(pos).getLeadId()));
				param.add(new BasicNameValuePair("id", commentList.get(pos).getCommentId()));
			}

			try 
			{
				JSONParser jParser = new JSONParser();
				// The URL is the connectionString resource followed by the leadcomment path.
				String url = context.getString(R.string.connectionString)
						+ context.getString(R.string.leadcomment);
				JSONObject json = jParser.makeHttpRequest(url, "POST", param);
				if (json != null) 
				{
					String result = json.getString("result");
					if (result.equalsIgnoreCase("success"))
					{
						response = 1;
						
					}else
					{
						response = 0;
					}
				} else
				{
					response = 0;
				}

			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			// The outcome travels in response, not in the return value.
			return null;
		}

		protected void onPostExecute(String file_url) 
		{
			pDialog.dismiss();
			if(response == 1)
			{
				if(commentType.equalsIgnoreCase("edit")){
					CommonFunctions.toastShort(context, "Comment Updated Successfully");
					UpdateLeads.txtcomment.setText(commentList.get(0).getCommentName());
				}else{
					// The removal happens before the refresh so the view shows the shorter list;
					// deleting position 0 of three leaves two, and the header then shows the new
					// element 0.
					commentList.remove(pos);
					notifyDataSetChanged();
					// The header text mirrors element 0 of the list; with nothing left it is
					// emptied and the empty-state label replaces the list.
					if(commentList.size() > 0){
						UpdateLeads.txtcomment.setText(commentList.get(0).getCommentName());
					}else{
						lv_commentlist.setVisibility(View.GONE);
		    	        tv_nocomment.setVisibility(View.VISIBLE);
		    	        UpdateLeads.txtcomment.setText("");
					}
					CommonFunctions.toastShort(context, "Comment Deleted Successfully");
				}
				notifyDataSetChanged();
			}else
			{
				if(commentType.equalsIgnoreCase("edit")){
					CommonFunctions.toastShort(context, "Problem in Updating Comment. Try again later.");	
				}else{
					CommonFunctions.toastShort(context, "Problem in Deleting Comment. Try again later.");				  			 
				}
	  			 
			}
			// Released in every outcome so the next confirmation can start a new task.
			objEditComment = null;
		}
	}

}// adapter
