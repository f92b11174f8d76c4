/*
 * Handler for PubUi screens: after the base handling, a message with what 257 whose obj is a PubUi
 * makes that screen redraw through onUpdateView.
 */
package com.taltetro.angui.pub;

import android.os.Message;

import app.util.AppLog;

import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;

public class PubHandler extends BaseUiHandler
{
	public PubHandler(BaseUi ui)
	{
		super(ui);
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if(msg.what==257)
		{
			AppLog.info("in PubHandler handled:");
			// The cast requires msg.obj to be the PubUi that posted the message; any other object
			// makes it throw.
			PubUi.class.cast(msg.obj).onUpdateView();

		}
	}

}
