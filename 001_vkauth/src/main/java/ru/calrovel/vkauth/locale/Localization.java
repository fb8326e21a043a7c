/*
 * Sends text to a proxy CommandSender through the shared bungeeapi localization, or to a VK user
 * as a private message through the plugin's VKServer client. Every VK send is queued on one cached
 * thread pool, so callers return at once and a failed request is only printed. A VK message can
 * carry a control keyboard built from the user's current flags, an empty keyboard that clears the
 * one shown, or a fixed two-button login confirmation keyboard.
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
     * A cached pool reuses idle threads and starts new ones when all are busy, so several sends
     * can run at once; %s numbers each thread in its name.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactoryBuilder()
            .setNameFormat("VKAuth/Messaging thread #%s").build());
    /**
     * Read once when this class first loads, so the first use of any method must come after
     * VKAuth's instance holds its VKServer; if it is null then, every VK send fails inside its
     * task.
     */
    private static final VKServer VK_SERVER = VKAuth.getInstance().getVkServer();
    /**
     * Supplies a new random_id for each send, which VK uses to tell separate messages from repeats
     * of one send.
     */
    private static final Random RANDOM = new Random();

    public static void sendMessage(CommandSender sender, String key, Object... replace) {
        ru.calrovel.bungeeapi.base.locale.Localization.sendMessage(sender, key, replace);
    }

    /**
     * The overload is chosen by the first argument's static type: an Integer VK id lands here, a
     * CommandSender on the proxy version. The key is resolved inside the task, on a pool thread,
     * and only exceptions from the send itself are caught and printed.
     */
    public static void sendMessage(Integer vkID, String key, Object... replace) {
        EXECUTOR.execute(() -> {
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
     * Builds the account control keyboard and sends it with the message. Rows hold, top to bottom,
     * one, one, two, three and one buttons, each with its own numeric payload string. The user's
     * flags are read when the task runs, not at the call, so a change made in between shows on the
     * keyboard.
     */
    public static void sendKeyboard(Integer vkID, String message, VKUser user) {
        EXECUTOR.execute(() -> {
            Keyboard keyboard = new Keyboard();
            ArrayList<List<KeyboardButton>> buttons = new ArrayList<>();
            buttons.add(Collections.singletonList(new KeyboardButton()
                    .setColor(KeyboardButtonColor.DEFAULT)
                    .setAction(new KeyboardButtonAction()
                            .setLabel("Убрать клавиатуру")
                            .setType(TemplateActionTypeNames.TEXT)
                            .setPayload("6"))));
            buttons.add(Collections.singletonList(new KeyboardButton()
                    .setColor(KeyboardButtonColor.PRIMARY)
                    .setAction(new KeyboardButtonAction()
                            .setLabel("Статус")
                            .setType(TemplateActionTypeNames.TEXT)
                            .setPayload("4"))));
            // In this row the second button's colour follows the double-auth flag: POSITIVE when
            // it is on, NEGATIVE when off.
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
                            .setPayload("8"))));
            ArrayList<KeyboardButton> btns = new ArrayList<>();
            // Colour and label both follow the notification flag: with notifications on, the
            // button is NEGATIVE and offers to turn them off; with them off, it is POSITIVE and
            // offers to turn them on.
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
            // The ban flag uses the same toggle scheme: a banned user sees a POSITIVE button
            // offering to unblock, anyone else a NEGATIVE one offering to block.
            btns.add(new KeyboardButton()
                    .setColor(user.isBan() ? KeyboardButtonColor.POSITIVE : KeyboardButtonColor.NEGATIVE)
                    .setAction(new KeyboardButtonAction()
                            .setLabel(user.isBan() ? "Разблокировать" : "Заблокировать")
                            .setType(TemplateActionTypeNames.TEXT)
                            .setPayload("7")));
            buttons.add(btns);
            buttons.add(Collections.singletonList(new KeyboardButton()
                    .setColor(KeyboardButtonColor.NEGATIVE)
                    .setAction(new KeyboardButtonAction()
                            .setLabel("Отвязать")
                            .setType(TemplateActionTypeNames.TEXT)
                            .setPayload("5"))));
            // Not one-time, so the keyboard stays shown after a button is pressed.
            keyboard.setOneTime(false);
            keyboard.setButtons(buttons);
            try {
                VK_SERVER.getClient().messages().send(VK_SERVER.getActor())
                        .peerId(vkID)
                        .randomId(RANDOM.nextInt())
                        .unsafeParam("keyboard", new Keyboard[]{keyboard})
                        .message(message)
                        .execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces the shown keyboard with one holding no buttons. Only API and client exceptions are
     * caught and printed; any other exception ends the task.
     */
    public static void hideKeyboard(Integer vkID, String message) {
        // Because each send is its own pool task, this clearing message may reach VK before or
        // after a keyboard send queued at about the same time.
        EXECUTOR.execute(() -> {
            try {
                VK_SERVER.getClient().messages().send(VK_SERVER.getActor())
                        .peerId(vkID)
                        .randomId(RANDOM.nextInt())
                        .unsafeParam("keyboard", new Keyboard[]{new Keyboard().setButtons(Collections.emptyList())})
                        .message(message)
                        .execute();
            } catch (ApiException | ClientException e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * Built once in the static block below and shared by every confirmation send, so any change to
     * it affects all later sends.
     */
    private static final Keyboard DOUBLE_AUTH_KEYBOARD;
    static {
        DOUBLE_AUTH_KEYBOARD = new Keyboard();
        ArrayList<KeyboardButton> buttons = new ArrayList<>();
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
        // List.of wraps the two buttons as the only row: POSITIVE to allow the login on the left,
        // NEGATIVE to deny it on the right.
        DOUBLE_AUTH_KEYBOARD.setButtons(List.of(buttons));
    }

    /**
     * Same queued, print-on-failure send as the text message, with the shared confirmation
     * keyboard attached.
     */
    public static void sendDoubleAuthKeyboard(Integer vkID, String message) {
        EXECUTOR.execute(() -> {
            try {
                VK_SERVER.getClient().messages().send(VK_SERVER.getActor())
                        .peerId(vkID)
                        .randomId(RANDOM.nextInt())
                        .unsafeParam("keyboard", new Keyboard[]{DOUBLE_AUTH_KEYBOARD})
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

    /**
     * Also used by the VK sendMessage to turn a key into the text that is sent.
     */
    public static String getMessage(String key, Object... replace) {
        return ru.calrovel.bungeeapi.base.locale.Localization.getMessage(key, replace);
    }

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private Localization() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
