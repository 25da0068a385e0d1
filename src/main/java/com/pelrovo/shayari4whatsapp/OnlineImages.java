/*
 * Holds one online image's record as nine int fields and three String fields, each with a plain
 * getter and setter and no validation or other logic.
 */
package com.pelrovo.shayari4whatsapp;

public class OnlineImages
{
	/**
	 * Fields are package-private, so code in the same package can read and write them without the
	 * accessors. The ints default to 0 and the Strings to null until set.
	 */
	int rating;
	int download;
	int lang_id;
	int server_id;
	int cat_id;
	String uni_image;
	int img_id;
	int sub_cat;
	int res_x;
	int res_y;
	String preview;
	String image;

	public int getLang_id()
	{
		return lang_id;
	}

	public void setLang_id(int lang_id)
	{
		this.lang_id = lang_id;
	}

	public int getDownload()
	{
		return download;
	}

	public void setDownload(int download)
	{
		this.download = download;
	}

	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public int getServer_id()
	{
		return server_id;
	}

	public void setServer_id(int server_id)
	{
		this.server_id = server_id;
	}

	public String getUni_image()
	{
		return uni_image;
	}

	public void setUni_image(String uni_image)
	{
		this.uni_image = uni_image;
	}

	public int getImg_id()
	{
		return img_id;
	}

	public void setImg_id(int img_id)
	{
		this.img_id = img_id;
	}

	public int getCat_id()
	{
		return cat_id;
	}

	public void setCat_id(int cat_id)
	{
		this.cat_id = cat_id;
	}

	public int getSub_cat()
	{
		return sub_cat;
	}

	public void setSub_cat(int sub_cat)
	{
		this.sub_cat = sub_cat;
	}

	public int getRes_x()
	{
		return res_x;
	}

	public void setRes_x(int res_x)
	{
		this.res_x = res_x;
	}

	public int getRes_y()
	{
		return res_y;
	}

	public void setRes_y(int res_y)
	{
		this.res_y = res_y;
	}

	public String getPreview()
	{
		return preview;
	}

	public void setPreview(String preview)
	{
		this.preview = preview;
	}

	public String getImage()
	{
		return image;
	}

	/**
	 * Like every setter here, it stores the value exactly as given and accepts null.
	 */
	public void setImage(String image)
	{
		this.image = image;
	}
}
