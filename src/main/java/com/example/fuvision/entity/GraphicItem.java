/*
 * id and name are set once in the constructor and have no setters, so only the select flag can
 * change afterwards.
 */
package com.example.fuvision.entity;

import java.io.Serializable;

/**
 * 选择列表的一项：id、显示名称、是否选中。Serializable，列表放在 Bundle 中传给 Activity_SelectItem。
 */
public class GraphicItem implements Serializable {

	/**
	 * A fixed version id for round trips through a Bundle.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private boolean select;

	public GraphicItem(String id, String name, boolean select) {
		this.id = id;
		this.name = name;
		this.select = select;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
