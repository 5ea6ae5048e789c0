/*
 * Plain holder for a peer device's id, name, icon and IP, with a readable string form for logs.
 */
package com.lenovo.network.base;

public class Device {
	private String id;
	private String name;
	private String ip;
	private int icon;
	
	/**
	 * Leaves every field unset: the strings stay null and the icon is zero.
	 */
	public Device() {
		super();
	}

	/**
	 * The IP is not taken here and stays null until setIp is called.
	 */
	public Device(String id, String name, int icon) {
		super();
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public void setNameAndIcon(String name, int icon) {
		this.setName(name);
		this.setIcon(icon);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Device [id = ").append(id)
				.append(", icon = ").append(icon)
				.append(", name = ").append(name);
		// The IP is printed only when set, e.g. "Device [id = a, icon = 0, name = b]" for a device
		// without one.
		if(ip != null) {
			sb.append(", ip = ").append(ip);
		}
		sb.append("]");
		return sb.toString();
	}
}
