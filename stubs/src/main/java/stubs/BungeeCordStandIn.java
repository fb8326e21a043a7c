// Stand-in for the BungeeCord proxy, the plug-in's host program, which is not served (only its API
// is). It does the host's part and no more: it loads and enables the plug-in jars of its plugins
// folder with the API's own PluginManager. Its console prints what it is sent. Every member that
// nothing here calls throws UnsupportedOperationException.
package stubs;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Registers itself as the ProxyServer instance, then detects, loads and enables plug-ins from one
 * folder through the API's PluginManager. Only name, version, logger, plugin manager, console and
 * plugins folder answer; every other member throws.
 */
public class BungeeCordStandIn extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final File pluginsFolder;
    private final CommandSender console = new Console();
    private final PluginManager pluginManager;

    private BungeeCordStandIn(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        ProxyServer.setInstance(this);
        this.pluginManager = new PluginManager(this);
    }

    /** Loads and enables the plug-ins of the folder, as the proxy does when it starts. */
    public static BungeeCordStandIn start(File pluginsFolder) {
        pluginsFolder.mkdirs();
        BungeeCordStandIn proxy = new BungeeCordStandIn(pluginsFolder);
        proxy.pluginManager.detectPlugins(pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        return proxy;
    }

    /** Runs in the proxy's folder, with its plug-ins in plugins/, until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start(new File("plugins"));
        // Unlike BungeeCord, which reads console commands and can shut down, this only blocks the
        // main thread until the process is killed.
        Thread.currentThread().join();
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        // A fixed text, unlike BungeeCord, which reports its build version here.
        return "stand-in";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not part of the host stand-in");
    }

    @Override
    public String getTranslation(String name, Object... args) {
        throw unsupported();
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        throw unsupported();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        throw unsupported();
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        throw unsupported();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        throw unsupported();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        throw unsupported();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw unsupported();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw unsupported();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw unsupported();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw unsupported();
    }

    @Override
    public void stop() {
        throw unsupported();
    }

    @Override
    public void stop(String reason) {
        throw unsupported();
    }

    @Override
    public void registerChannel(String channel) {
        throw unsupported();
    }

    @Override
    public void unregisterChannel(String channel) {
        throw unsupported();
    }

    @Override
    public Collection<String> getChannels() {
        throw unsupported();
    }

    @Override
    public String getGameVersion() {
        throw unsupported();
    }

    @Override
    public int getProtocolVersion() {
        throw unsupported();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }

    @Override
    public TaskScheduler getScheduler() {
        throw unsupported();
    }

    @Override
    public int getOnlineCount() {
        throw unsupported();
    }

    @Override
    public void broadcast(String message) {
        throw unsupported();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw unsupported();
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw unsupported();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        throw unsupported();
    }

    @Override
    public ProxyConfig getConfig() {
        throw unsupported();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        throw unsupported();
    }

    @Override
    public Title createTitle() {
        throw unsupported();
    }

    @Override
    public Unsafe unsafe() {
        throw unsupported();
    }

    /** The proxy's console: it prints what it is sent. */
    private static class Console implements CommandSender {

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            // Writes straight to standard output, unlike BungeeCord's console, which passes
            // messages to the proxy's logger.
            System.out.println(message);
        }

        @Override
        public void sendMessages(String... messages) {
            for (String message : messages) {
                sendMessage(message);
            }
        }

        @Override
        public void sendMessage(BaseComponent... message) {
            sendMessage(BaseComponent.toLegacyText(message));
        }

        @Override
        public void sendMessage(BaseComponent message) {
            sendMessage(message.toLegacyText());
        }

        @Override
        public Collection<String> getGroups() {
            throw unsupported();
        }

        @Override
        public void addGroups(String... groups) {
            throw unsupported();
        }

        @Override
        public void removeGroups(String... groups) {
            throw unsupported();
        }

        /**
         * Throws here, whereas BungeeCord's console holds every permission and answers true.
         */
        @Override
        public boolean hasPermission(String permission) {
            throw unsupported();
        }

        @Override
        public void setPermission(String permission, boolean value) {
            throw unsupported();
        }

        @Override
        public Collection<String> getPermissions() {
            throw unsupported();
        }
    }
}
