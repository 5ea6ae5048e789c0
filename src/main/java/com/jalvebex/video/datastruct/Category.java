/*
 * Carries one category record. Its public fields start as empty strings, while the private fields
 * behind the getters and setters start null and sortOrder starts at 0. Several accessor pairs
 * reach the same storage under another name, so a value written through one name is read back
 * through the other. Being Serializable, the record's field values travel with it when serialized.
 */
package com.jalvebex.video.datastruct;

import java.io.Serializable;

public class Category implements Serializable {
	public String ctType = "";
	public String iconUrl = "";
	public String status = "";
	public String tagId = "";
	public String totalCount = "";
	/**
	 * Starts null, unlike the public fields above, so getId returns null until setId is called.
	 */
	private String 	id;

	private String 	name;

	private String 	type;

	private String 	url;

	private String 	thumb;

	private String 	desc;

	private String 	parentId;

	/**
	 * An int kept apart from setSortIndex, which stores its string in url; setting one never
	 * changes the other.
	 */
	private int 	sortOrder;
	private String newFlag;

	public String title = "";
	public String image = "";
	public String subtitle = "";
	public String link = "";
	public String color = "";
	public String count = "";
	public String icon = "";
	public String tag = "";
	
	public String getId() {

		return id;
	}

	public void setId(String id) {

		this.id = id;
	}
	public String getTitle() {

		return title;
	}

	public void setTitle(String title) {

		this.title = title;
	}
	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}
	public void setType(String type) {

		this.type = type;
	}
	public String getType() {

		return type;
	}
	public void setUrl(String url) {

		this.url = url;
	}
	public String getUrl() {

		return url;
	}
	public void setThumb(String thumb) {

		this.thumb = thumb;
	}
	public String getThumb() {

		return thumb;
	}

	public void setDesc(String desc) {

		this.desc = desc;
	}
	public String getDesc() {

		return desc;
	}

	public void setParentId(String parentId) {

		this.parentId = parentId;
	}

	public String getParentId() {

		return parentId;
	}
	public void setSortOrder(int sortOrder) {

		this.sortOrder = sortOrder;
	}

	public int getSortOrder() {

		return sortOrder;
	}

	/*
	 * The category table's names for the same values (see DBManager_Home): ctid is name, tagflag
	 * is thumb, updatetime is type, the order index is url, the label is title, the description
	 * is desc.
	 */
	public String getCid() {
		return name;
	}

	public String getTagFlag() {
		return thumb;
	}

	public void setUpdateTime(String updateTime) {
		// Overwrites type, so getType afterwards returns the update time and any earlier setType
		// value is lost.
		this.type = updateTime;
	}

	public void setSortIndex(String sortIndex) {
		// Overwrites url; for example setUrl("a") then setSortIndex("3") leaves getUrl returning
		// "3".
		this.url = sortIndex;
	}

	public String getLabel() {
		return title;
	}

	public void setLabel(String label) {
		// Writes the same public title field that setTitle writes, so whichever of the two runs
		// last wins.
		this.title = label;
	}

	public void setDescription(String description) {
		this.desc = description;
	}

	public String getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(String newFlag) {
		this.newFlag = newFlag;
	}
}
