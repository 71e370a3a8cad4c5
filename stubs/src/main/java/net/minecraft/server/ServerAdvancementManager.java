// Stand-in for Minecraft: the server's advancements, loaded from every data/<ns>/advancement/<path>.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonParser;
import host.ModResources;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private static final Pattern FILE = Pattern.compile("data/([^/]+)/advancement/(.+)\\.json");
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        ModResources.each("data", FILE, (m, in) -> {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2));
            var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the criterion names are kept; the game's holder carries the whole advancement,
            // with its parent, display, rewards and requirements.
            advancements.put(id, new AdvancementHolder(id, Set.copyOf(json.getAsJsonObject("criteria").keySet())));
        });
    }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
