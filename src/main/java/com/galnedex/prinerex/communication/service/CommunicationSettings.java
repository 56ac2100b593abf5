/*
 * Builds the server's profile, name and resource URLs from templates fixed at class load from
 * Settings.baseUrl, filling each placeholder by plain text replacement.
 */
package com.galnedex.prinerex.communication.service;

import com.galnedex.prinerex.settings.Settings;

public class CommunicationSettings {

	private static String resourceUrl = (Settings.baseUrl + "profiles/{id}/{resourceImage}");

	private static String baseApiRequestsUrl = Settings.baseUrl + "api.php?m=";

	private static String apiFunctionGetProfile = (baseApiRequestsUrl + "getprofile&id={id}");
	private static String apiFunctionGetProfiles = (baseApiRequestsUrl + "getprofiles&device={ip}");
	private static String apiFunctionGetName = (baseApiRequestsUrl + "getname&uuid={id}");
	private static String apiFunctionSetName = (baseApiRequestsUrl + "setname&uuid={id}&name={name}");

	public static String getProfileUrl(String profileID) {
		return apiFunctionGetProfile.replace("{id}", profileID);
	}

	public static String getProfiles(String device) {
		return apiFunctionGetProfiles.replace("{ip}", device);
	}

	public static String getName(String id) {
		return apiFunctionGetName.replace("{id}", id);
	}

	/**
	 * The name is substituted before the id, so a name containing the literal text {id} would also
	 * receive the id. Both values go in verbatim, so any URL encoding is up to the caller.
	 */
	public static String getSetNameURL(String name, String id) {
		return apiFunctionSetName.replace("{name}", name).replace("{id}", id);
	}

	/**
	 * For example, resourceName "logo.png" and profileBundle "abc" give baseUrl +
	 * "profiles/abc/logo.png".
	 */
	public static String getResourceUrl(String resourceName, String profileBundle) {
		return resourceUrl.replace("{id}", profileBundle).replace("{resourceImage}", resourceName);
	}
}
