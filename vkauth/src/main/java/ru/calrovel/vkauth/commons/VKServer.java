package ru.calrovel.vkauth.commons;

import com.vk.api.sdk.client.VkApiClient;
import com.vk.api.sdk.client.actors.GroupActor;
import com.vk.api.sdk.httpclient.HttpTransportClient;

/**
 * The VK community that talks to the players.
 */
public final class VKServer {

	private final VkApiClient client;
	private final GroupActor actor;
	
	/**
	 * @param groupID ID of the VK community
	 * @param token Access token of the community
	 */
	public VKServer(int groupID, String token) {
		this.client = new VkApiClient(HttpTransportClient.getInstance());
		this.actor = new GroupActor(groupID, token);
	}
	
	/**
	 * @return VkApiClient
	 */
	public VkApiClient getClient() {
		return client;
	}
	
	/**
	 * @return GroupActor of the community
	 */
	public GroupActor getActor() {
		return actor;
	}
	
}
