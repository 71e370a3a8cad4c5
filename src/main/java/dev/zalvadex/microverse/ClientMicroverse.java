/*
 * Shows a client screen for choosing a size for the door at a block position, built from a JSON
 * object with a key, a themes array and a sizes array. open parses the JSON and hands it to
 * DoorScreen, which turns both arrays into Option records and keeps the chosen theme and size ids.
 * Clicks on size rows change the size, and the Open button passes the position and both ids to
 * Net.choose before closing. Drawing and hit testing share the same layout of one ROW-high line
 * per size, starting 34 pixels below the panel top.
 */
package dev.zalvadex.microverse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Client-only door picker. Reads the themes and sizes sent by the server as
 * JSON; the first available theme is preselected, and every size is listed
 * with its tier and dimensions. Sizes that fit this door can be picked, the
 * rest are greyed out and show a "no space" tooltip.
 */
final class ClientMicroverse {
    private ClientMicroverse() {}

    /**
     * Gson throws if the text is not valid JSON, and getAsJsonObject throws if the top level is
     * not an object, so the screen is never opened in either case.
     */
    static void open(BlockPos pos, String json) {
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new DoorScreen(pos, JsonParser.parseString(json).getAsJsonObject()));
    }

    /**
     * One record serves both lists: extra carries the dimensions text for sizes and is empty for
     * themes, and ok decides whether the entry can be picked.
     */
    record Option(String id, String name, int tier, String extra, boolean ok, ItemStack icon) {}

    static final class DoorScreen extends Screen {
        private static final int W = 200, H = 250, ROW = 18;
        private final BlockPos pos;
        private final int key;
        private final List<Option> themes = new ArrayList<>(), sizes = new ArrayList<>();
        /**
         * Selected ids stay null when nothing in a list is selectable, and a null in either one
         * keeps the Open button inactive.
         */
        private String theme, size;
        private Button open;

        DoorScreen(BlockPos pos, JsonObject o) {
            super(Component.translatable("pfmicroverse.screen.title"));
            this.pos = pos;
            this.key = o.get("key").getAsInt();
            String lang = net.minecraft.client.Minecraft.getInstance().getLanguageManager().getSelected();
            for (JsonElement e : o.getAsJsonArray("themes")) {
                JsonObject t = e.getAsJsonObject();
                // The icon is looked up by parsing the string as a resource location, and a
                // malformed id makes the parse throw.
                ItemStack icon = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.get("icon").getAsString())));
                themes.add(new Option(t.get("id").getAsString(), name(t, lang), t.get("tier").getAsInt(), "", t.get("ok").getAsBoolean(), icon));
            }
            // A size counts as selectable only when the server marks it both ok and fitting, so an
            // ok size with no room is still greyed out.
            for (JsonElement e : o.getAsJsonArray("sizes")) {
                JsonObject s = e.getAsJsonObject();
                // a null icon marks a size that does not fit this door
                sizes.add(new Option(s.get("id").getAsString(), name(s, lang), s.get("tier").getAsInt(),
                        s.get("dims").getAsString(), s.get("ok").getAsBoolean() && s.get("fits").getAsBoolean(),
                        s.get("fits").getAsBoolean() ? ItemStack.EMPTY : null));
            }
            themes.stream().filter(Option::ok).findFirst().ifPresent(t -> theme = t.id());
            sizes.stream().filter(Option::ok).findFirst().ifPresent(s -> size = s.id());
        }

        /**
         * The selected language is cut to its first two letters, so "de_de" looks up "de"; a
         * missing entry falls back to the first name in iteration order, and an empty name object
         * makes next() throw.
         */
        private static String name(JsonObject o, String lang) {
            JsonObject n = o.getAsJsonObject("name");
            String l = lang.substring(0, Math.min(2, lang.length()));
            return n.has(l) ? n.get(l).getAsString() : n.entrySet().iterator().next().getValue().getAsString();
        }

        /**
         * Centres the panel: a screen width of 480 gives (480 - 200) / 2 = 140.
         */
        private int left() { return (width - W) / 2; }
        private int top() { return (height - H) / 2; }
        private int rows() { return 10; }

        @Override
        protected void init() {
            open = addRenderableWidget(Button.builder(Component.translatable("pfmicroverse.screen.open"), btn -> {
                if (theme != null && size != null) {
                    Net.choose(pos, theme, size);
                    onClose();
                }
            }).bounds(left() + 8, top() + H - 26, 88, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), btn -> onClose())
                    .bounds(left() + W - 96, top() + H - 26, 88, 20).build());
            // init can run again, for example after a resize, and rebuilds the buttons, so the
            // active state is restored here from the current selection.
            open.active = theme != null && size != null;
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            int x = left(), y = top() + 34;
            // A click 40 pixels below the list start gives 40 / 18 = 2, the third size. The cast
            // truncates toward zero, so the check my >= y is needed to keep clicks just above the
            // list out of row 0.
            int row = (int) ((my - y) / ROW);
            if (my >= y && row >= 0 && my < top() + H - 30 && mx >= x + 8 && mx < x + W - 8 && row < sizes.size()) {
                Option s = sizes.get(row);
                // Clicking an unselectable row leaves the previous choice in place.
                if (s.ok()) size = s.id();
                open.active = theme != null && size != null;
            }
            // The click is always passed on so the buttons still receive it.
            return super.mouseClicked(mx, my, button);
        }

        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
            super.renderBackground(g, mx, my, partial);
            g.fill(left(), top(), left() + W, top() + H, 0xE0140A24);
            g.renderOutline(left(), top(), W, H, 0xFF9B6BFF);
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float partial) {
            super.render(g, mx, my, partial);
            int x = left(), y = top();
            g.drawCenteredString(font, title, x + W / 2, y + 6, 0xE0C8FF);
            g.drawString(font, Component.translatable("pfmicroverse.screen.key", key).withStyle(ChatFormatting.GRAY),
                    x + 8, y + 18, 0xFFFFFF);

            g.drawString(font, Component.translatable("pfmicroverse.screen.sizes"), x + 8, y + 26 - 2, 0xB0FFFFFF, false);

            int ly = y + 34;
            for (int i = 0; i < sizes.size(); i++) {
                Option s = sizes.get(i);
                int ry = ly + i * ROW;
                if (s.id().equals(size)) {
                    g.fill(x + 8, ry, x + W - 8, ry + ROW - 1, 0x806B3FD9);
                }
                int color = s.ok() ? 0xFFFFFF : 0x606060;
                g.drawString(font, s.name() + "  " + s.extra(), x + 12, ry + 5, color, false);
                // Sizes that do not fit show a red cross instead of their tier badge.
                g.drawString(font, s.icon() == null ? "\u2716" : "T" + s.tier(), x + W - 24, ry + 5,
                        s.icon() == null ? 0xFF5555 : 0xFFD27F, false);
            }
            // Uses the same row arithmetic as the click handler, so the tooltip matches the row
            // under the cursor.
            if (mx >= x + 8 && mx < x + W - 8 && my >= ly) {
                int row = (my - ly) / ROW;
                if (row < sizes.size() && sizes.get(row).icon() == null) {
                    g.renderTooltip(font, Component.translatable("pfmicroverse.screen.no_space"), mx, my);
                }
            }
        }

        @Override
        public boolean isPauseScreen() {
            // The game keeps running while the picker is open.
            return false;
        }
    }
}
