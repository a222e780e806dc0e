/*
 * Main menu with four icon buttons. A click maps by index to the level menu, or to a newly created
 * top score, help or options scene; each new scene gets this menu as its caller.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Color;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.MenuScene;

public class Menu extends MenuScene {

	public Menu(){		
		setBackgroundColor(Color.YELLOW);
		setBackground(R.drawable.menu_bg, -1.0f, 1, 1);
		setHeader(R.drawable.head_main, 0.9f, 1, 1);
		setColumns(4);
		
		showAd = true;
	}
	
	@Override
	public void load(){
		addButton(R.drawable.icon_0);
		addButton(R.drawable.icon_1);
		addButton(R.drawable.icon_2);
		addButton(R.drawable.icon_3);
		
		super.load();
	}
	
	@Override
	public void buttonClick(int button){
		System.out.println("BUTTON click : "+button);
		
		switch(button){
		case 0: Kernel.instance.setScene(App.levelmenu); break;
		case 1: Kernel.instance.setScene(new TopScoreScene(this)); break;
		case 2: Kernel.instance.setScene(new HelpScene(this)); break;
		case 3: Kernel.instance.setScene(new GameOptionsScene(this)); break;
		}
	}
	
	/**
	 * Returns false for the back key, while the help and options scenes return true.
	 */
	public boolean back(){
		return false;
	}
	
}
