/*
 * Placeholder question item whose getters always return null and whose setCollect ignores its
 * argument, so it holds no state.
 */
package com.taltetro.angui.pub;

import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.mystudiolib.httpbase.Placeholder;

public class AnswerItem extends Placeholder
{
	public Collect getCollect()
	{
		return null;
	}

	public void setCollect(Collect collect)
	{
	}

	public Udata getuData()
	{
		return null;
	}
}
