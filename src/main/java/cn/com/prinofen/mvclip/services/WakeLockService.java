/*
 * Abstract Service base with no members of its own; StatusMessageService extends it.
 */
package cn.com.prinofen.mvclip.services;

import android.app.Service;

public abstract class WakeLockService extends Service {
		
}
