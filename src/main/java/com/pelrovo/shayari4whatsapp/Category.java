package com.pelrovo.shayari4whatsapp;

/**
 * Plain data holder for one category row, as ConnectionMonitor.getCategory fills it.
 */
public class Category
{
	int cat_id;
	String cat_name;
	int lang_id;

	public int getCat_id()
	{
		return cat_id;
	}

	public void setCat_id(int cat_id)
	{
		this.cat_id = cat_id;
	}

	public String getCat_name()
	{
		return cat_name;
	}

	public void setCat_name(String cat_name)
	{
		this.cat_name = cat_name;
	}

	public int getLang_id()
	{
		return lang_id;
	}

	public void setLang_id(int lang_id)
	{
		this.lang_id = lang_id;
	}
}
