package ru.calrovel.vkauth.data;

/**
 * An account, one row of auth_players.
 */
public final class User {

	private final int playerID;
	private final String playerName;
	private final String playerLegacyName;
	private final String password;
	private final String regIp;
	private final String ip;
	private final long lastJoin;
	private final boolean license;
	
	/**
	 * Columns in the order of auth_players.
	 *
	 * @param playerID Game ID of player
	 * @param playerName Lowercased nickname of the player
	 * @param playerLegacyName Nickname as the player typed it
	 * @param password Player Password
	 * @param regIp IP address the account was registered from
	 * @param ip Player's last IP address
	 * @param lastJoin Time of the last join, in milliseconds
	 * @param license Whether the player has a licensed account
	 */
	public User(int playerID, String playerName, String playerLegacyName, String password, String regIp, String ip, long lastJoin, boolean license) {
		this.playerID = playerID;
		this.playerName = playerName;
		this.playerLegacyName = playerLegacyName;
		this.password = password;
		this.regIp = regIp;
		this.ip = ip;
		this.lastJoin = lastJoin;
		this.license = license;
	}
	
	/**
	 * @return Game ID of player
	 */
	public int getPlayerID() {
		return playerID;
	}
	
	/**
	 * @return Player Password
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * @return Player's last IP address
	 */
	public String getIp() {
		return ip;
	}
	
	/**
	 * @return Time of the last join, in milliseconds
	 */
	public long getLastJoin() {
		return lastJoin;
	}
	
	/**
	 * @return Whether the player has a licensed account
	 */
	public boolean isLicense() {
		return license;
	}
	
}
