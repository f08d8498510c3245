// Stand-in for the game: a console Minecraft client. Started like the game with --gameDir DIR, it loads
// the entrypoints named in the mods' fabric.mod.json, calls them ("main" ones first), and then runs one
// command a line from standard input, with a client tick after each, until the input ends. See README.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;

public class Main {
    private static final List<ModMenuApi> MOD_MENUS = new ArrayList<>();
    private static double mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        // Only --gameDir is read; the game's other arguments are ignored.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        start(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                System.out.print(run(line));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        System.exit(0); // the game closes, and its sound with it
    }

    /** Starts the loader on the game folder and calls the mods' entrypoints. */
    public static void start(Path gameDir) throws Exception {
        FabricLoader.getInstance().start(gameDir);
        List<JsonObject> mods = new ArrayList<>();
        for (URL file : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        // Only each mod's en_us file is loaded, not the game's strings or a chosen language.
        for (JsonObject mod : mods) class_2561.loadLanguage(mod.get("id").getAsString());
        for (Object entrypoint : entrypoints(mods, "main")) ((ModInitializer) entrypoint).onInitialize();
        for (Object entrypoint : entrypoints(mods, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        for (Object entrypoint : entrypoints(mods, "modmenu")) MOD_MENUS.add((ModMenuApi) entrypoint);
    }

    private static List<Object> entrypoints(List<JsonObject> mods, String key) throws Exception {
        List<Object> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                // Only a plain class name with a no-argument constructor works here; the
                // Class::member and object entries that Fabric's loader accepts fail.
                result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }

    /** Runs one command, then a client tick, and gives back what the command printed. */
    public static String run(String line) throws Exception {
        class_310 client = class_310.method_1551();
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        String out = "";
        switch (words[0]) {
            case "key" -> key(client, Integer.parseInt(arg));
            case "click", "drag", "release" -> mouse(client.currentScreen, words[0], arg.split("\\s+"));
            case "type" -> {
                if (client.currentScreen != null) arg.chars().forEach(c -> client.currentScreen.charTyped((char) c));
            }
            case "frame" -> out = frame(client);
            case "mods" -> {
                // Mod Menu builds one mod's screen when its button is pressed, but this opens
                // every mod's screen in turn, leaving the last one open.
                for (ModMenuApi api : MOD_MENUS) client.method_1507(api.getModConfigScreenFactory().create(client.currentScreen));
            }
            // The game ticks twenty times a second, but this wait runs no ticks; only the one tick
            // after the command follows.
            case "wait" -> Thread.sleep((long) (Double.parseDouble(arg) * 1000));
            case "" -> {}
            default -> out = "unknown command: " + line + "\n";
        }
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(client);
        return out;
    }

    private static void key(class_310 client, int code) {
        if (code == 290) {
            client.field_1690.field_1842 = !client.field_1690.field_1842;
        } else if (client.currentScreen == null) {
            class_304.onKeyPressed(code);
        } else if (code == 256) {
            client.method_1507(null);
        }
    }

    private static void mouse(class_437 screen, String action, String[] xy) {
        double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
        class_11909 click = new class_11909(x, y, 0);
        if (screen != null) {
            switch (action) {
                case "click" -> screen.method_25402(click, false);
                case "drag" -> screen.method_25403(click, x - mouseX, y - mouseY);
                default -> screen.method_25406(click);
            }
        }
        mouseX = x;
        mouseY = y;
    }

    private static String frame(class_310 client) {
        class_332 context = new class_332();
        class_9779 tickCounter = new class_9779() {};
        for (HudRenderCallback hud : HudRenderCallback.EVENT.listeners()) hud.onHudRender(context, tickCounter);
        String out = context.toString();
        if (client.currentScreen != null) {
            context = new class_332();
            client.currentScreen.method_25394(context, (int) mouseX, (int) mouseY, 0f);
            out += "screen " + client.currentScreen.getClass().getSimpleName() + "\n" + context;
        }
        return out;
    }
}
