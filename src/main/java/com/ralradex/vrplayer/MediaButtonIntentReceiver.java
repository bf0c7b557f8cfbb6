/*
 * Forwards hardware media-button presses to the player: each key-down starts the
 * com.ralradex.vrplayer.MENU activity with the key code attached, then the broadcast is aborted so
 * lower-priority receivers do not get it.
 */
package com.ralradex.vrplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			String intentAction = intent.getAction();
			if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
			{
				return; 
			}
		
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        
			if (event == null) {
				return;
			}
        
			int action = event.getAction();
        
			if (action == KeyEvent.ACTION_DOWN) 
			{
				Intent i = new Intent("com.ralradex.vrplayer.MENU");        
				i.putExtra("keyCode",event.getKeyCode());
				// NEW_TASK is required when starting an activity from a receiver's non-activity
				// context, and SINGLE_TOP reuses an instance already on top.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			}
		}
		catch (Exception e)
		{
			// errors are ignored; the broadcast is aborted in any case
		}
		finally
		{
			abortBroadcast();
		}
	}

}
