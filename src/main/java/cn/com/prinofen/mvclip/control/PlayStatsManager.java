/*
 * Keeps one shared resource per video URL and records which videos are linked to each resource, so
 * play counts gathered on a resource can be added back into its videos. getVideoResource creates
 * or reuses a resource, and addVideo links videos to it. clearPlayedResources moves the counts
 * into the videos and drops the links. closePlayer discards the whole singleton.
 */
package cn.com.prinofen.mvclip.control;

import android.text.TextUtils;

import cn.com.prinofen.mvclip.protocol.models.Video;

import com.renrelor.model.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayStatsManager {

	private static PlayStatsManager instance;
	private Map<String, Resource> resourceCache;
	private Map<Resource, List<Video>> videosByResource;
	
	private PlayStatsManager() {
		
		resourceCache = new HashMap<String, Resource>();
		videosByResource = new HashMap<Resource, List<Video>>();
	}
	
	public static PlayStatsManager getInstance() {
		
		// After closePlayer sets instance to null, the next call here builds a fresh manager with
		// empty maps.
		if (instance == null) {
			
			instance = new PlayStatsManager();
		}
		return instance;
	}
	
	public Resource getVideoResource(String type, String url) {
		
		Resource res = null;
		// A cached URL returns its resource and ignores type. Asking for "u" with type "3" and
		// then "5" gives the same resource, with video id 3. An empty or null URL returns null and
		// caches nothing. Otherwise type must parse as an int, or Integer.parseInt throws
		// NumberFormatException.
		if (resourceCache.containsKey(url)) {
			
			res = resourceCache.get(url);
		} else {
			
			if (!TextUtils.isEmpty(url)) {
				
				res = new Resource(url, (byte) 6);
				res.setVideoId(Integer.parseInt(type));
				resourceCache.put(url, res);
			}
		}
		
		return res;
	}
	
	public void addVideo(Resource res, Video video) {
		
		if (videosByResource.containsKey(res)) {
			
			List<Video> videos = videosByResource.get(res);
			// A video equal to one already linked is not added again.
			if (!videos.contains(video)) {
				
				videos.add(video);
			}
		} else {
			
			List<Video> videos = new ArrayList<Video>();
			videos.add(video);
			videosByResource.put(res, videos);
		}
	}
	
	public List<Resource> getPlayedResources() {
		
		List<Resource> res = new ArrayList<Resource>();
		for (Resource r : videosByResource.keySet()) {
			
			// Only resources that have linked videos and a positive play count are returned.
			if (r.getPlayCount() > 0) {
				
				res.add(r);
			}
		}
		
		return res;
	}
	
	public void clearPlayedResources() {
		
		for (Resource res : videosByResource.keySet()) {
			
			List<Video> videos = videosByResource.get(res);
			for (Video video : videos) {
				
				// Each linked video gets the resource's full count. A count of 3 turns playTimes 5
				// into 8. The count is then reset, so the next call does not add it twice.
				video.setPlayTimes(video.getPlayTimes() + res.getPlayCount());
			}
			
			res.setPlayCount(0);
		}
		
		videosByResource.clear();
	}
	
	public void closePlayer() {
		
		resourceCache.clear();
		videosByResource.clear();
		
		resourceCache = null;
		videosByResource = null;
		instance = null;
	}
}
