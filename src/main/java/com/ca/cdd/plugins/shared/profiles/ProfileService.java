/*
 * Holds one service of a profile, identified by type and index, with its name, url and parameters,
 * built from dotted settings keys. handleProperty gets keys below "<profile
 * prefix>.<type>.<index>". The name key sets the name; any other key is parsed into a parameter
 * type and index, and a parameter is found or created that then sets its own attribute. Parameters
 * are kept in a map from index to list, and the typed getters read them back in index order.
 */
package com.ca.cdd.plugins.shared.profiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileService {
	
	private static final Logger logger = LoggerFactory.getLogger(ProfileService.class);

	/**
	 * Valid values of the type segment in a service key; Profile checks the segment against these
	 * names ignoring case.
	 */
	enum ServiceType {
		CONTENT, TASK, TEST_SOURCE
	}

	private int index;
	private String name;
	/**
	 * Keeps the casing used in the key, such as "task", and forms part of the key prefix in
	 * handleProperty.
	 */
	private String type;
	private String url;
	/**
	 * Maps a parameter index to the parameters sharing it, one per type; created by the first
	 * addParameter.
	 */
	private Map<Integer, List<ProfileParameter>> parameters;

	public ProfileService(int index, String type) {
		this.index = index;
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return this.type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void addParameter(int index, ProfileParameter parameter){
		if(null == parameters){
			parameters = new HashMap<Integer, List<ProfileParameter>>(); 
		}
		List<ProfileParameter> profileParameters = parameters.get(index);
		if (null == profileParameters) {
			profileParameters = new ArrayList<ProfileParameter>();
		}
		profileParameters.add(parameter);
		// Storing the list matters only when it was just created; an existing list is stored again
		// unchanged.
		parameters.put(index, profileParameters);
	}

	@Override
	public String toString() {
		return "ProfileService [index=" + index + ", name=" + name + ", type=" + type + ", url=" + url + ", parameters=" + parameters + "]";
	}

	/**
	 * This method used to update the service name or any parameter of this service under the profile.
	 * @param key the key of the property
	 * @param value the value of the property 
	 * @param profileKeyWithIndex the key prefix of the profile, including the profile index
	 */
	public void handleProperty(String key, String value, String profileKeyWithIndex) {
		// With profile prefix "p.2", type "task" and index 1 this is "p.2.task.1".
		String profileKeyIndexWithServiceTypeIndex = profileKeyWithIndex + "." + getType() + "." + getIndex();
		if (key.equals(profileKeyIndexWithServiceTypeIndex + ".name")) {
			setName(value);
		} else {
			ProfileParameter parameter = getOrCreateProfileParameter( key, profileKeyIndexWithServiceTypeIndex);
			parameter.handleProperty(key, value, profileKeyIndexWithServiceTypeIndex);
		}
	}

	private ProfileParameter getOrCreateProfileParameter(String key, String profileKeyIndexWithServiceTypeIndex) {
		// "p.2.task.1.input.parameters.3.name" leaves "input.parameters.3.name": type, an unread
		// segment, index, then attribute.
		String suffix = key.substring(profileKeyIndexWithServiceTypeIndex.length() + 1);
		List<String> splittedKeys = Arrays.asList(suffix.split("\\."));
		if (CollectionUtils.isEmpty(splittedKeys)) {
			return null;
		}
		ProfileParameter parameter = null;
		if (splittedKeys.size() >= 4) {
			ProfileParameter.ParameterType[] parameterTypeValidValues = ProfileParameter.ParameterType.values();
			String parameterType = splittedKeys.get(0);
			if (!enumContains(parameterTypeValidValues, parameterType)) {
				String errorMsg = String.format("Invalid parameter type found in settings proerties: [%s]. Valid values are: %s", parameterType, Arrays.asList(parameterTypeValidValues));
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			String parameterIndex = splittedKeys.get(2);
			// Digits only, so "-1" is rejected; a digit string too long for an int passes but
			// makes parseInt throw NumberFormatException.
			if (!StringUtils.isNumeric(parameterIndex)) {
				String errorMsg = String.format("Invalid parameter index found in settings proerties: [%s].", parameterIndex);
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			int index = Integer.parseInt(parameterIndex);
			// Zero is rejected; getParametersByType begins at 1, so a parameter at 0 would never
			// be listed.
			if (index == 0) {
				String errorMsg = "Parameter index can't be [0], please confgure a positive index in settings proerties.";
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			// Reuses a parameter of the same type and index, so "...input.parameters.3.name" and
			// "...input.parameters.3.type" fill one object.
			parameter = getParameterByTypeAndIndex(parameterType, index);
			if (null == parameter) {
				parameter = new ProfileParameter(index, parameterType);
				addParameter(index, parameter);
			}
		}

		return parameter;
	}

	private boolean enumContains(ProfileParameter.ParameterType[] parameterTypeValidValues, String parameterType) {
		for (ProfileParameter.ParameterType type : parameterTypeValidValues) {
			if (type.name().equalsIgnoreCase(parameterType)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Searches only the list at this index and returns the first entry whose type matches ignoring
	 * case. It returns null for a blank type, an empty map or no match.
	 */
	private ProfileParameter getParameterByTypeAndIndex(String parameterType, int index){
		if(MapUtils.isNotEmpty(parameters)){
			List<ProfileParameter> parametersList = parameters.get(index);
			if(CollectionUtils.isNotEmpty(parametersList) && StringUtils.isNotBlank(parameterType)){
				for(ProfileParameter parameter: parametersList){
					if(null!=parameter && parameterType.equalsIgnoreCase(parameter.getParameterType())){
						return parameter;
					}
				}
			}
		}
		return null;		
	}
	
	protected List<ProfileParameter> getParametersByType(ProfileParameter.ParameterType type){
		List<ProfileParameter> typeParameters = new ArrayList<ProfileParameter>();
		if(MapUtils.isNotEmpty(parameters)){
			// Walks indexes from 1 upward and stops at the first missing index, so with parameters
			// at 1, 2 and 4 only those at 1 and 2 are returned.
			int index = 1;
			List<ProfileParameter> indexParameters = parameters.get(index);
			while(CollectionUtils.isNotEmpty(indexParameters)){
				for(ProfileParameter parameter: indexParameters){
					if(type.name().equalsIgnoreCase(parameter.getParameterType())){
						typeParameters.add(parameter);
					}
				}
				index++;
				indexParameters = parameters.get(index);
			}
		}
			
		return typeParameters;		
	}	
	
	/**
	 * Builds a new list on each call; it is empty when index 1 holds no parameters.
	 */
	public List<ProfileParameter> getTaskInputParameters(){		
		return getParametersByType(ProfileParameter.ParameterType.INPUT);		
	}
	
	public List<ProfileParameter> getTaskOutputParameters(){
		return getParametersByType(ProfileParameter.ParameterType.OUTPUT);		
	}
	
	public List<ProfileParameter> getImportParameters(){
		return getParametersByType(ProfileParameter.ParameterType.IMPORT);		
	}
	
	public List<ProfileParameter> getExecutionParameters(){
		return getParametersByType(ProfileParameter.ParameterType.EXECUTION);		
	}
}
