/*
 * Plain holder for one brand row that BrandbaseUtil writes and reads; each field maps to the
 * lower-case column of the same name. queryByname fills only the id, name and alias, so
 * Brand_search is null on query results.
 */
package com.dordelio.post.datebase.Datecache;

/**
 * 本地缓存的乐器品牌
 */
public class BrandInfo {
	private String Brand_id;
	private String Brand_name;
	/** 品牌别名，显示为 “名称/别名” */
	private String Brand_alias;
	/** 品牌的各个昵称连在一起，供搜索 */
	private String Brand_search;

	public String getBrand_id() {
		return Brand_id;
	}

	public void setBrand_id(String brand_id) {
		Brand_id = brand_id;
	}

	public String getBrand_name() {
		return Brand_name;
	}

	public void setBrand_name(String brand_name) {
		Brand_name = brand_name;
	}

	public String getBrand_alias() {
		return Brand_alias;
	}

	public void setBrand_alias(String brand_alias) {
		Brand_alias = brand_alias;
	}

	public String getBrand_search() {
		return Brand_search;
	}

	public void setBrand_search(String brand_search) {
		Brand_search = brand_search;
	}
}
