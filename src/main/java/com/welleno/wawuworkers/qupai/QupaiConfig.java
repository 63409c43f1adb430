/*
 * Holds static settings that the upload code reads for the whole process. authToken stays null
 * until QupaiLauncher's listener stores a token. sessionId is a random UUID drawn once when the
 * class loads, so every upload in the same process shares it.
 */
package com.welleno.wawuworkers.qupai;

import java.util.UUID;

/**
 * Settings of the Qupai video service used by the upload.
 */
public class QupaiConfig {

	/** Host that plays uploaded videos; follows the wawu.serverHost setting as the image host does. */
	public static String videoBaseUrl = System.getProperty("wawu.serverHost", "http://video.example");

	/** Access token, set when authentication completes. */
	public static String authToken;

	/** Upload session id. */
	public static String sessionId = UUID.randomUUID().toString();

	/** Storage space of the uploads. */
	public static String space = "wawu";

	/** Share type: 0 public, 1 private. */
	public static int shareType = 0;

	/** Tags and description of an upload. */
	public static String tags = "邻里";
	public static String description = "小视频";
}
