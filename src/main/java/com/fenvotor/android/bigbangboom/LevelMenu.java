/*
 * Level picker with seven level buttons taken from consecutive drawable ids, then a back button.
 * Clicking an index below 7 starts the game from that level, and index 7 returns to the main menu.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Color;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.MenuScene;

public class LevelMenu extends MenuScene {

	public LevelMenu(){
		setBackgroundColor(Color.YELLOW);
		setBackground(R.drawable.menu_bg, -1.0f, 1, 1);
		setHeader(R.drawable.head_main, 0.9f, 1, 1);
		setColumns(4);
		
		showAd = true;
	}
	
	@Override
	public void load(){
		// Expects level_1 through level_7 to have consecutive resource ids.
		for(int i=0; i<7; i++)
			addButton(R.drawable.level_1 + i);
		
		addButton(R.drawable.button_back);
		
		super.load();
	}
	
	@Override
	public void unload(){		
		super.unload();
	}
	
	@Override
	public void buttonClick(int button){
		if(button < 7){
			App.game.start_from_level = (byte)button;
			Kernel.instance.setScene(App.game);			
		}else
			Kernel.instance.setScene(App.menu);		
	}
}
