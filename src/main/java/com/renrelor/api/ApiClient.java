/*
 * Tracks in-flight dispatcher tasks for each callback, so they can be cancelled one by one or in
 * groups. Subclasses call track when a task is queued, and each ApiRequest calls untrack in
 * onComplete or onError before forwarding to its callback. Every read and write of the map and its
 * lists is synchronized on the map. The cancel methods copy ID lists before calling
 * dispatcher.cancel.
 */
package com.renrelor.api;

import android.content.Context;
import android.util.Log;

import com.renrelor.error.ApiException;
import com.renrelor.model.DownloadItem;
import com.renrelor.model.ModelMarker;
import com.renrelor.signing.BaseRequest;
import com.renrelor.signing.ModelSigner;
import com.renrelor.signing.TaskDispatcher;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;

public class ApiClient
{
	/**
	 * Maps each callback to the task IDs still pending for it; untrack drops a key once its list
	 * is empty.
	 */
	protected Map<ModelSigner<ModelMarker>, List<Integer>> pendingRequests;
	protected TaskDispatcher dispatcher;
	protected Context context;

	public ApiClient(TaskDispatcher dispatcher, Context context)
	{
		this.dispatcher = dispatcher;
		this.context = context;
		pendingRequests = new ConcurrentHashMap<ModelSigner<ModelMarker>, List<Integer>>();
	}

	public final void cancelAll()
	{
		synchronized (pendingRequests)
		{
			for (ModelSigner<ModelMarker> caller : pendingRequests.keySet())
			{
				if (caller != null)
				{
					List<Integer> values = pendingRequests.get(caller);
					if (values != null && values.size() > 0)
					{
						// The IDs are copied first, so the loop is unaffected if a cancel leads,
						// on this thread, to untrack removing from the list.
						List<Integer> copy = new ArrayList<Integer>();
						for (Integer value : values)
						{
							copy.add(value);
						}
						for (Integer value : copy)
						{
							dispatcher.cancel(value);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Cancels every tracked request and forgets them all.
	 */
	public final void clearCache()
	{
		cancelAll();
		// Entries are removed only here or in untrack; cancelAll on its own leaves the map
		// unchanged.
		pendingRequests.clear();
	}

	/**
	 * Cancels the tracked requests of one callback, from a copy as cancelAll does.
	 */
	public final void cancelAll(ModelSigner<ModelMarker> caller)
	{
		List<Integer> ids;
		synchronized (pendingRequests)
		{
			// The list is copied under the lock and cancelled outside it, so dispatcher work does
			// not run while the lock is held. An unknown caller yields null, and nothing is
			// cancelled.
			ids = pendingRequests.containsKey(caller) ? new ArrayList<Integer>(pendingRequests.get(caller)) : null;
		}
		if (ids != null)
		{
			for (Integer value : ids)
			{
				dispatcher.cancel(value);
			}
		}
	}

	public final void cancel(int taskId){
		// Leaves the map untouched; the ID stays tracked until untrack removes it.
		dispatcher.cancel(taskId);
	}

	protected final void track(ModelSigner<ModelMarker> signer, int taskId)
	{
		synchronized (pendingRequests)
		{
			// Appends to the callback's list or creates a one-element list. A duplicate ID is
			// stored again.
			if (pendingRequests.containsKey(signer))
			{
				pendingRequests.get(signer).add(taskId);
			}
			else
			{
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(taskId);
				pendingRequests.put(signer, ids);
			}
		}
	}
	
	public final void cancelFirst()
	{
		List<Integer> ids = null;
		synchronized (pendingRequests)
		{
			// ConcurrentHashMap has no ordering, so "first" is whichever key the iterator yields
			// first, not the oldest.
			for (ModelSigner<ModelMarker> caller : pendingRequests.keySet())
			{
				if (caller != null)
				{
					ids = new ArrayList<Integer>(pendingRequests.get(caller));
					break;
				}
			}
		}
		if (ids != null && ids.size() > 0)
		{
			List<Integer> copy = new ArrayList<Integer>();
			for (Integer value : ids)
			{
				copy.add(value);
			}
			for (Integer value : copy)
			{
				dispatcher.cancel(value);
			}
		}
	}

	protected final void untrack(ModelSigner<ModelMarker> signer, int taskId)
	{
		synchronized (pendingRequests)
		{
			if(signer==null){
				Log.d("Api", "Null");
			}
			List<Integer> ids = pendingRequests.get(signer);
			if (ids != null && ids.contains(taskId))
			{
				// remove takes an index here, because taskId is an int, so indexOf finds the
				// position first. For example, [7, 12] with taskId 12 gives index 1 and leaves
				// [7].
				ids.remove(ids.indexOf(taskId));
				if (ids.size() == 0)
				{
					// Dropping empty lists keeps the cancel methods from visiting callbacks that
					// have nothing pending.
					pendingRequests.remove(signer);
				}
			}
		}
	}

	/**
	 * Ties one dispatcher request to a callback; T is the result type cast in onComplete.
	 */
	public class ApiRequest<T extends ModelMarker> extends BaseRequest
	{
		protected ModelSigner<ModelMarker> callback;

		public ApiRequest(int method, URI uri, List<NameValuePair> kvPairs, ModelSigner<ModelMarker> callback)
		{
			super(method, uri, kvPairs);
			this.callback = callback;
		}
		
		public ApiRequest(URI uri, List<NameValuePair> kvPairs, InputStream stream, String key, String originalName, ModelSigner<ModelMarker> callback)
		{
			super(uri, kvPairs, stream, key, originalName);
			this.callback = callback;
		}

		public ApiRequest(URI uri, List<NameValuePair> kvPairs, DownloadItem[] items, ModelSigner<ModelMarker> callback)
		{
			super(uri, kvPairs, items);
			this.callback = callback;
		}

		@Override
		public final void onComplete(int taskId, Object results)
		{
			// The cast to a type variable is erased, so no type check happens here.
			@SuppressWarnings("unchecked")
			T r = (T) results;

			// Untracks before notifying, so the ID is no longer pending when onSuccess runs.
			ApiClient.this.untrack(callback, taskId);
			
			if(callback!=null){
				callback.onSuccess(taskId, r);
			}
		}

		@Override
		public void onError(int taskId, ApiException e)
		{
			// The error path also untracks first, so a failed task never stays in the map.
			ApiClient.this.untrack(callback, taskId);
			if(callback!=null){
				callback.onError(taskId, e);
			}
		}
	}
}
