/*
 * Builds one profile from flat dotted settings keys and answers lookups on it. Each key goes
 * through handleProperty, which checks it against the prefix plus this profile's index. It then
 * routes the key to the profile name, to the single endpoint template, or to a service found or
 * created by type and index. That service or template parses the rest of the key the same way.
 * Services live in a list created on the first add, and the find methods scan it in insertion
 * order, returning the first match or null.
 */
package com.ca.cdd.plugins.shared.profiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Profile {
	
	private static final Logger logger = LoggerFactory.getLogger(Profile.class);

	/**
	 * Set only by the constructor; it forms the second key segment, so profile 2 reads keys under
	 * "prefix.2".
	 */
	private int index;
	private String name;
	private List<ProfileService> services;
	/**
	 * Holds at most one template; a key naming a different endpoint index replaces it (see
	 * getOrCreateProfileEndpoint).
	 */
	private ProfileEndpointTemplate endpointTemplate; 

	public Profile(int index) {
		this.index = index;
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

	public List<ProfileService> getServices() {
		return this.services;
	}
	
	public ProfileEndpointTemplate getEndpointTemplate() {
		return this.endpointTemplate;
	}
	
	/**
	 * Creates the list lazily, so getServices returns null until the first service is added.
	 * Nothing here rejects duplicates; getOrCreateProfileService looks a service up before adding
	 * one.
	 */
	public void addService(ProfileService service){
		if (null == services) {
			services= new ArrayList<ProfileService>();
		}
		services.add(service);
	}
	
	private ProfileService getServiceByTypeAndIndex(String serviceType, int index){
		if(CollectionUtils.isNotEmpty(services)){
			for(ProfileService service: services){
				// Type compares ignoring case, so a service stored as "task" matches "TASK".
				if(serviceType.equalsIgnoreCase(service.getType()) && index==service.getIndex()){
					return service;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the template only when its index matches; null both when none is set and when a
	 * different index is held.
	 */
	private ProfileEndpointTemplate getEndpointTemplate(int index) {
		if(null != endpointTemplate){
			if(index == endpointTemplate.getIndex()){
				return endpointTemplate;
			}else{
				return null;
			}			
		}
		return null;
	}
	
	/** services find methods **/
	
	protected ProfileService getServiceByNameAndType(String name, String type){
		if(CollectionUtils.isNotEmpty(services)){
			for(ProfileService service: services){
				if(name.equalsIgnoreCase(service.getName()) && type.equalsIgnoreCase(service.getType())){
					return service;
				}
			}
		}
		return null;
	}
	
	/**
	 * Passes the enum name "CONTENT"; matching ignores case, so a service created from a key
	 * segment "content" is found.
	 */
	public ProfileService getContentService(String name){
		return getServiceByNameAndType(name, ProfileService.ServiceType.CONTENT.name());
	}
	
	public ProfileService getTaskService(String name){
		return getServiceByNameAndType(name, ProfileService.ServiceType.TASK.name());
	}
	
	public ProfileService getTestSourceService(String name){
		return getServiceByNameAndType(name, ProfileService.ServiceType.TEST_SOURCE.name());
	}
	
	/**
	 * Returns the first service whose url equals the argument ignoring case; a service whose url
	 * is null never matches.
	 */
	public ProfileService getServiceByUrl(String url){
		if(CollectionUtils.isNotEmpty(services)){
			for(ProfileService service: services){
				if(url.equalsIgnoreCase(service.getUrl())){
					return service;
				}
			}
		}
		return null;
	}

	
	/** others **/
	
	@Override
	public String toString() {
		// The endpoint template is not part of this text.
		return "Profile [index=" + index + ", name=" + name + ", services=" + services + "]";
	}

	/**
	 * This method used to update the profile name, its endpoint template or any service under the profile.
	 * @param key the key of the property
	 * @param value the value of the property 
	 * @param profileKey the key prefix of the profile properties, without the profile index
	 */
	public void handleProperty(String key, String value, String profileKey) {

		// With profileKey "p" and index 2 this is "p.2", so "p.2.display_name" sets the name and
		// "p.2.endpoint.1.name" goes to the template.
		String profileKeyWithIndex = profileKey + "." + getIndex();

		if (key.equals(profileKeyWithIndex + ".display_name")) {
			setName(value);
		} else {
			if (key.contains(profileKeyWithIndex+".endpoint")) {
				// Reuses or creates the template for the index segment; the template then reads
				// the rest of the key itself.
				ProfileEndpointTemplate endpointTemplate = getOrCreateProfileEndpoint(key, profileKeyWithIndex);
				endpointTemplate.handleProperty(key, value, profileKeyWithIndex);				
			} else {
				// A service key needs at least three segments after the prefix, as in
				// "p.2.task.1.name". Fewer segments give a null service here, and the key is ignored.
				ProfileService profileService = getOrCreateProfileService(key, profileKeyWithIndex);
				if (profileService != null) {
					profileService.handleProperty(key, value, profileKeyWithIndex);
				}
			}
		}
	}
	
	private ProfileService getOrCreateProfileService(String key, String profileKeyWithIndex) {
		// Skips the prefix and one separator character, so "p.2.task.1.name" gives "task.1.name".
		// The key must start with the prefix and a dot, because nothing here checks those
		// characters. A suffix made only of dots splits to nothing and gives null.
		String suffix = key.substring(profileKeyWithIndex.length() + 1);
		List<String> splittedKeys = Arrays.asList(suffix.split("\\."));
		if (CollectionUtils.isEmpty(splittedKeys)) {
			return null;
		}
		ProfileService profileService = null;
		// Segment 0 is the type, segment 1 the index, and segment 2 onward the attribute or
		// anything below it.
		if (splittedKeys.size() >= 3) {
			ProfileService.ServiceType[] serviceTypeValidValues = ProfileService.ServiceType.values();
			String serviceType = splittedKeys.get(0);
			// An unknown type such as "job" is logged and thrown to the caller as
			// ManifestException.
			if (!enumContains(serviceTypeValidValues, serviceType)) {
				String errorMsg = String.format("Invalid service type found in settings proerties: [%s]. Valid values are: %s", serviceType, Arrays.asList(serviceTypeValidValues));
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);

			}
			String serviceIndex = splittedKeys.get(1);
			// isNumeric accepts digits only, so "-1" and "a" are rejected. A digit string too
			// large for an int passes here but makes parseInt throw NumberFormatException.
			if (!StringUtils.isNumeric(serviceIndex)) {
				String errorMsg = String.format("Invalid service index found in settings proerties: [%s].", serviceIndex);
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			profileService = getServiceByTypeAndIndex(serviceType,  Integer.parseInt(serviceIndex));
			if (null==profileService ) {
				// The type keeps the casing from the key, and the service later builds its own key
				// prefix from it.
				profileService= new ProfileService(Integer.parseInt(serviceIndex), serviceType);
				addService(profileService);
			}
		}

		return profileService;
	}
	
	private ProfileEndpointTemplate getOrCreateProfileEndpoint(String key, String profileKeyWithIndex) {
		String suffix = key.substring(profileKeyWithIndex.length() + 1);
		List<String> splittedKeys = Arrays.asList(suffix.split("\\."));
		if (CollectionUtils.isEmpty(splittedKeys)) {
			return null;
		}
		ProfileEndpointTemplate profileEndpointTemplate = null;
		if (splittedKeys.size() >= 3) {
			// Segment 0 is "endpoint" and segment 1 the index, as in "endpoint.1.name".
			String endpointIndex = splittedKeys.get(1);
			if (!StringUtils.isNumeric(endpointIndex)) {
				String errorMsg = String.format("Invalid endpoint index found in settings proerties: [%s].", endpointIndex);
				logger.error(errorMsg);
				throw new ManifestException(errorMsg);
			}
			profileEndpointTemplate = getEndpointTemplate(Integer.parseInt(endpointIndex));
			if (null==profileEndpointTemplate ) {
				profileEndpointTemplate= new ProfileEndpointTemplate(Integer.parseInt(endpointIndex));
				// Overwrites any template held for another index.
				endpointTemplate = profileEndpointTemplate;
			}
		}

		return profileEndpointTemplate;
	}

	/**
	 * Compares the raw key segment against each enum name, ignoring case.
	 */
	private boolean enumContains(ProfileService.ServiceType[] serviceTypeValidValues, String serviceType) {
		for(ProfileService.ServiceType type: serviceTypeValidValues){
			if (type.name().equalsIgnoreCase(serviceType)) {
				return true;
			}
		}
		
		return false;
	}
}
