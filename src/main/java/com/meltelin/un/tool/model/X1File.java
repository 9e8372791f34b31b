/*
 * Models one photo or video entry with its local path, remote URL, thumbnail paths, selection and
 * editing flags, and a download state that starts as waiting. The String and File constructors
 * derive the name from the path and classify the entry by its extension. Equality and hashing use
 * only the name, so two entries with the same name but different locations count as the same in
 * sets and maps.
 */
package com.meltelin.un.tool.model;

import com.torneren.V3.car.util.text.Strings;
import com.alibaba.fastjson.JSON;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.io.Serializable;

public class X1File implements Serializable {
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_VIDEO = 1;

	private static final long serialVersionUID = -5298264228679096986L;

	/**
	 * Extensions are tested with String.contains against these slash-separated lists. For example,
	 * "mp4" is found in VIDEO but not in PHOTO.
	 */
	public static final String PHOTO = "jpg/JPG/jpeg/JPEG/png/PNG";
	public static final String VIDEO = "mp4/MP4";

	private String name;
	private long size;
	private String location;
	private String url;
	private int type;
	private int mSection;
	private String createTime;
	private String thumbLocal;
	private String thumbUrl;
	private String saveName;
	private boolean isSelected;
	private boolean isEditing;
	/**
	 * New entries start as WAIT_ING until a caller changes the state.
	 */
	private DownLoadType mDownType = DownLoadType.WAIT_ING;

	public static enum DownLoadType {
		DOWN_ING,
		WAIT_ING,
		ERROR
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isEditing() {
		return isEditing;
	}

	public String getThumbLocal() {
		return thumbLocal;
	}

	public void setThumbLocal(String thumbLocal) {
		this.thumbLocal = thumbLocal;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSection() {
		return mSection;
	}

	public void setSection(int section) {
		this.mSection = section;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public DownLoadType getDownType() {
		return mDownType;
	}

	public void setDownType(DownLoadType downType) {
		this.mDownType = downType;
	}

	public X1File() {
	}

	/**
	 * Only this constructor fills in size from the file length. The String constructor leaves size
	 * at 0.
	 */
	public X1File(File file) {
		this(file.getPath());
		this.size = file.length();
	}

	public X1File(String location) {
		this.name = getFileNameByLocation(location);
		this.type = getFileTypeByFileName(name);
		this.location = location;
		this.url = "";
		this.isEditing = false;
	}

	private String getFileNameByLocation(String location) {
		// "&" is checked before "/". So "a/b&c.jpg" gives "c.jpg", "dir/x.mp4" gives "x.mp4", and
		// a path with neither separator is returned whole.
		if (location.contains("&")) {
			location = location.substring(location.lastIndexOf("&") + 1);
		} else if (location.contains("/")) {
			location = location.substring(location.lastIndexOf("/") + 1);
		}
		return location;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	private int getFileTypeByFileName(String name) {
		String ext = CCGlobal.getExtensionName(name);
		// A name with no extension is treated as a photo.
		if (ext == null || "".equals(ext)) {
			return TYPE_PHOTO;
		}
		// An entry is a video only when its extension is in VIDEO and not in PHOTO. So "mp4" gives
		// TYPE_VIDEO, while "gif" falls through to TYPE_PHOTO.
		if (!PHOTO.contains(ext) && VIDEO.contains(ext)) {
			return TYPE_VIDEO;
		}
		return TYPE_PHOTO;
	}

	@Override
	public String toString() {
		// fastjson builds the JSON from the getters, so every exposed property appears in the
		// output.
		return "X1File:" + JSON.toJSONString(this);
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o instanceof X1File) {
			X1File f = (X1File) o;
			// Both names must be non-empty, so an entry with a null or empty name is not equal to
			// any entry, including itself.
			if (!Strings.isNullOrEmpty(name) && !Strings.isNullOrEmpty(f.name) && name.equals(f.name)) {
				isEqual = true;
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// This matches equals, because equal entries always share the same non-empty name.
		return name == null ? 0 : name.hashCode();
	}

	public static final String PARAM_URLS = "param_urls";
	public static final String PARAM_INDEX = "param_index";
}
