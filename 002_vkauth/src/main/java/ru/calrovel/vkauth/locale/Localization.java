/*
 * Russian-language notices reach players through two channels. For a console or in-game sender,
 * the text is resolved and sent by the shared bungeeapi localization. For a VK user ID, the
 * message is posted through the plugin's VK server on a background pool, with or without a button
 * keyboard. Every VK send runs asynchronously: the caller returns at once, and a failed request is
 * only printed. Because the pool is a cached thread pool, two sends made one after the other may
 * run at the same time and arrive in either order.
 */
package ru.calrovel.vkauth.locale;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vk.api.sdk.exceptions.ApiException;
import com.vk.api.sdk.exceptions.ClientException;
import com.vk.api.sdk.objects.messages.Keyboard;
import com.vk.api.sdk.objects.messages.KeyboardButton;
import com.vk.api.sdk.objects.messages.KeyboardButtonAction;
import com.vk.api.sdk.objects.messages.KeyboardButtonActionType;
import com.vk.api.sdk.objects.messages.KeyboardButtonColor;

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

public final class Localization {

    /**
     * Worker threads are created on demand and reused when idle. The name format numbers each
     * worker so VK messaging threads can be told apart in thread dumps.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat("VKAuth/Messaging thread #%s").build());
    /**
     * Evaluated once, when the class is first initialized. The VKAuth instance and its VK server
     * must therefore already exist before any method here is first used, and every later send
     * reuses the server captured at that moment.
     */
    private static final VKServer VK_SERVER = VKAuth.getInstance().getVkServer();
    private static final Random RANDOM = new Random();
    /**
     * Built once in the static block below and shared by every double-auth send. Its two buttons
     * are never changed after initialization.
     */
    private static final Keyboard DOUBLE_AUTH_KEYBOARD;
    static {
        DOUBLE_AUTH_KEYBOARD = new Keyboard();
        List<KeyboardButton> buttons = new ArrayList<>();
        buttons.add(new KeyboardButton().setColor(KeyboardButtonColor.POSITIVE)
                .setAction(new KeyboardButtonAction().setLabel("Разрешить вход").setType(KeyboardButtonActionType.TEXT).setPayload("9")));
        buttons.add(new KeyboardButton().setColor(KeyboardButtonColor.NEGATIVE)
                .setAction(new KeyboardButtonAction().setLabel("Запретить вход").setType(KeyboardButtonActionType.TEXT).setPayload("10")));
        // Wrapping the single list makes one keyboard row holding both buttons side by side, with
        // the payloads "9" and "10".
        DOUBLE_AUTH_KEYBOARD.setButtons(Arrays.asList(buttons));
    }

    /**
     * Takes this overload when the first argument's static type is a CommandSender. Delivery is
     * done synchronously by the shared localization.
     */
    public static void sendMessage(CommandSender sender, String key, Object... replace) {
        ru.calrovel.bungeeapi.base.locale.Localization.sendMessage(sender, key, replace);
    }

    /**
     * The key lookup and placeholder substitution happen inside the task, so they also run off the
     * caller's thread.
     */
    public static void sendMessage(Integer vkID, String key, Object... replace) {
        EXECUTOR.execute(() -> {
            String message = getMessage(key, replace);
            try {
                // A fresh random value is sent as random_id on each call. The VK API uses it to
                // tell repeated sends apart.
                VK_SERVER.getClient().messages().send(VK_SERVER.getActor()).peerId(vkID).randomId(RANDOM.nextInt()).message(message).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a per-user control panel of five rows holding 1, 1, 2, 3 and 1 buttons. The colour
     * and label of the double-auth, notification and ban buttons follow the user's current flags.
     * For example, a user with notifications on gets a negative-coloured notification button with
     * the first label, and positive with the other label when they are off. Each button's payload
     * string is what comes back when it is pressed.
     */
    public static void sendKeyboard(Integer vkID, String message, VKUser user) {
        EXECUTOR.execute(() -> {
            Keyboard keyboard = new Keyboard();
            List<List<KeyboardButton>> buttons = new ArrayList<>();
            buttons.add(Arrays.asList(
                    new KeyboardButton().setColor(KeyboardButtonColor.DEFAULT)
                            .setAction(new KeyboardButtonAction().setLabel("Убрать клавиатуру").setType(KeyboardButtonActionType.TEXT).setPayload("6"))));
            buttons.add(Arrays.asList(
                    new KeyboardButton().setColor(KeyboardButtonColor.PRIMARY)
                            .setAction(new KeyboardButtonAction().setLabel("Статус").setType(KeyboardButtonActionType.TEXT).setPayload("4"))));
            buttons.add(Arrays.asList(
                    new KeyboardButton().setColor(KeyboardButtonColor.POSITIVE)
                            .setAction(new KeyboardButtonAction().setLabel("Восстановить").setType(KeyboardButtonActionType.TEXT).setPayload("3")),
                    new KeyboardButton().setColor(user.isDoubleAuth() ? KeyboardButtonColor.POSITIVE : KeyboardButtonColor.NEGATIVE)
                            .setAction(new KeyboardButtonAction().setLabel("Двух-этапная авторизация").setType(KeyboardButtonActionType.TEXT).setPayload("8"))));
            List<KeyboardButton> btns = new ArrayList<>();
            btns.add(new KeyboardButton().setColor(user.isNotification() ? KeyboardButtonColor.NEGATIVE : KeyboardButtonColor.POSITIVE)
                    .setAction(new KeyboardButtonAction().setLabel(user.isNotification() ? "Выкл.Уведомления" : "Вкл.Уведомления").setType(KeyboardButtonActionType.TEXT).setPayload("2")));
            btns.add(new KeyboardButton().setColor(KeyboardButtonColor.NEGATIVE)
                    .setAction(new KeyboardButtonAction().setLabel("Кикнуть").setType(KeyboardButtonActionType.TEXT).setPayload("1")));
            btns.add(new KeyboardButton().setColor(user.isBan() ? KeyboardButtonColor.POSITIVE : KeyboardButtonColor.NEGATIVE)
                    .setAction(new KeyboardButtonAction().setLabel(user.isBan() ? "Разблокировать" : "Заблокировать").setType(KeyboardButtonActionType.TEXT).setPayload("7")));
            buttons.add(btns);
            buttons.add(Arrays.asList(
                    new KeyboardButton().setColor(KeyboardButtonColor.NEGATIVE)
                            .setAction(new KeyboardButtonAction().setLabel("Отвязать").setType(KeyboardButtonActionType.TEXT).setPayload("5"))));
            // A non-one-time keyboard stays visible after a button press instead of collapsing.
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
     * Sends the message together with a keyboard that has no buttons, replacing whatever keyboard
     * the chat showed before. Only the VK SDK's API and client exceptions are caught here.
     */
    public static void hideKeyboard(Integer vkID, String message) {
        EXECUTOR.execute(() -> {
            try {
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
     * Uses the prebuilt shared keyboard rather than building one per call.
     */
    public static void sendDoubleAuthKeyboard(Integer vkID, String message) {
        EXECUTOR.execute(() -> {
            try {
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

    public static List<String> getListMessage(String key, Object... replace) {
        return ru.calrovel.bungeeapi.base.locale.Localization.getListMessage(key, replace);
    }

    public static String getMessage(String key, Object... replace) {
        return ru.calrovel.bungeeapi.base.locale.Localization.getMessage(key, replace);
    }

    /**
     * The constructor throws, so even reflective instantiation fails.
     */
    private Localization() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
