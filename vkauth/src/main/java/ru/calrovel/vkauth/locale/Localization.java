/*
 * Sends localized text to proxy command senders, and sends messages and button keyboards to VK
 * conversations through the plugin's VK server client. Both kinds of target look up text by key
 * and replacement arguments through the bungeeapi Localization. Every VK send runs as a task on a
 * shared cached thread pool, so callers return at once and a failed send is only printed as a
 * stack trace. The two-step keyboard is built once in the static block, while the account keyboard
 * is rebuilt on each call from the user's current flags.
 */
package ru.calrovel.vkauth.locale;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vk.api.sdk.exceptions.ApiException;
import com.vk.api.sdk.exceptions.ClientException;
import com.vk.api.sdk.objects.messages.Keyboard;
import com.vk.api.sdk.objects.messages.KeyboardButton;
import com.vk.api.sdk.objects.messages.KeyboardButtonAction;
import com.vk.api.sdk.objects.messages.KeyboardButtonColor;
import com.vk.api.sdk.objects.messages.TemplateActionTypeNames;
import com.vk.api.sdk.queries.messages.MessagesSendQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.md_5.bungee.api.CommandSender;

import ru.calrovel.vkauth.VKAuth;
import ru.calrovel.vkauth.commons.VKServer;
import ru.calrovel.vkauth.data.VKUser;

/**
 * This class sends locale messages to command senders and VK users.
 */
public final class Localization {
	
	/**
	 * A cached pool creates threads on demand and reuses idle ones, so a slow VK request does not
	 * hold up other sends; the name format numbers each thread.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
			new ThreadFactoryBuilder().setNameFormat("VKAuth/Messaging thread #%s").build());
	
	/**
	 * Resolved when the class is first loaded, so VKAuth must already hold its instance and VK
	 * server before any member here is touched.
	 */
	private static final VKServer VK_SERVER = VKAuth.getInstance().getVkServer();
	
	/**
	 * Supplies the random_id of each sent message, which VK uses to drop resent duplicates; one
	 * Random is shared by all pool threads.
	 */
	private static final Random RANDOM = new Random();
	
	/**
	 * Field initializers run before the static block below, so this keyboard is filled before any
	 * method can read it.
	 */
	private static final Keyboard DOUBLE_AUTH_KEYBOARD = new Keyboard();
	
	/**
	 * Send a message to sender from locale files.
	 *
	 * @param sender
	 * @param key Path from yaml file
	 * @param replace Replacements
	 * 
	 * @see ru.calrovel.vkauth.locale
	 */
	public static void sendMessage(CommandSender sender, String key, Object... replace) {
		ru.calrovel.bungeeapi.base.locale.Localization.sendMessage(sender, key, replace);
	}
	
	/**
	 * Send a message to a player from locale files.
	 *
	 * @param vkID
	 * @param key Path from yaml file
	 * @param replace Replacements
	 * 
	 * @see ru.calrovel.vkauth.locale
	 */
	public static void sendMessage(Integer vkID, String key, Object... replace) {
		EXECUTOR.execute(() -> {
			// The lookup runs on the pool thread, so the caller does not wait for message
			// formatting.
			String message = getMessage(key, replace);
			try {
				VK_SERVER.getClient().messages().send(VK_SERVER.getActor())
					.peerId(vkID)
					.randomId(RANDOM.nextInt())
					.message(message)
				   .execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Send a keyboard to a player with authorization.
	 *
	 * @param vkID
	 * @param message Message for keyboard
	 */
	public static void sendKeyboard(Integer vkID, String message, VKUser user) {
		// The keyboard is built inside the task, so it reflects the user's flags as read when the
		// task runs, not when sendKeyboard was called.
		EXECUTOR.execute(() -> {
			Keyboard keyboard = new Keyboard();
			List<List<KeyboardButton>> buttons = new ArrayList<List<KeyboardButton>>();
			// Each list added to buttons is one keyboard row; the result has five rows holding
			// one, one, two, three and one button, each with its own payload string.
			buttons.add(Arrays.asList(
			        new KeyboardButton()
			         .setColor(KeyboardButtonColor.DEFAULT)
			          .setAction(new KeyboardButtonAction()
			           .setLabel("Убрать клавиатуру")
			           .setType(TemplateActionTypeNames.TEXT)
			           .setPayload("6"))
			     ));
			buttons.add(Arrays.asList(
			        new KeyboardButton()
			         .setColor(KeyboardButtonColor.PRIMARY)
			          .setAction(new KeyboardButtonAction()
			           .setLabel("Статус")
			           .setType(TemplateActionTypeNames.TEXT)
			           .setPayload("4"))
			     ));
			buttons.add(Arrays.asList(
					new KeyboardButton()
				     .setColor(KeyboardButtonColor.POSITIVE)
				      .setAction(new KeyboardButtonAction()
				       .setLabel("Восстановить")
				       .setType(TemplateActionTypeNames.TEXT)
				       .setPayload("3")),
					new KeyboardButton()
				     .setColor(user.isDoubleAuth() ? KeyboardButtonColor.POSITIVE : KeyboardButtonColor.NEGATIVE)
				      .setAction(new KeyboardButtonAction()
				       .setLabel("Двух-этапная авторизация")
				       .setType(TemplateActionTypeNames.TEXT)
				       .setPayload("8"))
				 ));
			// The fourth row changes with state: with notifications on, its first button is
			// negative and labelled to turn them off; with isBan false, its third button is
			// negative and labelled to block.
			List<KeyboardButton> btns = new ArrayList<KeyboardButton>();
			btns.add(new KeyboardButton()
				     .setColor(user.isNotification() ? KeyboardButtonColor.NEGATIVE : KeyboardButtonColor.POSITIVE)
				      .setAction(new KeyboardButtonAction()
				       .setLabel(user.isNotification() ? "Выкл.Уведомления" : "Вкл.Уведомления")
				       .setType(TemplateActionTypeNames.TEXT)
				       .setPayload("2")));
			btns.add(new KeyboardButton()
				     .setColor(KeyboardButtonColor.NEGATIVE)
				      .setAction(new KeyboardButtonAction()
				       .setLabel("Кикнуть")
				       .setType(TemplateActionTypeNames.TEXT)
				       .setPayload("1")));
			btns.add(new KeyboardButton()
				     .setColor(user.isBan() ? KeyboardButtonColor.POSITIVE : KeyboardButtonColor.NEGATIVE)
				      .setAction(new KeyboardButtonAction()
				       .setLabel(user.isBan() ? "Разблокировать" : "Заблокировать")
				       .setType(TemplateActionTypeNames.TEXT)
				       .setPayload("7")));
			buttons.add(btns);
			buttons.add(Arrays.asList(
					new KeyboardButton()
				     .setColor(KeyboardButtonColor.NEGATIVE)
				      .setAction(new KeyboardButtonAction()
				       .setLabel("Отвязать")
				       .setType(TemplateActionTypeNames.TEXT)
				       .setPayload("5"))
				 ));
			// Not one-time, so the keyboard stays on screen after a button is pressed.
			keyboard.setOneTime(false);
			keyboard.setButtons(buttons);
			try {
			VK_SERVER.getClient().messages().send(VK_SERVER.getActor())
			 .peerId(vkID)
			 .randomId(RANDOM.nextInt())
			 .unsafeParam("keyboard", keyboard)
			 .message(message)
			.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Hide the keyboard for a player with authorization.
	 *
	 * @param vkID
	 * @param message Message
	 */
	public static void hideKeyboard(Integer vkID, String message) {
		EXECUTOR.execute(() -> {
			try {
			// Sending a keyboard with an empty button list makes VK remove the keyboard currently
			// shown in that conversation.
			VK_SERVER.getClient().messages().send(VK_SERVER.getActor())
			 .peerId(vkID)
			 .randomId(RANDOM.nextInt())
			 .unsafeParam("keyboard", new Keyboard().setButtons(Collections.emptyList()))
			 .message(message)
            .execute();
			} catch (ApiException | ClientException e) {
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Send a keyboard to a player with authorization, to enable or disable two-step auth.
	 *
	 * @param vkID
	 * @param message Message
	 */
	public static void sendDoubleAuthKeyboard(Integer vkID, String message) {
		EXECUTOR.execute(() -> {
			try {
			// Reuses the shared keyboard built in the static block rather than building a new one
			// for each send.
			VK_SERVER.getClient().messages().send(VK_SERVER.getActor())
			 .peerId(vkID)
			 .randomId(RANDOM.nextInt())
			 .unsafeParam("keyboard", DOUBLE_AUTH_KEYBOARD)
			 .message(message)
            .execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Get a List message from locale files.
	 *
	 * @param key Path from yaml file
	 * @param replace Replacements
	 * 
	 * @return List<String> message
	 */
	public static List<String> getListMessage(String key, Object... replace) {
		return ru.calrovel.bungeeapi.base.locale.Localization.getListMessage(key, replace);
	}
	
	/**
	 * Get a String message from locale files.
	 *
	 * @param key Path from yaml file
	 * @param replace Replacements
	 * 
	 * @return String message
	 */
	public static String getMessage(String key, Object... replace) {
		return ru.calrovel.bungeeapi.base.locale.Localization.getMessage(key, replace);
	}
	
	/**
	 * Throwing here also stops instantiation through reflection.
	 */
	private Localization() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	static {
	    // Builds the allow and deny buttons once at class load; their payloads differ from every
	    // payload used in sendKeyboard.
	    List<KeyboardButton> buttons = new ArrayList<KeyboardButton>();
	    buttons.add(new KeyboardButton()
	    			.setColor(KeyboardButtonColor.POSITIVE)
	    			.setAction(new KeyboardButtonAction()
	    			.setLabel("Разрешить вход")
	    			.setType(TemplateActionTypeNames.TEXT)
	    			.setPayload("9")));
	    buttons.add(new KeyboardButton()
    			.setColor(KeyboardButtonColor.NEGATIVE)
    			.setAction(new KeyboardButtonAction()
    			.setLabel("Запретить вход")
    			.setType(TemplateActionTypeNames.TEXT)
    			.setPayload("10")));
	    // Arrays.asList wraps the two-button list as a single row, so allow and deny appear side
	    // by side.
	    DOUBLE_AUTH_KEYBOARD.setButtons(Arrays.asList(buttons));
	}
	
}
