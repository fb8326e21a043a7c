package ru.calrovel.vkauth.data;

/**
 * A link between a game account and a VK account, one row of auth_vk.
 */
public final class VKUser {

	private final int playerID;
	private final Integer vkID;
	private final String playerName;
	private final long date;
	private final boolean notification;
	private final boolean ban;
	private final boolean doubleAuth;
	
	/**
	 * Columns in the order of auth_vk.
	 *
	 * @param playerID Game ID of player
	 * @param vkID ID of the VK account
	 * @param playerName Nickname of the player
	 * @param date Time of the link, in milliseconds
	 * @param notification Whether the player gets notifications in VK
	 * @param ban Whether the account is blocked
	 * @param doubleAuth Whether a join must be allowed in VK
	 */
	public VKUser(int playerID, Integer vkID, String playerName, long date, boolean notification, boolean ban, boolean doubleAuth) {
		this.playerID = playerID;
		this.vkID = vkID;
		this.playerName = playerName;
		this.date = date;
		this.notification = notification;
		this.ban = ban;
		this.doubleAuth = doubleAuth;
	}
	
	/**
	 * @return Whether the player gets notifications in VK
	 */
	public boolean isNotification() {
		return notification;
	}
	
	/**
	 * @return Whether the account is blocked
	 */
	public boolean isBan() {
		return ban;
	}
	
	/**
	 * @return Whether a join must be allowed in VK
	 */
	public boolean isDoubleAuth() {
		return doubleAuth;
	}
	
}
