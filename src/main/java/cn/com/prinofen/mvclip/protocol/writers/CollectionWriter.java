/*
 * Writes a VideoResourceCollection as a JSON request body: an object with clienttype and version,
 * plus a data array holding one object with videoid and playcounter per Resource, in iteration
 * order.
 */
package cn.com.prinofen.mvclip.protocol.writers;

import cn.com.prinofen.mvclip.protocol.models.VideoResourceCollection;

import com.renrelor.error.ServerException;
import com.renrelor.body.JsonRequestBody;
import com.renrelor.model.Resource;
import com.renrelor.model.ModelMarker;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;

public final class CollectionWriter extends JsonRequestBody {
	public CollectionWriter(VideoResourceCollection collection) {
		super(collection);
	}

	@Override
	public final void writeJson(com.renrelor.json.JsonWriter writer, ModelMarker model)
			throws JSONException, IOException, ServerException {
		// Any model that isn't a VideoResourceCollection fails this cast with ClassCastException.
		VideoResourceCollection videoResourceCollection = (VideoResourceCollection) model;
		writer.beginObject();
		writer.name("clienttype").value(videoResourceCollection.getClientType());
		writer.name("version").value(videoResourceCollection.getVersion());
		writer.name("data").beginArray();
		Iterator<Resource> iterator = videoResourceCollection.iterator();
		// An empty collection still writes data as an empty array.
		while (iterator.hasNext()) {
			Resource resource = iterator.next();
			writer.beginObject();
			writer.name("videoid").value(resource.getVideoId());
			writer.name("playcounter").value(resource.getPlayCount());
			writer.endObject();
		}
		writer.endArray();
		writer.endObject();
	}
}
