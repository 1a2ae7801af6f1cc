/*
 * Builds the full-screen popups that turn a scanned QR code's data into an action: sending an SMS,
 * either directly through Utils.sendSMS or by opening the messaging app, or placing a call through
 * ACTION_CALL. Each popup method creates an anonymous Dialog whose onCreate inflates a layout,
 * fills the texts and wires the listeners. The method then requests no title and calls show(), and
 * onCreate runs inside show(). The placeholders CODE_RECHARGE and NUMERO_TELEPHONE in the message
 * or dial template are replaced with what the user typed. The static fields are shared: mDialog is
 * reused by four popups, codeRechargeEditText is reassigned by each popup with a code field, and
 * mDialogrecharge holds the chooser that the SMS popups dismiss after a background send.
 */
package com.obbera.reader.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbera.reader.MainActivity;
import com.obbera.reader.R;
import com.obbera.reader.beans.QrCode;
import com.obbera.reader.utils.Utils;

/**
 * Holds only static helpers; each popup reference sits in a static field, so opening a popup
 * replaces the reference that earlier listeners read when clicked.
 */
public class ActionHandler {
	/**
	 * Current popup for popUpSMS, popUpUSSD, popUpActionCallAmi and popUpSMSAmi; their onCreate
	 * and their close and footer listeners read this field rather than the instance, so they act
	 * on whichever of these popups was created last.
	 */
	static Dialog mDialog;
	/**
	 * Code field of the most recently created popup that has one; watchers and footer listeners
	 * read it at event time, not at creation time.
	 */
	public static EditText codeRechargeEditText;
	/**
	 * Chooser created by popUprechrgeMoi_ami; the SMS popups dismiss it after a background send,
	 * and it stays null until that method has run once.
	 */
	public static Dialog mDialogrecharge;
	/**
	 * Separate from mDialog, so opening one of the mDialog popups does not redirect this popup's
	 * listeners.
	 */
	public static Dialog rechargemoiDialog;
		

	/**
	 * Shows the SMS popup for the user's own account: the user types a code, and tapping the
	 * footer puts it in place of CODE_RECHARGE in body and sends the result to number, silently
	 * when isInBackground is true or through the messaging app otherwise.
	 */
	public static void popUpSMS(final Context context, String text1, String text2,String titre,final String body,final String number,final  boolean isInBackground) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms);
				// Runs after setContentView so the window exists; stretching both dimensions to
				// MATCH_PARENT makes the translucent dialog cover the screen. mDialog is already
				// assigned here because show() is what triggers onCreate.
				WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(params);
				View btnClose = findViewById(R.id.close);
				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText("MON COMPTE");
				// Kept in the static field so the watcher and footer listener read the same view;
				// any later popup that sets this field changes what they read.
				codeRechargeEditText=(EditText) findViewById(R.id.editText1);
				final View footerView=findViewById(R.id.footerView);
				
				btnClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				
				// Only afterTextChanged does work; the other two callbacks are required by the
				// interface.
				codeRechargeEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Only exactly 14 characters switches the footer to the valid background;
						// 13 or 15 revert it. The footer click is not gated by this check, only
						// its look changes.
						if(codeRechargeEditText.getText().toString().length()==14)
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						else
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up);
					}
				});
				
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						if (isInBackground){
							// replaceAll treats the placeholder as a regex and gives $ and
							// backslash a special meaning in the replacement; with body
							// "*1*CODE_RECHARGE#" and typed "123" the message becomes "*1*123#".
							Utils.sendSMS(context,number,	body.replaceAll("CODE_RECHARGE", codeRechargeEditText.getText().toString()));
							showConfirmDialog2(context);
							// Closes the chooser if one is held; when mDialogrecharge is null the
							// NullPointerException is swallowed and the popup still closes below.
							try{
							mDialogrecharge.dismiss();}catch (Exception e) {}
						}
						else {
							// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to
							// number, with sms_body prefilling the text; the user sends it from
							// there.
							Uri uri = Uri.parse("smsto:"+number);    
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);           
							it.putExtra("sms_body", body.replaceAll("CODE_RECHARGE", codeRechargeEditText.getText().toString()));
							context.startActivity(it); 
						}
						// Runs on both branches and closes whichever dialog mDialog holds at click
						// time.
						mDialog.dismiss();
					}
				});
			
				findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// No action on this icon
					}
				});
			}
		};
		
		// Must precede setContentView; since onCreate, which sets the content, runs inside show(),
		// calling it here keeps that order.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        
		mDialog.show();
	}
	


	
	/**
	 * Same flow as popUpSMS but with its own static reference, and the message is the typed code
	 * alone with no template substitution.
	 */
	public static void popUpSMSRechargemoi(final Context context, String text1, String text2,String titre,final String body,final String number,final  boolean isInBackground) {
		rechargemoiDialog  = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms);
				WindowManager.LayoutParams params = rechargemoiDialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				rechargemoiDialog.getWindow().setAttributes(params);
				View btnClose = findViewById(R.id.close);
				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText("MON COMPTE");
				codeRechargeEditText=(EditText) findViewById(R.id.editText1);
				final View footerView=findViewById(R.id.footerView);
				
				btnClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rechargemoiDialog.dismiss();
					}
				});
				
				codeRechargeEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if(codeRechargeEditText.getText().toString().length()==14)
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						else
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up);
					}
				});
				
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						if (isInBackground){
							// The typed text is sent as it stands, so an empty field sends an
							// empty message.
							Utils.sendSMS(context,number,codeRechargeEditText.getText().toString());
							showConfirmDialog2(context);
							try{
							mDialogrecharge.dismiss();}catch (Exception e) {}
						}
						else {
							Uri uri = Uri.parse("smsto:"+number);    
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);           
							it.putExtra("sms_body", codeRechargeEditText.getText().toString());
							context.startActivity(it); 
						}
						rechargemoiDialog.dismiss();
					}
				});
			
				findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// No action on this icon
					}
				});
			}
		};
		
		rechargemoiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rechargemoiDialog.setCancelable(true);
        
		rechargemoiDialog.show();
	}
	/**
	 * Inflates dialog_confirm_upload with no parent as the custom view of an AlertDialog whose OK
	 * button only dismisses it.
	 */
	public static void showConfirmDialog2(Context context) {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(R.layout.dialog_confirm_upload, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Shows a chooser whose two options forward the same QrCode fields (popup texts, title, SMS
	 * template, action value as the number, direct flag) to popUpSMSRechargemoi or popUpSMSAmi.
	 * The chooser dismisses itself right after opening the next popup.
	 */
	public static void popUprechrgeMoi_ami(final Activity context, final QrCode mScannedQrCode) {
		mDialogrecharge = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_recharge);
				WindowManager.LayoutParams params = mDialogrecharge.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialogrecharge.getWindow().setAttributes(params);
				View btnClose = findViewById(R.id.close);
				View rechargeMoi = findViewById(R.id.rechargeMoi);
				View rechargeAmi = findViewById(R.id.rechargeAmi);
				btnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unqualified dismiss() closes this dialog instance, not whatever the
						// static field holds.
						dismiss();
					}
				});

				rechargeMoi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// getAction1Direct becomes isInBackground, which picks between a direct
						// send and the messaging app.
						ActionHandler.popUpSMSRechargemoi(context, mScannedQrCode.getTopPopupText(),mScannedQrCode.getBottomPopupText(), mScannedQrCode.getTitle(), mScannedQrCode.getSmsText(), mScannedQrCode.getAction1Value(), mScannedQrCode.getAction1Direct());
						dismiss();
					}
				});
				rechargeAmi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActionHandler.popUpSMSAmi(context, mScannedQrCode.getTopPopupText(),mScannedQrCode.getBottomPopupText(), mScannedQrCode.getTitle(), mScannedQrCode.getSmsText(), mScannedQrCode.getAction1Value(), mScannedQrCode.getAction1Direct());
						dismiss();
					}
				});
			}
		};
		mDialogrecharge.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogrecharge.setCancelable(true);
		mDialogrecharge.show();
	}
	/**
	 * Shows a popup that collects a phone number, typed or picked from contacts, and dials body
	 * with NUMERO_TELEPHONE replaced by it. context must be a MainActivity, or the cast below
	 * throws ClassCastException.
	 */
	public static void popUpUSSD(final Activity context, String text1, String text2,String titre,final String body) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_ussd);
				WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(params);
				View btnClose = findViewById(R.id.close);
				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText(titre);
				final View footerView=findViewById(R.id.footerView);
				
				btnClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				
				final EditText numEditText=(EditText) findViewById(R.id.editText1);
				
				((MainActivity)context).setContactCallback(new ContactCallback() {
					
					@Override
					public void setContact(String number) {
						// Runs when MainActivity hands over a picked contact; the number passes
						// through Utils.ValidatePhoneNumber before filling the field, which also
						// fires the watcher below.
						numEditText.setText(Utils.ValidatePhoneNumber(number));
					}

				});
				
				findViewById(R.id.repView).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent_contacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);            
						// Uses request code 0; the picked contact returns through the activity's
						// onActivityResult, not through this dialog.
						context.startActivityForResult(intent_contacts, 0);
					}
				});
				numEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						// Same exact-14-character rule as the code field in popUpSMS, applied here
						// to the phone number.
						if(numEditText.getText().toString().length()==14)
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						else
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up);
					}
				});
				
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials at once without the dialer's confirmation and needs
						// the call permission granted.
						Intent callIntent = new Intent(Intent.ACTION_CALL);                        
						callIntent.setData(Uri.parse("tel://" + Uri.encode(body.replaceAll("NUMERO_TELEPHONE", numEditText.getText().toString()))));                           
						context.startActivity(callIntent); 
						
						mDialog.dismiss();
					}
				});
			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        
		mDialog.show();
	}
	
	/**
	 * Call popup for a friend's account: the user enters the friend's number and a code, and the
	 * footer dials body with both placeholders filled.
	 */
	public static void popUpActionCallAmi(Activity context, String text1, String text2,String titre,final String body,final String number,final  boolean isInbackground) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms_amis);
				WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(params);
				View btnClose = findViewById(R.id.close);
				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText("LE COMPTE D'UN AMI");
				findViewById(R.id.repView).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent_contacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);            
						context.startActivityForResult(intent_contacts, 0);
					}
				});
				final View footerView=findViewById(R.id.footerView);
				
				btnClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// No action on this icon
					}
				});
				final EditText numEditText=(EditText) findViewById(R.id.numeroEditText1);
				((MainActivity)context).setContactCallback(new ContactCallback() {
					
					@Override
					public void setContact(String number) {
						numEditText.setText(Utils.ValidatePhoneNumber(number));
					}

				});
				// Reassigns the shared field; the footer reads it only when tapped.
				codeRechargeEditText=(EditText) findViewById(R.id.codeRechargeEditText1);
				
				numEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						// Only the number field drives the footer's look; the code field has no
						// watcher here.
						if(numEditText.getText().toString().length()==14)
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						else
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up);
					}
				});
				
				
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent callIntent = new Intent(Intent.ACTION_CALL);                        
						callIntent.setData(Uri.parse("tel://"+Uri.encode(body.replaceAll("NUMERO_TELEPHONE", numEditText.getText().toString()).replaceAll("CODE_RECHARGE", codeRechargeEditText.getText().toString()))
								));                           
						context.startActivity(callIntent); 
						mDialog.dismiss();
					}
				});
				
			}
		};
		
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.show();
	}
	/**
	 * SMS popup for a friend's account: same number and code fields as popUpActionCallAmi, but the
	 * filled template goes to number as an SMS, sent directly when isInbackground is true or
	 * through the messaging app otherwise.
	 */
	public static void popUpSMSAmi(final Activity context, String text1, String text2,String titre,final String body,final String number,final  boolean isInbackground) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms_amis);
				WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(params);
				View btnClose = findViewById(R.id.close);
				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText("LE COMPTE D'UN AMI");
				findViewById(R.id.repView).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent_contacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);            
						context.startActivityForResult(intent_contacts, 0);
					}
				});
				final View footerView=findViewById(R.id.footerView);
				
				btnClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// No action on this icon
					}
				});
				final EditText numEditText=(EditText) findViewById(R.id.numeroEditText1);
				((MainActivity)context).setContactCallback(new ContactCallback() {
					
					@Override
					public void setContact(String number) {
						numEditText.setText(Utils.ValidatePhoneNumber(number));
					}

				});
				codeRechargeEditText=(EditText) findViewById(R.id.codeRechargeEditText1);
				
				numEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if(numEditText.getText().toString().length()==14)
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						else
							footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up);
					}
				});
				
				
				footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isInbackground){
							// Fills both placeholders in the same order as popUpActionCallAmi
							// before the direct send; the confirmation dialog follows.
							Utils.sendSMS(context,number,	body.replaceAll("NUMERO_TELEPHONE", numEditText.getText().toString()).replaceAll("CODE_RECHARGE", codeRechargeEditText.getText().toString()));
							showConfirmDialog2(context);
							try{
								// Closes the chooser that may have opened this popup; any
								// exception, including null, is ignored.
								mDialogrecharge.dismiss();}catch (Exception e) {}
						}else {
							Uri uri = Uri.parse("smsto:"+	number);    
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);           
							// Same substitution as the direct branch, handed to the messaging app
							// as prefilled text.
							it.putExtra("sms_body", body.replaceAll("NUMERO_TELEPHONE", numEditText.getText().toString()).replaceAll("CODE_RECHARGE", codeRechargeEditText.getText().toString()));
							context.startActivity(it); 
						}
						// Runs on both branches, closing whichever dialog mDialog holds when
						// tapped.
						mDialog.dismiss();
					}
				});
				
			}
		};
		
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.show();
	}

}
