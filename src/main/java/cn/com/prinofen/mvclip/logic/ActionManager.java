/*
 * Holds an action list created empty in init, the context and the value of getDownloader. onReset
 * does nothing, so all three keep their values across resets.
 */
package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.models.Action;

import java.util.ArrayList;
import java.util.List;

public final class ActionManager extends AbsRequestHandler {
	List<Action> actions;
	AppContext appContext;
	com.renrelor.signing.TaskDispatcher store;
	
	@Override
	protected void init(AppContext appContext) {
		actions = new ArrayList<Action>();
		this.appContext = appContext;
		this.store = appContext.getDownloader();
	}
	
	@Override
	protected void onReset() {
		
	}

}
