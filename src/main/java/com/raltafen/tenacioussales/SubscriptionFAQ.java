/*
 * Shows five fixed subscription questions with HTML-formatted answers, where tapping a question
 * shows or hides its answer. onCreate sets the header text, renders every question and answer
 * through Html.fromHtml, and gives each question its own click listener. Each listener flips one
 * of the five boolean fields and sets the matching answer view's visibility to match. The flags
 * start false, so the first tap on any question always makes its answer visible. backbtnclick
 * closes the screen.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holds no data beyond the five visibility flags; all text is built as string constants inside
 * onCreate.
 */
public class SubscriptionFAQ extends Activity {
	/**
	 * One flag per answer, true while that answer is VISIBLE; only the listener of the matching
	 * question reads or writes it. The flags are not saved to savedInstanceState, so a recreated
	 * activity starts them all at false again.
	 */
	boolean answer1Visible = false;
	boolean answer2Visible = false;
	boolean answer3Visible = false;
	boolean answer4Visible = false;
	boolean answer5Visible = false;
	/**
	 * setContentView must run before any findViewById below, or every lookup returns null and the
	 * first setText call throws.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_faq);
		// The header button serves as the screen title here; only its label is set, no click
		// handler.
		Button btnTitle = (Button)findViewById(R.id.btn_header_title);
		btnTitle.setText("Subscription FAQ");
   		// Each question is wrapped in h3 and b so Html.fromHtml renders it as a larger bold
   		// heading, set apart from the plain p paragraphs of the answer.
   		String que1 = "<h3><p><b>1. I am new to Tenacious Sales. What is the subscription policy for a beginner? OR</b></p>" +
   					  "<p><b>I have added 20 leads previously, and can’t add more leads now. What should I do? OR</b></p>"+
   					  "<p><b>How many Leads can I add at the maximum? </b></p></h3>";
   				  	
   		// Answer markup uses only p, b, br and font color, which Html.fromHtml turns into styled
   		// spans; the font color='red' paragraph becomes red text for the closing warning.
   		String ans1 ="<p><b>Free Start-up Leads:</b></p><p>Tenacious Sales allows 20 free leads to every new user. For this, you "+
   					 "need to register yourself with Tenacious Sales. Once the registration process is completed, 20 free leads will be "+
   					 "credited to your account.</p>"+
   					 "<p>1. Create your account on Tenacious Sales.</p><p>2. Complete account verification process from your "+
   					 "registered email account.</p><p>3. Log In to tenacious sales with valid credentials.</p>"+
   					 "<p>4. Add upto 20 leads for free. </p><p><b>Increase your Free Leads Quota:</b></p>"+
   					 "<p>You can further increase free leads in your account upto 500 by sharing our app on Facebook.</p>"+
   					 "<p>Follow steps 1, 2 and 3 as mentioned above.</p><p>1. Add 20 leads for free.</p>"+
   					 "<p>2. When you’ll try to add additional lead, and hit the submit button you get a pop-up on your screen.</p>"+
   					 "<p>3. Click the “Share On Facebook” button, and you get 20 New Leads without any cost. This limit can be extended till" +
   					 " 500 free leads by sharing our app on Facebook each time your 20 free leads get exhausted.</p>" +
   					 "<p><b>Subscribe to Avail Unlimited Leads:</b></p><p>A subscription is when you pay a recurring fee rather than " +
   					 "a one-time price for content on Google Play. Once you run out of these (free) leads as well, you need to pay " +
   					 "a certain amount as an annual subscription. Paying a subscription ensures that Tenacious Sales services continue "+
   					 "to your account for a year from the date you make payment. </p><p>1. Click on the “Yearly Subscription” button.</p>" +
   					 "<p>2. Make Payment.</p><p>3. Get unlimited leads for a year.</p><p><font color='red'>*If you skip " +
   					 "Facebook sharing and directly Subscribe to Tenacious Sales, the 500 free leads get eliminated " +
   					 "and cannot be claimed later.</font></p>";
   		
   		// The view ids pair up by number, que1 with answ1 and so on, and each pair is wired the
   		// same way below.
   		TextView q1 =(TextView)findViewById(R.id.que1);
   		q1.setText(Html.fromHtml(que1));
   		// Declared final because the anonymous click listener captures it, which Java requires for
   		// a local used inside an inner class.
   		final TextView a1 =(TextView)findViewById(R.id.answ1);
   		a1.setText(Html.fromHtml(ans1));
   		// Toggle trace: first tap sees answer1Visible false, sets it true and shows a1; second tap
   		// sees true, sets it false and hides a1 again. GONE also removes the answer's space from
   		// the layout, so the questions below move up.
   		q1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!answer1Visible){
					answer1Visible = true;
					a1.setVisibility(View.VISIBLE);
				}else{
					answer1Visible = false;
					a1.setVisibility(View.GONE);
				}
			}
		});
   		
   		// Same structure as question 1: one heading string and one answer string, rendered and
   		// toggled independently of the other four.
   		String que2 = "<h3><p><b>2. Auto-Renewal of Subscription</b></p></h3>";
   		String ans2 ="<p>After purchasing a subscription, you can use our app for a year without any hassles. "+
   					  "Since Tenacious Sales subscriptions are offered on annual basis, the subscription "+
   					  "gets renewed automatically year after year. The subscription amount will be withdrawn "+
   					  "from the gmail account linked to your device and will allow you to avail services of "+
   					  "Tenacious Sales for a whole year further.</p>"+
   					  "<p>In order to keep previous data intact with your account as well as to add more leads, "+
   					  "you need to renew your subscription. </p><p>1. After subscription amount is debited from "+
   					  "your account, you will get a popup “Subscribe Now”. </p>"+
   					  "<p>2. Click on the button below, it’ll re-direct you to a confirmation page. </p>"+
   					  "<p>3. Click on the “Restore” button. </p><p>4. When you complete this step, your account will "+
   					  "be set as “Active” for a year from the date of payment.</p>";
   		
   		// If the layout lacks que2 or answ2, findViewById returns null and setText throws, ending
   		// onCreate before questions 3 to 5 are wired.
   		TextView q2 =(TextView)findViewById(R.id.que2);
   		q2.setText(Html.fromHtml(que2));
   		final TextView a2 =(TextView)findViewById(R.id.answ2);
   		a2.setText(Html.fromHtml(ans2));
   		// Uses answer2Visible only, so opening this answer leaves the others in whatever state
   		// they were.
   		q2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!answer2Visible){
					answer2Visible = true;
					a2.setVisibility(View.VISIBLE);
				}else{
					answer2Visible = false;
					a2.setVisibility(View.GONE);
				}
			}
		});
   
   		// The heading text is kept separate from the answer text so the question stays visible and
   		// tappable while its answer is hidden.
   		String que3 = "<h3><p><b>3. How can I cancel a subscription?</b></p></h3>";
   		String ans3 ="<p>Subscriptions are handled directly by Google, so you can't cancel them from within the Tenacious Sales app. "+
   					  "Instead, follow these instructions:</p><p>1. Open the Google Play Store app.</p>"+
   					  "<p>2. Select 'My Apps' from the options menu. </p>"+
   					  "<p>3. Choose the Subscriptions tag on the top-left and tap on Tenacious Sales. "+
   					  "Here, you can see more subscriptions information and choose to cancel your subscription.<br /><br />"+
   					  "After cancelling a subscription, you will continue to get access and full services until your"+
   					  " current subscription period has ended. </p><p>We cannot offer refunds for part of a subscription"+
   					  " once a period has started.</p><p><font color='red'>*Uninstalling an app "+
   					  "will not automatically stop your subscription. You must cancel your subscription to end your subscription. If you uninstall the app without cancelling your subscription,"+
   					  " you will still be charged.</font></p>";
   		
   		// Rendered once in onCreate; later taps only change visibility and never rebuild the HTML.
   		TextView q3 =(TextView)findViewById(R.id.que3);
   		q3.setText(Html.fromHtml(que3));
   		final TextView a3 =(TextView)findViewById(R.id.answ3);
   		a3.setText(Html.fromHtml(ans3));
   		// Same two-state toggle on answer3Visible and a3.
   		q3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!answer3Visible){
					answer3Visible = true;
					a3.setVisibility(View.VISIBLE);
				}else{
					answer3Visible = false;
					a3.setVisibility(View.GONE);
				}
			}
		});
   		
   		// This heading spans two string pieces joined with +, which still form one h3 block.
   		String que4 = "<h3><p><b>4. What should I do if I have subscribed to Tenacious Sales (made payment) "+
   				"and somehow the app gets uninstalled from my device?</b></p></h3>";
   		String ans4 ="<p>You will not need to re-purchase your subscription if the app to which you’re subscribed is "+
   					 "uninstalled for any reason. Do not worry if you get a new device or perform a factory data reset on "+
   					 "your device during your subscription. All you need to do is to follow the mentioned steps:</p>"+
   					 "<p>1. Download the app where you purchased the subscription. As long as you’re using the same"+ 
   					 " account you were before, you’ll continue to have access to this content.</p>"+
   					 "<p><font color='red'>*Remember, uninstalling an app will not automatically stop your subscription."+
   					 " You must cancel your subscription to end your subscription. If you uninstall the app without "+ 
   					 "cancelling your subscription, you will still be charged.</font></p>"+
   					 "<p><font color='red'>*In order to discontinue use of Tenacious Sales App, "+
   					 "it is mandatory that you cancel your subscription.</font></p>";
   		
   		// Pairs que4 with answ4 in the same way as the earlier questions.
   		TextView q4 =(TextView)findViewById(R.id.que4);
   		q4.setText(Html.fromHtml(que4));
   		final TextView a4 =(TextView)findViewById(R.id.answ4);
   		a4.setText(Html.fromHtml(ans4));
   		// Same two-state toggle on answer4Visible and a4.
   		q4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!answer4Visible){
					answer4Visible = true;
					a4.setVisibility(View.VISIBLE);
				}else{
					answer4Visible = false;
					a4.setVisibility(View.GONE);
				}
			}
		});
   		
   		
   		// The br inside the bold text adds an empty line after this last heading.
   		String que5 = "<h3><p><b>5. Managing Subscriptions while switching between "+
   					  "devices<br /></b></p></h3>";
   				  	
   		// "-&gt;" is an escaped '>' inside the HTML; Html.fromHtml renders it back as "->".
   		String ans5 ="<p>One of the 2 scenarios may be possible when you switch your device and move to a newer one.</p>"+
   					 "<p>1. The OS of your new device is same as that of the older one. (E.g. Android -&gt; Android)</p>"+
   					 "<p>2. The OS of both your devices is different. (E.g. Android-&gt; "+
   					 "Iphone or vice-versa)</p><p>For both scenarios, when you login to the Tenacious Sales app on your new "+
   					 "phone, your subscription is restored on the new device. As long as you’re using the same account you were "+
   					 "before and your subscription has not expired/cancelled, you’ll continue to have access.</p><p>The only "+
   					 "exception you will face is:</p><p>For scenario 1, Once your subscription gets expired (either on the old "+
   					 "or on the new device), it will get renewed automatically.</p><p>Whereas</p><p>For scenario 2, Auto-renewal "+
   					 "of the subscription on the new device is not supported. In that case before you move to your new device, "+
   					 "remember to cancel your subscription. Even if you cancel it mid-year, you can avail our services on the "+ 
   					  "new device till the time your earlier subscription is valid. But for the next year, you will have to "+ 
   					 "explicitly purchase the app again on your new device. Also note that, since you are purchasing the "+
   					 "subscription (and since it is not getting auto-renewed), the data in your account will not remain intact."+
   					 "</p><p><font color='red'>*Restoring your subscription will only be possible in case the switching is between "+
   					 "devices with the same OS. This does not mean that you cannot use our app on any other device when your "+
   					 "subscription is active.</font></p>";
   		
   		// Last question-answer pair; its views are looked up and filled the same way as the first
   		// four.
   		TextView q5 =(TextView)findViewById(R.id.que5);
   		q5.setText(Html.fromHtml(que5));
   		final TextView a5 =(TextView)findViewById(R.id.answ5);
   		a5.setText(Html.fromHtml(ans5));
   		
   		// Toggles answer5Visible and a5 with the same two-state pattern as the earlier listeners.
   		q5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!answer5Visible){
					answer5Visible = true;
					ScrollView scl = (ScrollView) findViewById(R.id.faq_scrl);
					a5.setVisibility(View.VISIBLE);
				}else{
					answer5Visible = false;
					a5.setVisibility(View.GONE);
				}
			}
		});
   		
	}
	/**
	 * Public, void, with one View parameter, which is the signature Android needs for a method
	 * named in a layout onClick attribute. finish closes this activity and returns to the one
	 * below it; any exception is printed and swallowed so the tap does nothing instead of
	 * crashing.
	 */
	public void backbtnclick(View v){
		try{
			finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
   		
}
