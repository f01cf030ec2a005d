/*
 * Holds one endpoint template of a profile: a name and its parameters, built from dotted settings
 * keys below "<profile prefix>.endpoint.<index>". handleProperty either sets the name or passes
 * the key to a parameter. That parameter is found or created from the key's type and index
 * segments and then sets the named attribute. Parameters are grouped in a map from parameter index
 * to a list, so one index can hold one parameter of each type, such as input 1 and output 1.
 * getEndpointInputParameters reads them back in index order through getParametersByType.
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

public class ProfileEndpointTemplate {
	
	private static final Logger logger = LoggerFactory.getLogger(ProfileEndpointTemplate.class);
	private int index;
	private String name;
	/**
	 * Null until the first addParameter creates it.
	 */
	private Map<Integer,List<ProfileParameter>> parameters;
	
	public ProfileEndpointTemplate(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Appends without checking for an existing parameter of the same type;
	 * getOrCreateProfileParameter does that lookup first.
	 */
	public void addParameter(int index, ProfileParameter parameter){
		if(null == parameters){
			parameters = new HashMap<Integer, List<ProfileParameter>>(); 
		}
		List<ProfileParameter> profileParameters = parameters.get(index);
		if (null == profileParameters) {
			profileParameters = new ArrayList<ProfileParameter>();
		}
		profileParameters.add(parameter);
		// Storing the list is needed when it was just created; for an existing list it stores the
		// same list again.
		parameters.put(index, profileParameters);
	}
	
	@Override
	public String toString() {
		return "ProfileEndpointTemplate [index=" + index + ", parameters=" + parameters + "]";
	}
	
	/**
	 * This method used to update the endpoint name or any endpoint parameter under the profile.
	 * @param key the key of the property
	 * @param value the value of the property 
	 * @param profileKeyWithIndex the key prefix of the profile, including the profile index
	 */
	public void handleProperty(String key, String value, String profileKeyWithIndex) {
		// With prefix "p.2" and endpoint index 1 this is "p.2.endpoint.1".
		String profileKeyIndexWithEndpointIndex = profileKeyWithIndex + ".endpoint." + getIndex();
		if (key.equals(profileKeyIndexWithEndpointIndex + ".name")) {
			setName(value);
		} else {
			// Keys other than name need at least four segments after the prefix, as in
			// "input.parameters.1.name". Otherwise no parameter is returned here, and the key is
			// ignored.
			ProfileParameter parameter = getOrCreateProfileParameter(key, profileKeyIndexWithEndpointIndex);
			if (parameter != null) {
				parameter.handleProperty(key, value, profileKeyIndexWithEndpointIndex);
			}
		}
	}
	
	private ProfileParameter getOrCreateProfileParameter(String key, String profileKeyIndexWithEndpointIndex) {
		// "p.2.endpoint.1.input.parameters.3.name" leaves "input.parameters.3.name".
		String suffix = key.substring(profileKeyIndexWithEndpointIndex.length() + 1);
		List<String> splittedKeys = Arrays.asList(suffix.split("\\."));
		if (CollectionUtils.isEmpty(splittedKeys)) {
			return null;
		}
		ProfileParameter parameter = null;
		// Segment 0 is the type, segment 2 the index and segment 3 the attribute; segment 1 is not
		// read.
		if (splittedKeys.size() >= 4) {
			ProfileParameter.ParameterType[] parameterTypeValidValues = ProfileParameter.ParameterType.values();
			String parameterType = splittedKeys.get(0);
			if (!enumContains(parameterTypeValidValues, parameterType)) {
				String errorMsg = String.format("Invalid parameter type found in settings proerties: [%s]. Valid values are: %s", parameterType, Arrays.asList(parameterTypeValidValues));
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			String parameterIndex = splittedKeys.get(2);
			if (!StringUtils.isNumeric(parameterIndex)) {
				String errorMsg = String.format("Invalid parameter index found in settings proerties: [%s].", parameterIndex);
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			int index = Integer.parseInt(parameterIndex);
			// Zero is rejected; getParametersByType starts its walk at 1, so a parameter at 0
			// would never be listed.
			if (index == 0) {
				String errorMsg = "Parameter index can't be [0], please confgure a positive index in settings proerties.";
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			parameter = getParameterByTypeAndIndex(parameterType, index);
			if (null == parameter) {
				// The type keeps the key's casing, and ProfileParameter.handleProperty compares
				// full keys exactly, so later keys for this parameter must repeat that casing to
				// take effect.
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
	 * Looks only in the list at this index and returns the first entry whose type matches ignoring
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
			// Walks indexes from 1 upward and stops at the first index with no entry, so with
			// parameters at 1, 2 and 4 only those at 1 and 2 are returned.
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
	
	public List<ProfileParameter> getEndpointInputParameters(){
		return getParametersByType(ProfileParameter.ParameterType.INPUT);		
	}	
}
