/*
 * Holds one parameter's attributes, all as strings, for an endpoint template or a service. The
 * owner creates it with an index and a type, then passes each matching settings key to
 * handleProperty, which sets the attribute named by the key's last segment.
 */
package com.ca.cdd.plugins.shared.profiles;

public class ProfileParameter {
	private int index;
	private String parameterType;
	private String name;
	private String type;
	private String displayName;
	private String defaultValue;
	/**
	 * Stored as the raw setting text; nothing here converts it to a boolean.
	 */
	private String isOptional;
	private String description;
	private String metadata;
	
	/**
	 * Valid values for the first segment of a parameter key; owners compare the segment against
	 * these names ignoring case.
	 */
	enum ParameterType{
		INPUT,
		OUTPUT,
		IMPORT,
		EXECUTION
	}
	
	public ProfileParameter(int index, String parameterType) {
		this.index = index;
		this.parameterType = parameterType;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getParameterType() {
		return parameterType;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public String getIsOptional() {
		return isOptional;
	}
	
	public void setIsOptional(String isOptional) {
		this.isOptional = isOptional;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getMetadata() {
		return metadata;
	}
	
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	
	@Override
	public String toString() {
		return "ProfileParameter [index=" + index + ", parameterType=" + parameterType + ", name=" + name + ", type="
				+ type + ", displayName=" + displayName + ", defaultValue=" + defaultValue + ", isOptional="
				+ isOptional + ", description=" + description + ", metadata=" + metadata + "]";
	}
	
	/**
	 * This method used to update an attribute of this parameter.
	 * @param key the key of the property (eg: [prefix].input.parameters.1.name)
	 * @param value the value of the property 
	 * @param profileKeyIndexWithServiceTypeIndex the key prefix of the owning service or endpoint, including its index
	 */
	public void handleProperty(String key, String value, String profileKeyIndexWithServiceTypeIndex) {
		// Rebuilt from the stored type and index. With owner prefix "p.2.task.1", type "input" and
		// index 3 this is "p.2.task.1.input.parameters.3". The comparisons below are exact, so the
		// type's casing must match what was stored. A key ending in any other attribute name
		// changes nothing.
		String profileKeyIndexWithServiceTypeIndexWithParameterIndex = profileKeyIndexWithServiceTypeIndex + "." + getParameterType() + ".parameters." + getIndex();
		if(key.equals(profileKeyIndexWithServiceTypeIndexWithParameterIndex + ".name")){
			setName(value);
		} else if (key.equals(profileKeyIndexWithServiceTypeIndexWithParameterIndex + ".type")) {
			setType(value);
		} else if(key.equals(profileKeyIndexWithServiceTypeIndexWithParameterIndex + ".display_name")){
			setDisplayName(value);
		} else if(key.equals(profileKeyIndexWithServiceTypeIndexWithParameterIndex + ".default_value")){
			setDefaultValue(value);
		} else if(key.equals(profileKeyIndexWithServiceTypeIndexWithParameterIndex + ".is_optional")){
			setIsOptional(value);
		} else if(key.equals(profileKeyIndexWithServiceTypeIndexWithParameterIndex + ".description")){
			setDescription(value);
		} else if(key.equals(profileKeyIndexWithServiceTypeIndexWithParameterIndex + ".metadata")){
			setMetadata(value);
		}
	}
}
