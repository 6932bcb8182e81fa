// Part of the stand-in for the native "convert" library (its .so is not available here): the MP4 files it writes.
package com.renrelor.video.standin;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SoundMediaHeaderBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.SLConfigDescriptor;
import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes an MP4 of a JPEG video track (first; "mp4v" whose decoder config names JPEG) and a 16-bit little-endian PCM
 * mono sound track ("lpcm").
 */
final class StandInMp4 {
	/** Frames from one key frame to the next, as an encoder with a 1/3 s key-frame interval at 30 fps gives them. */
	private static final int KEY_INTERVAL = 10;

	private StandInMp4() {
	}

	/**
	 * Writes the tracks that have samples (video durations in ms, sound durations in samples) to file; with none,
	 * the file is left empty. False when it cannot be written.
	 */
	static boolean write(File file, int width, int height, int rotation, List<byte[]> frames, long[] frameMillis,
			int sampleRate, List<byte[]> sound, long[] soundSamples) {
		Movie movie = new Movie();
		if (!frames.isEmpty()) {
			VisualSampleEntry jpeg = new VisualSampleEntry("mp4v");
			jpeg.setWidth(width);
			jpeg.setHeight(height);
			jpeg.setDepth(24);
			jpeg.setFrameCount(1);
			jpeg.setHorizresolution(72);
			jpeg.setVertresolution(72);
			jpeg.setDataReferenceIndex(1);
			DecoderConfigDescriptor config = new DecoderConfigDescriptor();
			config.setObjectTypeIndication(0x6C); // JPEG
			config.setStreamType(4); // visual
			SLConfigDescriptor sync = new SLConfigDescriptor();
			sync.setPredefined(2);
			ESDescriptor stream = new ESDescriptor();
			stream.setEsId(1);
			stream.setDecoderConfigDescriptor(config);
			stream.setSlConfigDescriptor(sync);
			ESDescriptorBox esds = new ESDescriptorBox();
			esds.setEsDescriptor(stream);
			esds.setData(stream.serialize());
			jpeg.addBox(esds);
			movie.addTrack(new MemoryTrack("vide", jpeg, new VideoMediaHeaderBox(), 1000, width, height, rotation,
					frames, frameMillis));
		}
		if (!sound.isEmpty()) {
			AudioSampleEntry pcm = new AudioSampleEntry("lpcm");
			pcm.setChannelCount(1);
			pcm.setSampleSize(16);
			pcm.setSampleRate(sampleRate);
			pcm.setDataReferenceIndex(1);
			movie.addTrack(new MemoryTrack("soun", pcm, new SoundMediaHeaderBox(), sampleRate, 0, 0, 0, sound,
					soundSamples));
		}
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (!movie.getTracks().isEmpty()) {
					new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A track whose samples are held in memory; a video track marks every KEY_INTERVAL-th sample as a sync sample. */
	private static final class MemoryTrack extends AbstractTrack {
		private final String handler;
		private final SampleDescriptionBox description = new SampleDescriptionBox();
		private final Box mediaHeader;
		private final TrackMetaData meta = new TrackMetaData();
		private final List<Sample> samples = new ArrayList<Sample>();
		private final long[] durations;
		private final long[] syncSamples;

		MemoryTrack(String handler, Box entry, Box mediaHeader, long timescale, int width, int height, int rotation,
				List<byte[]> data, long[] durations) {
			this.handler = handler;
			this.mediaHeader = mediaHeader;
			this.durations = durations;
			description.addBox(entry);
			meta.setTimescale(timescale);
			meta.setWidth(width);
			meta.setHeight(height);
			meta.setCreationTime(new Date());
			meta.setModificationTime(new Date());
			meta.setLanguage("eng");
			meta.setVolume("soun".equals(handler) ? 1 : 0);
			meta.setMatrix(rotation == 90 ? Matrix.ROTATE_90 : rotation == 180 ? Matrix.ROTATE_180
					: rotation == 270 ? Matrix.ROTATE_270 : Matrix.ROTATE_0);
			for (byte[] sample : data) {
				samples.add(new SampleImpl(ByteBuffer.wrap(sample)));
			}
			syncSamples = "vide".equals(handler) ? new long[(samples.size() + KEY_INTERVAL - 1) / KEY_INTERVAL] : null;
			for (int i = 0; syncSamples != null && i < syncSamples.length; i++) {
				syncSamples[i] = i * KEY_INTERVAL + 1;
			}
		}

		@Override
		public SampleDescriptionBox getSampleDescriptionBox() {
			return description;
		}

		@Override
		public long[] getSampleDurations() {
			return durations;
		}

		@Override
		public long[] getSyncSamples() {
			return syncSamples;
		}

		@Override
		public TrackMetaData getTrackMetaData() {
			return meta;
		}

		@Override
		public String getHandler() {
			return handler;
		}

		@Override
		public List<Sample> getSamples() {
			return samples;
		}

		@Override
		public Box getMediaHeaderBox() {
			return mediaHeader;
		}
	}
}
