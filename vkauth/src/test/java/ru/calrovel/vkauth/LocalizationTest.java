package ru.calrovel.vkauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.calrovel.vkauth.PluginHost.call;
import static ru.calrovel.vkauth.PluginHost.create;
import static ru.calrovel.vkauth.PluginHost.params;
import static ru.calrovel.vkauth.PluginHost.type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;

import org.junit.jupiter.api.Test;

import stubs.VkApiStandIn.Message;

class LocalizationTest {

	/**
	 * KEY is the (String key, Object[] values) signature shared by getMessage and getListMessage;
	 * KEYBOARD is the (Integer peer, String text) signature of hideKeyboard and
	 * sendDoubleAuthKeyboard.
	 */
	private static final Class<?>[] KEY = params(String.class, Object[].class);
	private static final Class<?>[] KEYBOARD = params(Integer.class, String.class);
	
	/**
	 * @return the message that the VK API stand-in got for the peer, waiting for it up to 10 s
	 */
	private static Message delivered(int peer) throws InterruptedException {
		// 100 tries with a 100 ms sleep give the 10 s limit. The first message whose peer id
		// matches wins, so each test needs a peer no other test sends to.
		for(int i = 0; i < 100; i++) {
			for(Message message : PluginHost.vkApi.getMessages()) {
				if(message.peerId().equals(String.valueOf(peer))) return message;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message to " + peer);
	}
	
	/**
	 * @return each row of the keyboard JSON as "payload color label" strings
	 */
	private static List<List<String>> rows(Message message) {
		List<List<String>> rows = new ArrayList<>();
		// Each entry of "buttons" is one row array, and each button holds a "color" and an
		// "action" with "payload" and "label". An empty "buttons" array gives an empty list, which
		// hideKeyboardSendsNoButtons relies on.
		for(JsonElement row : new JsonParser().parse(message.keyboard()).getAsJsonObject().getAsJsonArray("buttons")) {
			List<String> buttons = new ArrayList<>();
			for(JsonElement button : row.getAsJsonArray()) {
				JsonObject action = button.getAsJsonObject().getAsJsonObject("action");
				buttons.add(action.get("payload").getAsString() + " " + button.getAsJsonObject().get("color").getAsString()
						+ " " + action.get("label").getAsString());
			}
			rows.add(buttons);
		}
		return rows;
	}
	
	private static Message keyboardFor(int peer, boolean flags) throws Exception {
		// All three boolean constructor arguments get the same value, so one flag switches every
		// toggled button at once.
		Object user = create("data.VKUser", params(int.class, Integer.class, String.class, long.class, boolean.class, boolean.class, boolean.class),
				1, peer, "Player", 0L, flags, flags, flags);
		// "menu" becomes the message text that controlKeyboardWithFlagsOff checks.
		call("locale.Localization", "sendKeyboard", params(Integer.class, String.class, type("data.VKUser")), peer, "menu", user);
		return delivered(peer);
	}
	
	@Test
	void localeTextsTakeValuesAndColours() throws Exception {
		// "&a" in the locale file comes back as "§a", and {0}, {1} are filled in order: "Steve", 5
		// gives "§aHello, Steve! 5". For a list, each line draws on the same values, so "{1}" in
		// the second line takes "b".
		assertEquals("§aHello, Steve! 5", call("locale.Localization", "getMessage", KEY, "greeting", new Object[] {"Steve", 5}));
		assertEquals(List.of("§e1. a", "2. b"), call("locale.Localization", "getListMessage", KEY, "rules", new Object[] {"a", "b"}));
	}
	
	@Test
	void missingLocaleKeyComesBackAsKey() throws Exception {
		assertEquals("no.such.key", call("locale.Localization", "getMessage", KEY, "no.such.key", new Object[0]));
	}
	
	@Test
	void chatMessageReachesConsole() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The console prints to System.out, so its output is caught in a buffer. The finally block
		// puts the real stream back even if the call throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			call("locale.Localization", "sendMessage", params(CommandSender.class, String.class, Object[].class),
					ProxyServer.getInstance().getConsole(), "greeting", new Object[] {"Console", 1});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("Hello, Console! 1"), printed.toString("UTF-8"));
	}
	
	@Test
	void vkMessageReachesVkApi() throws Exception {
		// The Integer first parameter selects the VK overload instead of the CommandSender one.
		call("locale.Localization", "sendMessage", params(Integer.class, String.class, Object[].class), 1201, "greeting", new Object[] {"Vk", 2});
		assertEquals("§aHello, Vk! 2", delivered(1201).text());
	}
	
	@Test
	void controlKeyboardWithFlagsOff() throws Exception {
		Message message = keyboardFor(1301, false);
		assertEquals("menu", message.text());
		assertEquals(List.of(
				List.of("6 default Убрать клавиатуру"),
				List.of("4 primary Статус"),
				List.of("3 positive Восстановить", "8 negative Двух-этапная авторизация"),
				List.of("2 positive Вкл.Уведомления", "1 negative Кикнуть", "7 negative Заблокировать"),
				List.of("5 negative Отвязать")), rows(message));
	}
	
	@Test
	void controlKeyboardFlipsWithFlagsOn() throws Exception {
		// With the flags on, two-step turns positive, and the notification and block buttons
		// switch both label and colour. Only rows 2 and 3 are checked.
		List<List<String>> rows = rows(keyboardFor(1302, true));
		assertEquals("8 positive Двух-этапная авторизация", rows.get(2).get(1));
		assertEquals(List.of("2 negative Выкл.Уведомления", "1 negative Кикнуть", "7 positive Разблокировать"), rows.get(3));
	}
	
	@Test
	void hideKeyboardSendsNoButtons() throws Exception {
		call("locale.Localization", "hideKeyboard", KEYBOARD, 1401, "bye");
		// hideKeyboard still sends a keyboard, only with an empty "buttons" array.
		assertEquals(List.of(), rows(delivered(1401)));
	}
	
	@Test
	void doubleAuthKeyboardHasAllowAndDeny() throws Exception {
		call("locale.Localization", "sendDoubleAuthKeyboard", KEYBOARD, 1501, "join?");
		assertEquals(List.of(List.of("9 positive Разрешить вход", "10 negative Запретить вход")), rows(delivered(1501)));
	}
	
}
