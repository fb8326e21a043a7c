// Stand-in for the maker's bungeeapi library, which is not served: the proxy's shared locale, the
// file locale.yml in the proxy's folder. {0}, {1}... take the values in order, & colour codes are
// translated, and a missing key comes back as the key.
package ru.calrovel.bungeeapi.base.locale;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Reads locale.yml from the folder above the plugins folder once, on first use, and keeps it for
 * the process. Each lookup fills {0}, {1}... in order and translates & colour codes. A missing key
 * yields the key itself.
 */
public final class Localization {

    private static Configuration locale;

    private Localization() {
    }

    private static synchronized Configuration locale() {
        if (locale == null) {
            File file = new File(ProxyServer.getInstance().getPluginsFolder().getAbsoluteFile().getParentFile(), "locale.yml");
            try {
                locale = file.exists()
                        ? ConfigurationProvider.getProvider(YamlConfiguration.class).load(file)
                        : new Configuration();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return locale;
    }

    private static String resolve(String text, Object... values) {
        for (int i = 0; i < values.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(values[i]));
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String getMessage(String key, Object... values) {
        return resolve(locale().getString(key, key), values);
    }

    public static List<String> getListMessage(String key, Object... values) {
        List<String> lines = locale().contains(key) ? locale().getStringList(key) : List.of(key);
        List<String> resolved = new ArrayList<>();
        for (String line : lines) {
            resolved.add(resolve(line, values));
        }
        return resolved;
    }

    public static void sendMessage(CommandSender sender, String key, Object... values) {
        sender.sendMessage(TextComponent.fromLegacy(getMessage(key, values)));
    }
}
