/*
 * Default file and folder names, kept as mutable static strings.
 */
package com.renrelor.api;

public final class FileConstants {
	
	public static final class Paths {
		
		public static String defaultPostImage = "renrelor_post.jpg";
		
		public static String fileDataFolder = "FileData";
	}
}
