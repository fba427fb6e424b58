/*
 * Holds the URL, header map, form-field map and an optional multipart entity that the task classes
 * read; the fields are public and the getters return them as stored.
 */
package com.garratia.ibu.location.common.intf;

import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;

public class RequestEntity {

	public String url;
	public HashMap<String, String> head;
	public HashMap<String, String> body;
	public MultipartEntity mu;
	public RequestEntity(String url, HashMap<String, String> head, HashMap<String, String>body) {
		super();
		this.url = url;
		this.head = head;
		this.body = body;
	}
	/**
	 * Used for multipart uploads; the three-argument constructor leaves mu null.
	 */
	public RequestEntity(String url, HashMap<String, String> head, MultipartEntity multipart, HashMap<String, String>body) {
		super();
		this.url = url;
		this.head = head;
		this.body = body;
		this.mu=multipart;
	}

	/**
	 * The getters declare JSONException without throwing it, so each caller must catch or declare
	 * it.
	 */
	public HashMap<String, String> getHead() throws JSONException {
		return head;
	}

	public HashMap<String, String> getBody() throws JSONException {
		return body;
	}

	public MultipartEntity getBodyList() throws JSONException {
		return mu;
	}

}
