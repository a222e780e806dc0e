/*
 * Shows an options screen with sound toggles and account sign-in for online scores, drawn over the
 * shared parallax background. loadView builds a table with two checkboxes, a status label and two
 * buttons; each button opens a dialog made by createDialog, whose positive button copies the typed
 * text into temp_user and temp_pass and then calls login or signup. Those methods post the encoded
 * pair through HttpConnection, and a Handler reads the first byte of the reply; on code 0 the
 * credentials are stored in Kernel.instance.topscores, saved and shown in the label. MUSIC and FX
 * are static, so the chosen settings outlive each instance of the scene.
 */
package com.fenvotor.android.bigbangboom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvotor.android.internet.HttpConnection;
import com.fenvotor.android.kernel.InformationScene;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.kernel.SoundManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class GameOptionsScene extends InformationScene {
	/**
	 * Static, so every new options scene sees the last choice; loadView seeds the checkboxes from
	 * these flags.
	 */
	public static boolean MUSIC = false;
	public static boolean FX = false;
	
	
	/**
	 * Scene that back() and the navigation bar button return to; when it is null, back() does not
	 * switch scenes.
	 */
	Scene caller;
	
	CheckBox cb_fx;
	CheckBox cb_music;
	
	Button button_create;
	Button button_login;
	TextView logState;
	
	EditText textUser, textPass;
	/**
	 * Credentials captured when a dialog's positive button is pressed; login and signup validate
	 * them, and the reply handler copies them into topscores only on success code 0, reading them
	 * at the time the reply arrives.
	 */
	String temp_user, temp_pass;
	
	/**
	 * Spinner shown for the whole request; every outcome path below dismisses it, including the
	 * empty-input check and thrown exceptions.
	 */
	ProgressDialog progress;
	/**
	 * Rebuilt by createDialog before each show, so the title and buttons set for one dialog do not
	 * carry over to the next.
	 */
	AlertDialog.Builder loginAlert;
	
	public GameOptionsScene(Scene caller){
		this.caller = caller;
		
		setNavigationBar(R.drawable.navigation_bar);
		
		showAd = true;
	}
	
	
	/**
	 * Always reports the back key as handled, even when caller is null and no scene change
	 * happens.
	 */
	public boolean back(){
		if(caller != null)
			Kernel.instance.setScene(caller);		
		
		return true;
	}
	
	TableLayout options_table;
	
	@Override
	public void loadView(RelativeLayout r){
		super.loadView(r);
		
		navigationBar.setTitle("Options");
		navigationBar.setTextColor(Color.YELLOW);
		navigationBar.setButton(caller);
		
		options_table = new TableLayout(Kernel.instance.activity);
		scrollView.addView(options_table, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// SOUND EFFECTS
		TableRow row = new TableRow(Kernel.instance.activity);
		cb_fx = new CheckBox(Kernel.instance.activity);
		// The checked state is set before the listener is attached, so this initial value does not
		// call setFX.
		cb_fx.setChecked(FX);
		cb_fx.setText("Sound FX");
		cb_fx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setFX(isChecked);
			}
		});
		row.addView(cb_fx);
        options_table.addView(row, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// MUSIC
		row = new TableRow(Kernel.instance.activity);
		cb_music = new CheckBox(Kernel.instance.activity);
		// As with FX, setting the state before attaching the listener keeps the screen from
		// starting or stopping the music just by opening.
		cb_music.setChecked(MUSIC);
		cb_music.setText("Music");
		cb_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setMusic(isChecked);
			}
		});
		row.addView(cb_music);
        options_table.addView(row, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// LOGIN LABEL
		row = new TableRow(Kernel.instance.activity);
        row.setPadding(0, 20, 0, 5);
        logState = new TextView(Kernel.instance.activity);
        logState.setTextSize(18);
        logState.setSingleLine(false);
        // A fixed width of Kernel.instance.width lets the long multi-line message wrap instead of
        // widening the table column.
        logState.setWidth(Kernel.instance.width);
        // Counts as logged in only when both the stored user and the stored password are non-null.
        setLogLabel(Kernel.instance.topscores.online_user != null && Kernel.instance.topscores.online_pass != null);
        row.addView(logState, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        options_table.addView(row, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);        
        
        // LOGIN BUTTON
        row = new TableRow(Kernel.instance.activity);
        row.setPadding(0, 20, 0, 5);
        button_login = new Button(Kernel.instance.activity);
        button_login.setText("Login with existing user");
        button_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showLoginDialog();				
			}
		});
        row.addView(button_login, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        options_table.addView(row, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // CREATE NEW BUTTON
        row = new TableRow(Kernel.instance.activity);
        row.setPadding(0, 10, 0, 5);
        button_create = new Button(Kernel.instance.activity);
        button_create.setText("Create a new user");
        button_create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showSignUpDialog();				
			}
		});
        row.addView(button_create, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        options_table.addView(row, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Needs loadView to have created logState first; true shows the stored user name in green,
	 * false shows a red prompt to log in or create an account.
	 */
	public void setLogLabel(boolean value){
		if(!value){
			logState.setText("You are currently not logged in. If you want to send your scores online, please create an account or log in with your gamestudio account info:");
			logState.setTextColor(Color.RED);
		}else{
			logState.setText("You are currently logged as '"+Kernel.instance.topscores.online_user+"'. If you want to log in with a different gamestudio account, please click on one of these options:");
			logState.setTextColor(Color.GREEN);
		}
	}
	
	@Override
	public void unloadView(RelativeLayout r){
		super.unloadView(r);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * This scene has nothing of its own to animate; loading, stepping and drawing all go to the
	 * shared App.parallax background.
	 */
	public void load(){
		App.parallax.load();
	}
		
	public void doActions(){
		App.parallax.doActions();
	}
		
	public void doPaint(Canvas c){
		App.parallax.onDraw(c);
	}
	
	/**
	 * Builds a fresh builder holding a four-row form and leaves the title and buttons to the
	 * caller. The user field is prefilled from the stored user, and the password field only when a
	 * stored user exists. The fields are kept in textUser and textPass so the positive-button
	 * listener can read them after the dialog is shown.
	 */
	public void createDialog(){
		loginAlert = new AlertDialog.Builder(Kernel.instance.activity);
		// Not cancelable, so the back key cannot dismiss it; it closes only through its Cancel or
		// positive button.
		loginAlert.setCancelable(false);
		
		TableLayout l = new TableLayout(Kernel.instance.activity);
		l.setPadding(10, 5, 10, 5);
		
		// USER
		TableRow r = new TableRow(Kernel.instance.activity);
		TextView text = new TextView(Kernel.instance.activity);
		text.setText("Enter user name:");
		r.addView(text);
		l.addView(r);
		
		textUser = new EditText(Kernel.instance.activity);
		textUser.setSingleLine();
		if(Kernel.instance.topscores.online_user != null)
			textUser.setText(Kernel.instance.topscores.online_user);
		r = new TableRow(Kernel.instance.activity);
		r.addView(textUser, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l.addView(r, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// PASS
		text = new TextView(Kernel.instance.activity);
		text.setText("Enter password:");
		r = new TableRow(Kernel.instance.activity);
		r.addView(text);
		l.addView(r);
		textPass = new EditText(Kernel.instance.activity);
		textPass.setSingleLine();
		if(Kernel.instance.topscores.online_user != null)
			textPass.setText(Kernel.instance.topscores.online_pass);
		r = new TableRow(Kernel.instance.activity);
		r.addView(textPass);
		l.addView(r, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		loginAlert.setView(l);		
	}
	
	public void showLoginDialog(){
		createDialog();
		loginAlert.setTitle("Login:");
		
		// Cancel leaves temp_user, temp_pass and the stored credentials untouched.
		loginAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		
		loginAlert.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Copied into fields because login takes no arguments and its reply handler needs the
		    // same values later.
		    temp_user = textUser.getText().toString();
		    temp_pass = textPass.getText().toString();
		    
		    System.out.println("TEMP_USER:"+temp_user);
		    
		    login();
		  }
		});
		loginAlert.show();
	}
	
	public void login(){
		progress = ProgressDialog.show(Kernel.instance.activity, "", "Connecting. Please wait...", true);
		
		try { 
	        // Null or empty input stops here, before any network request; e.g. user "bob" with an
	        // empty password gets the "valid user name" alert.
	        if(temp_user==null || temp_pass==null || temp_user.length()==0 || temp_pass.length()==0){
	        	progress.dismiss();
	        	Kernel.instance.showAlert("Oooops!", "Please enter a valid user name and password","OK");
	        }else{
	        	// A Handler created here binds to the looper of the calling thread; login is
	        	// called from a dialog click, so handleMessage runs on the UI thread and can
	        	// safely show alerts and update the label.
	        	Handler h = new Handler(){
	        		public void handleMessage(Message msg) {
	        			// Only DID_ERROR and DID_SUCCEED are handled; any other message code is
	        			// ignored.
	        			switch(msg.what){
		        			case HttpConnection.DID_ERROR: 
		        				progress.dismiss();
		        				Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to log in. Please try again later.","OK");
		        				break;
		        			case HttpConnection.DID_SUCCEED:
		        				try{
		        					progress.dismiss();
		        					
		        					// On success, msg.obj is read as the response body stream, and
		        					// only its first byte is used as a status code.
		        					DataInputStream dis = new DataInputStream((InputStream)msg.obj);
		        					// 0 stores the credentials, updates the label and saves the
		        					// options; 1 means an unknown user and 2 a wrong password. Any
		        					// other byte gets the generic network message. A reply with no
		        					// bytes makes readByte throw EOFException, which lands in the
		        					// catch below with the same message.
		        					switch(dis.readByte()){
		        						case 0: 
		        							Kernel.instance.topscores.online_user = temp_user;
		        							Kernel.instance.topscores.online_pass = temp_pass;
		        							setLogLabel(true);
		        							Kernel.instance.showAlert("Great!", "Your best score will be saved online", "OK");
		        							
		        							// Runs after both fields are assigned, so the saved
		        							// options include the new credentials.
		        							Kernel.instance.topscores.saveOptions();
		        							break;
		        						case 1:
		        							Kernel.instance.showAlert("Ooops!", "The user name you entered doesn't exist", "OK");
		        							break;
		        						case 2:
		        							Kernel.instance.showAlert("Ooops!", "The password you entered is wrong for that user", "OK");
		        							break;
		        						default:
		        							Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to log in. Please try again later.","OK");
		        					}
		        					dis.close();
		        				}catch(Exception e){
		        					e.printStackTrace();
		        					Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to log in. Please try again later.","OK");
		        				}
		        				break;
	        			}        				
	        		}
	        	};
	        	
	        	// Both values are URL-encoded as UTF-8 before being handed to HttpConnection; e.g.
	        	// "a b&c" becomes "a+b%26c".
	        	String[][] data = {{"user", URLEncoder.encode(temp_user, "utf-8")},{"pass", URLEncoder.encode(temp_pass, "utf-8")}};
	        	
	        	// h receives the outcome messages that the switch above handles.
	        	HttpConnection connect = new HttpConnection(h);
	        	connect.post("https://www.gamestudio.example/scores/login.php", data);
	        	
	        }
	    }catch(Exception ex){
	    	// Covers failures while building or sending the request, such as the encoding call or
	    	// post throwing; outcomes reported later arrive through h instead.
	    	progress.dismiss();
	    	Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to log in. Please try again later.","OK");
	    	ex.printStackTrace();
	    }
	}
	
	/**
	 * Uses the same form as login, with only the title and the positive button changed.
	 */
	public void showSignUpDialog(){
		createDialog();
		loginAlert.setTitle("Create account:");
		
		loginAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		
		loginAlert.setPositiveButton("Create", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    temp_user = textUser.getText().toString();
		    temp_pass = textPass.getText().toString();		    
		    
		    signup();
		  }
		});
		loginAlert.show();
	}
	
	/**
	 * Same flow as login but against the signup address, and the reply has only two specific
	 * codes: 0 creates and stores the account, 1 means the name is taken. Any other byte, or an
	 * empty reply, gives the generic message.
	 */
	public void signup(){
		progress = ProgressDialog.show(Kernel.instance.activity, "", "Connecting. Please wait...", true);
		
		try { 
	        if(temp_user==null || temp_pass==null || temp_user.length()==0 || temp_pass.length()==0){
	        	progress.dismiss();
	        	Kernel.instance.showAlert("Oooops!", "Please enter a valid user name and password","OK");
	        }else{
	        	Handler h = new Handler(){
	        		public void handleMessage(Message msg) {
	        			switch(msg.what){
		        			case HttpConnection.DID_ERROR: 
		        				progress.dismiss();
		        				Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to create a new user. Please try again later.","OK");
		        				break;
		        			case HttpConnection.DID_SUCCEED:
		        				try{
		        					progress.dismiss();
		        					
		        					DataInputStream dis = new DataInputStream((InputStream)msg.obj);
		        					switch(dis.readByte()){
		        						case 0: 
		        							Kernel.instance.topscores.online_user = temp_user;
		        							Kernel.instance.topscores.online_pass = temp_pass;		        							
		        							setLogLabel(true);
		        							Kernel.instance.topscores.saveOptions();
		        							Kernel.instance.showAlert("Congratulations!", "You just created a new user. Now your best scores will be saved online", "OK");
		        							break;
		        						case 1:
		        							Kernel.instance.showAlert("Ooops!", "The user name you entered already exists. Please try another one", "OK");
		        							break;
		        						default:
		        							Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to create a new user. Please try again later.","OK");
		        					}
		        					dis.close();
		        				}catch(Exception e){
		        					e.printStackTrace();
		        					Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to create a new user. Please try again later.","OK");
		        				}
		        				break;
	        			}        				
	        		}
	        	};
	        	
	        	String[][] data = {{"user", URLEncoder.encode(temp_user, "utf-8")},{"pass", URLEncoder.encode(temp_pass, "utf-8")}};
	        	
	        	HttpConnection connect = new HttpConnection(h);
	        	connect.post("https://www.gamestudio.example/scores/signup.php", data);
	        	
	        }
	    }catch(Exception ex){
	    	progress.dismiss();
	    	Kernel.instance.showAlert("Ooops!", "There was a network error and it was impossible to create a new user. Please try again later.","OK");
	    	ex.printStackTrace();
	    }
	}
	
	
	/**
	 * Stores the flag and starts or stops the looped music at once, so toggling the checkbox is
	 * heard immediately.
	 */
	public void setMusic(boolean on){
		MUSIC = on;
		if(on)
			SoundManager.playLoopedSound(App.SOUND_MUSIC);
		else
			SoundManager.stopSound(App.SOUND_MUSIC);		
	}
	
	/**
	 * Only records the flag; no sound is started or stopped here.
	 */
	public void setFX(boolean on){
		FX = on;
	}
	
	/**
	 * Builds a UTF-8 form POST from data, where each inner array holds a name and then a value,
	 * and null data sends an empty form. It runs the request on the calling thread with a new
	 * DefaultHttpClient, and exceptions are only printed.
	 */
	public void post(Handler handler, String postURL, String[][] data){
		try{
			// Create a new HttpClient 	        
			HttpClient httpclient = new DefaultHttpClient(); // Create a new HttpPost 
			HttpPost httppost = new HttpPost(postURL); 
			
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			if(data!=null)
				for(int i=0; i<data.length; i++)
					params.add(new BasicNameValuePair(data[i][0], data[i][1]));
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			httppost.setEntity(ent); 	        
			 
			HttpResponse responsePOST = httpclient.execute(httppost); 
			responsePOST.getEntity();
		}catch(Exception e){
			e.printStackTrace();			
		}
	}
}
