// Part of the stand-in for the native "convert" library (its .so is not available here): file helpers of the shadows.
package com.renrelor.video.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

final class StandInMedia {

	private StandInMedia() {
	}

	/** Accepts both plain paths and the "file://" URIs the Java side builds. */
	static File file(String path) {
		return new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
	}

	/** Copies source to dest, creating dest's folder; false when source is missing or the copy fails. */
	static boolean copy(String source, String dest) {
		File in = file(source);
		File out = file(dest);
		if (!in.isFile()) {
			return false;
		}
		try {
			if (out.getParentFile() != null) {
				out.getParentFile().mkdirs();
			}
			Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes a plain grey JPEG frame of the given size; false when it cannot be written. */
	static boolean writeJpeg(String dest, int width, int height) {
		File out = file(dest);
		BufferedImage frame = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = frame.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, frame.getWidth(), frame.getHeight());
		g.dispose();
		try {
			if (out.getParentFile() != null) {
				out.getParentFile().mkdirs();
			}
			return ImageIO.write(frame, "jpg", out);
		} catch (IOException e) {
			return false;
		}
	}
}
