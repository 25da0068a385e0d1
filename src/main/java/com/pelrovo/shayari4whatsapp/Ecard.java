/*
 * Holds one e-card's id, gif string, video string and category id behind getters and setters.
 * ECardHome parses the gif into a Uri for Glide and passes the category and card ids to the
 * viewer.
 */
package com.pelrovo.shayari4whatsapp;

public class Ecard {
	
	private int ecard_id;
	private String ecard_gif;
	private String ecard_vid;
	
	
	public Ecard() {
		
	}

	
	public int getCat_id() {
		return cat_id;
	}


	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}

	/**
	 * Neither constructor sets this, so it stays 0 until setCat_id is called.
	 */
	private int cat_id;

	public Ecard(int ecard_id, String ecard_gif, String ecard_vid) {
		
		this.ecard_id = ecard_id;
		this.ecard_gif = ecard_gif;
		this.ecard_vid = ecard_vid;
	}


	public int getEcard_id() {
		return ecard_id;
	}


	public void setEcard_id(int ecard_id) {
		this.ecard_id = ecard_id;
	}


	public String getEcard_gif() {
		return ecard_gif;
	}


	public void setEcard_gif(String ecard_gif) {
		this.ecard_gif = ecard_gif;
	}


	public String getEcard_vid() {
		return ecard_vid;
	}


	public void setEcard_vid(String ecard_vid) {
		this.ecard_vid = ecard_vid;
	}
	
}
