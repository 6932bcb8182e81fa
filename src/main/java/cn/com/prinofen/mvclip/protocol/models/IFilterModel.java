/*
 * Contract for models that supply a string key to filter on.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.renrelor.model.ModelMarker;

/** 
* 
* <p>提供用于过滤的键值
* 
*/
public interface IFilterModel extends ModelMarker {
	public String getFilterKey();
}
