/*
 * Builds the form for entering a name for the top scores ranking. A scroll view fills the scene
 * layout and holds one vertical linear layout. That layout stacks an intro text, a name field, a
 * Save button, a prompt about the online ranking and a Submit button.
 */
package com.fenvotor.android.bigbangboom;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;

public class TopScoreInput extends Scene {

	LinearLayout linear;
	TextView txt_intro;
	EditText ted_name, ted_pass, ted_user;
	Button b_save, b_submit;
	TextView txt_local, txt_submit;
	ScrollView scroll;
	
	@Override
	public void loadView(RelativeLayout layout) {

		// Every widget is created with the kernel's activity as its context.
		scroll = new ScrollView(Kernel.instance.activity);
		
		layout.addView(scroll, new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT));
			
		linear = new LinearLayout(Kernel.instance.activity);
		// One widget under the other, each as wide as the form.
		linear.setOrientation(LinearLayout.VERTICAL);
		
		// The stack is as wide as the scroll view but only as tall as its content. This lets the
		// scroll view scroll the form when it is taller than the screen.
		LayoutParams rlp = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT); 
		
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scroll.addView(linear, rlp);

		txt_intro = new TextView(Kernel.instance.activity);
		txt_intro.setText("Congratulations!!!\n" +
				"You're score will be written in the top scores ranking. " +
				"Please enter your name:");
		rlp = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT); 
		// Inside the vertical linear layout, the order of addView calls sets each widget's place
		// from top to bottom.
		linear.addView(txt_intro, rlp);
		
		ted_name = new EditText(Kernel.instance.activity);
		ted_name.setVisibility(View.VISIBLE);
		rlp = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT); 
		rlp.addRule(RelativeLayout.BELOW, ted_name.getId());
		linear.addView(ted_name, rlp);
		
		b_save = new Button(Kernel.instance.activity);
		b_save.setText("Save");
		rlp = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT); 
		rlp.addRule(RelativeLayout.BELOW, ted_name.getId());
		linear.addView(b_save, rlp);
		
		txt_submit = new TextView(Kernel.instance.activity);
		txt_submit.setText("Press button \"Submit\" in case you want to submit your score " +
				"to the online ranking to compete with other users around the world:");
		rlp = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT); 
		rlp.addRule(RelativeLayout.BELOW, b_save.getId());
		linear.addView(txt_submit, rlp);
		
		b_submit = new Button(Kernel.instance.activity);
		b_submit.setText("Submit");
		rlp = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT); 
		rlp.addRule(RelativeLayout.BELOW, txt_submit.getId());
		linear.addView(b_submit, rlp);
		
	}

	
	
}
