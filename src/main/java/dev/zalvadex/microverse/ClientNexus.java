/*
 * Turns JSON payloads into four client screens: the Universe Nexus, the Resource Distributor,
 * Quantum Logistics and the Teleporter. The static entry points parse the string with Gson and
 * open a screen. A distributor or quantum screen already open for the same block is refreshed in
 * place through load. Every screen centres a fixed-width panel, draws its frame in
 * renderBackground and its text in render, and reads displayed values only from the payload.
 * Buttons pass keys and steps to Net methods and change nothing locally, so a click shows its
 * effect only when new data arrives.
 */
package dev.zalvadex.microverse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Client-side screens for the Nexus, the Resource Distributor, Quantum Logistics and the Teleporter. */
final class ClientNexus {

    /**
     * A static holder whose private constructor keeps it from being instantiated outside this
     * class.
     */
    private ClientNexus() {}

    /**
     * A malformed string or a root that is not an object makes Gson throw before the current
     * screen is replaced.
     */
    static void open(BlockPos pos, String json) {
        Minecraft.getInstance().setScreen(new NexusScreen(JsonParser.parseString(json).getAsJsonObject()));
    }

    /**
     * One row of the Nexus room list. The fields stored, kinds and traffic hold -1 when the
     * payload omitted them, and render checks stored >= 0 to decide whether to draw the monitor
     * text.
     */
    record RoomLine(int id, String size, String theme, boolean linked, int stored, int kinds, long traffic) {}

    /** Opens (or refreshes, if it is the same block still open) the screen matching the payload type. */
    static void openDistributor(BlockPos pos, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        // Only a type of exactly "quantum" selects Quantum Logistics. A missing type or any other
        // value falls through to the Resource Distributor.
        if (o.has("type") && o.get("type").getAsString().equals("quantum")) {
            // Calling load on the open screen keeps it in place and shows the new state. A screen
            // for another block, or of the other kind, is replaced by a new one.
            if (Minecraft.getInstance().screen instanceof QuantumScreen qs && qs.pos.equals(pos)) {
                qs.load(o);
            } else {
                Minecraft.getInstance().setScreen(new QuantumScreen(pos, o));
            }
        } else {
            if (Minecraft.getInstance().screen instanceof DistributorScreen ds && ds.pos.equals(pos)) {
                ds.load(o);
            } else {
                Minecraft.getInstance().setScreen(new DistributorScreen(pos, o));
            }
        }
    }

    /** A leading "@" marks a translation key; anything else is shown as is. */
    static String name(String s) {
        // For example, "@block.x" is shown as the translation of "block.x", while "Chest" is shown
        // unchanged.
        return s.startsWith("@") ? Component.translatable(s.substring(1)).getString() : s;
    }

    /** Compact FE formatting (k / M) for the small header readout. */
    static String fe(long v) {
        // Thresholds are tested from largest down: 1_500_000 gives "1.5M", 2_500 gives "2.5k" and
        // 999 stays "999".
        return v >= 1_000_000 ? String.format("%.1fM", v / 1e6)
                : v >= 1000 ? String.format("%.1fk", v / 1e3) : String.valueOf(v);
    }

    // ---- Universe Nexus -----------------------------------------------------------------------

    static final class NexusScreen extends Screen {
        /**
         * Fixed panel size in pixels. left() and top() centre it, and every draw call is offset
         * from that corner.
         */
        private static final int W = 300;
        private static final int H = 220;
        /**
         * Row pitch of the room list, whose seven visible rows start at y + 113.
         */
        private static final int ROW = 14;
        private static final int CYAN = 0xFF3FE0FF, DIM = 0xFF6A8090, OK = 0xFF52E08A, BAD = 0xFFFF6A6A;

        /**
         * Every value is copied out of the payload once, in the constructor. This screen has no
         * load method, so fresh data arrives as a new NexusScreen from open.
         */
        private final boolean formed;
        private final int mk, max, missing, total, links, rate, fluid, energy, oc, maxOc, upkeep, gens, stability;
        private final long fe, feMax;
        private final boolean heart;
        private final List<RoomLine> rooms = new ArrayList<>();
        private final List<ItemStack> needs = new ArrayList<>();
        private final BlockPos pos;
        /**
         * Index of the first room shown. mouseScrolled keeps it between 0 and rooms.size() - 7.
         */
        private int scroll;

        NexusScreen(JsonObject o) {
            super(Component.translatable("pfmicroverse.nexus.title"));
            // Keys read without a has check are required. A missing key makes get return null and
            // the getAs call throw, so the screen is never built.
            formed = o.get("formed").getAsBoolean();
            mk = o.get("mk").getAsInt();
            missing = o.get("missing").getAsInt();
            total = o.get("total").getAsInt();
            links = o.get("links").getAsInt();
            // Optional keys fall back to 0, so a payload without them still opens the screen.
            rate = o.has("rate") ? o.get("rate").getAsInt() : 0;
            max = o.get("max").getAsInt();
            fluid = o.get("fluid").getAsInt();
            energy = o.get("energy").getAsInt();
            // The position arrives as a packed long and is unpacked with BlockPos.of. The build
            // button sends it back through Net.nexusBuild.
            pos = BlockPos.of(o.get("pos").getAsLong());
            heart = o.has("heart") && o.get("heart").getAsBoolean();
            oc = o.has("oc") ? o.get("oc").getAsInt() : 0;
            // An absent maxOc counts as MAX_OC, not 0.
            maxOc = o.has("maxOc") ? o.get("maxOc").getAsInt() : Nexus.MAX_OC;
            fe = o.has("fe") ? o.get("fe").getAsLong() : 0;
            feMax = o.has("feMax") ? o.get("feMax").getAsLong() : 0;
            upkeep = o.has("upkeep") ? o.get("upkeep").getAsInt() : 0;
            gens = o.has("gens") ? o.get("gens").getAsInt() : 0;
            stability = o.has("stability") ? o.get("stability").getAsInt() : 0;
            // Each needs entry maps a registry id to a count; for example, an entry with value 8
            // becomes a stack of 8 of that item. These stacks are drawn as the construction cost
            // icons, in the JsonObject's entry order.
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("needs").entrySet()) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.getKey()));
                needs.add(new ItemStack(item, e.getValue().getAsInt()));
            }
            for (JsonElement e : o.getAsJsonArray("rooms")) {
                JsonObject r = e.getAsJsonObject();
                rooms.add(new RoomLine(r.get("id").getAsInt(), r.get("size").getAsString(),
                        r.get("theme").getAsString(), r.get("linked").getAsBoolean(),
                        r.has("stored") ? r.get("stored").getAsInt() : -1,
                        r.has("kinds") ? r.get("kinds").getAsInt() : -1,
                        r.has("traffic") ? r.get("traffic").getAsLong() : -1));
            }
        }

        /**
         * Integer centring: with width 427 and W 300, the panel starts at x = 63.
         */
        private int left() { return (width - W) / 2; }
        private int top() { return (height - H) / 2; }

        @Override
        protected void init() {
            // The build button exists only while a higher tier remains. Once mk == max, init adds
            // no widgets at all.
            if (mk < max) {
                addRenderableWidget(Button.builder(Component.translatable("pfmicroverse.nexus.build"),
                        b -> Net.nexusBuild(pos))
                        .bounds(left() + W - 96, top() + 64, 86, 20)
                        .tooltip(Tooltip.create(Component.translatable("pfmicroverse.nexus.build_tip")))
                        .build());
            }
        }

        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
            super.renderBackground(g, mx, my, pt);
            int x = left(), y = top();
            // The panel body, border, header band and the divider above the network section are
            // drawn here, so the widgets and the text from render land on top.
            g.fill(x, y, x + W, y + H, 0xF00A1018);
            g.renderOutline(x, y, W, H, CYAN);
            g.fill(x + 1, y + 1, x + W - 1, y + 30, 0xFF0F1C28);
            g.fill(x + 8, y + 92, x + W - 8, y + 93, 0xFF1E3442);
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            int x = left(), y = top();
            g.drawString(font, "N-TECH MICROVERSE", x + 10, y + 6, DIM, false);
            g.drawString(font, Component.translatable("pfmicroverse.nexus.title"), x + 10, y + 17, CYAN, false);
            Component state = Component.translatable(formed ? "pfmicroverse.nexus.online" : "pfmicroverse.nexus.offline");
            g.drawString(font, state, x + W - 10 - font.width(state), y + 12, formed ? OK : BAD, false);

            // network stats
            int linked = (int) rooms.stream().filter(RoomLine::linked).count();
            // The level reads MK plus the tier only when formed; an unformed Nexus shows a dash.
            stat(g, x + 10, y + 38, "pfmicroverse.nexus.level", formed ? "MK" + mk : "—");
            // The linked count is taken from the room list, not from the payload. A link limit of
            // 999 or more is displayed as ∞.
            stat(g, x + 70, y + 38, "pfmicroverse.nexus.links", linked + " / " + (links >= 999 ? "∞" : links));
            stat(g, x + 140, y + 38, "pfmicroverse.nexus.energy", fe(fe) + " / " + fe(feMax));
            // Stability percentage; hovering shows upkeep and generator figures.
            g.drawString(font, Component.translatable("pfmicroverse.nexus.stability"),
                    x + 232, y + 38, DIM, false);
            // Colour steps: 100 or more is green, 1 to 99 is yellow, and 0 or below is red.
            g.drawString(font, stability + " %", x + 232, y + 49,
                    stability >= 100 ? OK : stability > 0 ? 0xFFFFD050 : BAD, false);
            // The hover box spans the energy and stability columns. The tooltip's third figure is
            // gens times NexusStorage.ROOMS_PER_GENERATOR, so 3 generators show three times that
            // constant.
            if (mx >= x + 140 && mx < x + W - 4 && my >= y + 36 && my < y + 60) {
                g.renderTooltip(font, Component.translatable("pfmicroverse.nexus.stability_tip",
                        upkeep, gens, gens * NexusStorage.ROOMS_PER_GENERATOR), mx, my);
            }

            // tier / construction
            stat(g, x + 10, y + 64, mk < max ? "pfmicroverse.nexus.next" : "pfmicroverse.nexus.structure",
                    mk < max ? ("MK" + (mk + 1) + " : " + (total - missing) + " / " + total) : ("MK" + max + " ✔"));
            // At full tier, the overclock shows oc / maxOc and a power-of-two factor, with oc
            // capped at maxOc. So oc 3 of 4 shows ×8, and oc 6 of 4 shows ×16.
            if (mk >= max) {
                stat(g, x + 155, y + 64, "pfmicroverse.nexus.overclock", oc + " / " + maxOc + "  (×" + (1 << Math.min(oc, maxOc)) + ")");
            } else if (mk + 1 == 5 && missing == 0 && !heart) {
                // The step to MK5 still needs the Nexus Heart once the structure is complete.
                g.renderItem(new ItemStack(Content.NEXUS_HEART.get()), x + 100, y + 66);
                g.drawString(font, Component.translatable("pfmicroverse.nexus.heart_needed"),
                        x + 120, y + 70, 0xFFFFD050, false);
            } else {
                // Cost icons start at x + 100 and step 22 px, leaving 6 px between the 16 px
                // items. Each icon carries its count and shows a tooltip while hovered.
                int ix = x + 100;
                for (ItemStack st : needs) {
                    g.renderItem(st, ix, y + 66);
                    g.renderItemDecorations(font, st, ix, y + 66, String.valueOf(st.getCount()));
                    if (mx >= ix && mx < ix + 16 && my >= y + 66 && my < y + 82) g.renderTooltip(font, st, mx, my);
                    ix += 22;
                }
            }

            // network flow
            g.drawString(font, Component.translatable("pfmicroverse.nexus.network"), x + 10, y + 99, CYAN, false);
            // The flow text appears only while formed. Fluid and energy rates join it only when
            // fluid is above 0, and the upkeep is appended as a negative FE/t.
            if (formed) {
                String flow = rate + " obj/s" + (fluid > 0 ? "  ·  " + fluid + " mB/s  ·  " + energy + " FE/t" : "")
                        + "  ·  -" + upkeep + " FE/t";
                // Right-aligned to end 10 px before the panel edge, on the same baseline as the
                // network label.
                g.drawString(font, flow, x + W - 10 - font.width(flow), y + 99, DIM, false);
            }

            // room list (scrollable)
            int rows = 7;
            // Draws up to 7 rooms starting at scroll; the second bound stops early when fewer
            // remain. For example, 4 rooms at scroll 0 fill only 4 rows.
            for (int i = 0; i < rows && scroll + i < rooms.size(); i++) {
                RoomLine r = rooms.get(scroll + i);
                int ry = y + 113 + i * ROW;
                g.drawString(font, "#" + r.id() + "  " + r.size() + "  " + r.theme(), x + 14, ry, 0xFFD8E4EC, false);
                Component c = Component.translatable(r.linked() ? "pfmicroverse.nexus.connected" : "pfmicroverse.nexus.notlinked");
                g.drawString(font, c, x + W - 14 - font.width(c), ry, r.linked() ? OK : DIM, false);
                // Monitor line, only when the server sent monitor data for this room.
                if (r.stored() >= 0) {
                    String m = Component.translatable("pfmicroverse.nexus.monitor",
                            r.stored(), r.kinds(), r.traffic()).getString();
                    // Right-aligned so the monitor text ends 6 px before the connection label.
                    int monitorX = x + W - 20 - font.width(c) - font.width(m);
                    g.drawString(font, m, monitorX, ry, 0xFF9FB8C8, false);
                }
            }
            // An empty list shows a placeholder where the first row would be.
            if (rooms.isEmpty()) {
                g.drawString(font, Component.translatable("pfmicroverse.nexus.norooms"), x + 14, y + 113, DIM, false);
            }
        }

        /**
         * The label is drawn dim, with its value one text line (11 px) below in white.
         */
        private void stat(GuiGraphics g, int x, int y, String label, String value) {
            g.drawString(font, Component.translatable(label), x, y, DIM, false);
            g.drawString(font, value, x, y + 11, 0xFFFFFFFF, false);
        }

        @Override
        public boolean mouseScrolled(double mx, double my, double dx, double dy) {
            int rows = 7;
            // signum turns any wheel delta into one row, and a positive dy (wheel up) lowers
            // scroll. The result is clamped to [0, size - 7]: 10 rooms allow 0 to 3, and 5 rooms
            // keep scroll at 0.
            scroll = Math.max(0, Math.min(Math.max(0, rooms.size() - rows), scroll - (int) Math.signum(dy)));
            return true;
        }

        @Override
        public boolean isPauseScreen() { return false; }
    }

    // ---- Resource Distributor -----------------------------------------------------------------

    static final class DistributorScreen extends Screen {
        private static final int W = 240;
        private static final int H = 156;
        private static final int CYAN = 0xFF3FE0FF, DIM = 0xFF6A8090, OK = 0xFF52E08A, BAD = 0xFFFF6A6A;

        /**
         * Package-visible so that openDistributor can compare it with the block of an incoming
         * payload.
         */
        final BlockPos pos;
        /**
         * Latest payload. init and render read it on every call, so replacing it in load changes
         * everything shown.
         */
        private JsonObject o;

        DistributorScreen(BlockPos pos, JsonObject o) {
            super(Component.translatable("block.pfmicroverse.resource_distributor"));
            this.pos = pos;
            this.o = o;
        }

        /** Fresh server state; widgets are rebuilt so their labels match it. */
        void load(JsonObject o) {
            this.o = o;
            // rebuildWidgets reruns init, which reads enabled again for the on/off label.
            rebuildWidgets();
        }

        private int left() { return (width - W) / 2; }
        private int top() { return (height - H) / 2; }

        /**
         * Each stepper passes its key and signed step to Net.distributorSet. The shown value
         * changes only when load brings a new payload.
         */
        private void button(String label, int x, int y, int w, String key, int step) {
            addRenderableWidget(Button.builder(Component.literal(label),
                    b -> Net.distributorSet(pos, key, step)).bounds(x, y, w, 16).build());
        }

        @Override
        protected void init() {
            int x = left(), y = top();
            // Route: the arrows step the source and target.
            button("<", x + 70, y + 54, 16, "from", -1);
            // The arrows sit at the ends of the From and To rows, which render draws at y + 58 and
            // y + 78, around the value centred at x + 150.
            button(">", x + W - 26, y + 54, 16, "from", 1);
            button("<", x + 70, y + 74, 16, "to", -1);
            button(">", x + W - 26, y + 74, 16, "to", 1);
            // Reserve: −64 −1 <value> +1 +64
            button("-64", x + 70, y + 94, 26, "keep", -64);
            // The reserve steppers flank the value centred at x + 150 on the y + 98 row.
            button("-1", x + 98, y + 94, 20, "keep", -1);
            button("+1", x + W - 70, y + 94, 20, "keep", 1);
            button("+64", x + W - 48, y + 94, 26, "keep", 64);
            // On / Off + Clear
            boolean on = o.get("enabled").getAsBoolean();
            // The label follows the current enabled flag. A click sends step 0 on the enabled key
            // and flips nothing locally.
            addRenderableWidget(Button.builder(Component.translatable(on
                            ? "pfmicroverse.distributor.on_btn" : "pfmicroverse.distributor.off_btn"),
                    b -> Net.distributorSet(pos, "enabled", 0))
                    .bounds(x + 10, y + H - 26, 90, 18).build());
            addRenderableWidget(Button.builder(Component.translatable("pfmicroverse.distributor.clear"),
                    b -> Net.distributorSet(pos, "clear", 0))
                    .bounds(x + W - 100, y + H - 26, 90, 18).build());
        }

        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
            super.renderBackground(g, mx, my, pt);
            int x = left(), y = top();
            g.fill(x, y, x + W, y + H, 0xF00A1018);
            g.renderOutline(x, y, W, H, CYAN);
            g.fill(x + 1, y + 1, x + W - 1, y + 22, 0xFF0F1C28);
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            int x = left(), y = top();
            g.drawString(font, title, x + 10, y + 7, CYAN, false);

            // Filter item, its name to the right.
            g.drawString(font, Component.translatable("pfmicroverse.distributor.item"), x + 10, y + 32, DIM, false);
            // An empty filter id is shown as red text instead of an icon. Any other id is resolved
            // through the item registry and drawn with its hover name.
            String id = o.get("filter").getAsString();
            if (id.isEmpty()) {
                g.drawString(font, Component.translatable("pfmicroverse.distributor.nofilter"), x + 70, y + 32, BAD, false);
            } else {
                var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
                ItemStack st = new ItemStack(item);
                g.renderItem(st, x + 70, y + 28);
                g.drawString(font, st.getHoverName(), x + 90, y + 32, 0xFFFFFFFF, false);
            }

            // Rows: From / To / Reserve.
            row(g, x, y + 58, "pfmicroverse.distributor.from", name(o.get("fromName").getAsString()));
            // Route names pass through name(), so entries starting with @ are translated.
            row(g, x, y + 78, "pfmicroverse.distributor.to", name(o.get("toName").getAsString()));
            row(g, x, y + 98, "pfmicroverse.distributor.keep", String.valueOf(o.get("keep").getAsInt()));

            // Status line — colored by health, moved counter on the right.
            String status = o.get("status").getAsString();
            // Status strings are translation keys, and the suffix picks the colour: .working and
            // .full are green, .idle is dim, and any other is red.
            boolean good = status.endsWith(".working") || status.endsWith(".full");
            Component sc = Component.translatable(status);
            g.drawString(font, sc, x + 10, y + 116,
                    good ? OK : status.endsWith(".idle") ? DIM : BAD, false);
            // The moved counter is right-aligned on the status line.
            String moved = Component.translatable("pfmicroverse.distributor.moved",
                    o.get("moved").getAsInt()).getString();
            g.drawString(font, moved, x + W - 10 - font.width(moved), y + 116, DIM, false);
        }

        private void row(GuiGraphics g, int x, int y, String label, String value) {
            g.drawString(font, Component.translatable(label), x + 10, y, DIM, false);
            // Values are centred on x + 150, between the arrow and stepper buttons placed by init.
            g.drawCenteredString(font, value, x + 70 + 80, y, 0xFFFFFFFF);
        }

        @Override
        public boolean isPauseScreen() { return false; }
    }

    // ---- Quantum Logistics --------------------------------------------------------------------
    static final class QuantumScreen extends Screen {
        private static final int W = 300;
        private static final int H = 236;
        private static final int ROW = 15;
        private static final int CYAN = 0xFF3FE0FF, DIM = 0xFF6A8090, OK = 0xFF52E08A, BAD = 0xFFFF6A6A;

        final BlockPos pos;
        /**
         * Holds the rules array and the selected index. rule(i) and sel() read it on every call,
         * so a replacement made by load takes effect at once.
         */
        private JsonObject o;

        QuantumScreen(BlockPos pos, JsonObject o) {
            super(Component.translatable("block.pfmicroverse.quantum_logistics"));
            this.pos = pos;
            this.o = o;
        }

        void load(JsonObject o) {
            this.o = o;
            rebuildWidgets();
        }

        private int left() { return (width - W) / 2; }
        private int top() { return (height - H) / 2; }
        /**
         * Requires i to lie inside the rules array. render walks 0 to NexusLogistics.RULES - 1 and
         * init uses sel(), so the payload has to supply that many rules and a selected index
         * within them.
         */
        private JsonObject rule(int i) { return o.getAsJsonArray("rules").get(i).getAsJsonObject(); }
        private int sel() { return o.get("selected").getAsInt(); }

        private void button(Component label, int x, int y, int w, String key, int step) {
            addRenderableWidget(Button.builder(label, b -> Net.distributorSet(pos, key, step))
                    .bounds(x, y, w, 16).build());
        }

        @Override
        protected void init() {
            // Controls sit below the divider, starting at top + 158, in three rows 20 px apart.
            int x = left(), y = top() + 158;
            // Widgets describe only the selected rule. After a row click they change only when
            // load runs with a payload whose selected index differs.
            var r = rule(sel());
            // routing for the selected rule: < from >  < to >
            button(Component.literal("<"), x + 50, y, 14, "from", -1);
            button(Component.literal(">"), x + 138, y, 14, "from", 1);
            button(Component.literal("<"), x + 180, y, 14, "to", -1);
            button(Component.literal(">"), x + W - 22, y, 14, "to", 1);
            // item mode: All <-> Keep N, plus the reserve steppers in Keep mode
            button(Component.translatable(r.get("all").getAsBoolean()
                    ? "pfmicroverse.quantum.mode_all" : "pfmicroverse.quantum.mode_keep"),
                    x + 8, y + 20, 70, "mode", 0);
            // The reserve steppers are added only in Keep mode. In All mode, render also skips the
            // reserve value between them.
            if (!r.get("all").getAsBoolean()) {
                button(Component.literal("-64"), x + 82, y + 20, 26, "keep", -64);
                button(Component.literal("-1"), x + 110, y + 20, 20, "keep", -1);
                button(Component.literal("+1"), x + 178, y + 20, 20, "keep", 1);
                button(Component.literal("+64"), x + 200, y + 20, 26, "keep", 64);
            }
            // on/off + clear
            button(Component.translatable(r.get("enabled").getAsBoolean()
                            ? "pfmicroverse.distributor.on_btn" : "pfmicroverse.distributor.off_btn"),
                    x + 8, y + 40, 90, "enabled", 0);
            button(Component.translatable("pfmicroverse.distributor.clear"),
                    x + W - 98, y + 40, 90, "clear", 0);
        }

        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
            super.renderBackground(g, mx, my, pt);
            int x = left(), y = top();
            g.fill(x, y, x + W, y + H, 0xF00A1018);
            g.renderOutline(x, y, W, H, CYAN);
            g.fill(x + 1, y + 1, x + W - 1, y + 20, 0xFF0F1C28);
            // Highlight band for the selected rule. Rows start at y + 24 with a 15 px pitch, so
            // rule index 2 is shaded from y + 52 to y + 67, the same band mouseClicked maps to
            // index 2.
            int sy = y + 24 + sel() * ROW;
            g.fill(x + 4, sy - 2, x + W - 4, sy + ROW - 2, 0xFF16303E);
            // Divider at y + 146 separates the rule list from the detail area.
            g.fill(x + 8, y + 146, x + W - 8, y + 147, 0xFF1E3442);
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            int x = left(), y = top();
            g.drawString(font, title, x + 10, y + 6, CYAN, false);
            // The hint is right-aligned in the header, opposite the title.
            g.drawString(font, Component.translatable("pfmicroverse.quantum.hint"),
                    x + W - 10 - font.width(Component.translatable("pfmicroverse.quantum.hint")),
                    y + 6, DIM, false);
            // Rule list.
            for (int i = 0; i < NexusLogistics.RULES; i++) {
                // Each row shows the 1-based number, the filter icon, the route, the mode and the
                // moved count. Text is dimmed when the rule is disabled.
                var r = rule(i);
                int ry = y + 24 + i * ROW;
                boolean on = r.get("enabled").getAsBoolean();
                g.drawString(font, (i + 1) + "", x + 9, ry + 2, on ? OK : DIM, false);
                String id = r.get("filter").getAsString();
                // An empty filter is drawn as * in place of an icon.
                if (!id.isEmpty()) {
                    g.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))),
                            x + 20, ry - 2);
                } else {
                    g.drawString(font, "*", x + 25, ry + 2, DIM, false);
                }
                String path = name(r.get("fromName").getAsString()) + " → " + name(r.get("toName").getAsString());
                // The route is cut to 150 px, so from x + 42 it ends at x + 192, before the mode
                // column at x + 198.
                g.drawString(font, font.plainSubstrByWidth(path, 150), x + 42, ry + 2, on ? 0xFFD8E4EC : DIM, false);
                // All mode shows the translated word, while Keep mode shows ≥ and the reserve, for
                // example "≥ 64".
                String mode = r.get("all").getAsBoolean()
                        ? Component.translatable("pfmicroverse.quantum.all").getString()
                        : "≥ " + r.get("keep").getAsInt();
                g.drawString(font, mode, x + 198, ry + 2, on ? 0xFF9FB8C8 : DIM, false);
                String moved = String.valueOf(r.get("moved").getAsInt());
                g.drawString(font, moved, x + W - 10 - font.width(moved), ry + 2, DIM, false);
            }
            // Selected-rule detail line.
            var r = rule(sel());
            int ey = y + 150;
            // Rule numbers are shown 1-based, so selected index 0 reads as rule 1.
            g.drawString(font, Component.translatable("pfmicroverse.quantum.rule", sel() + 1),
                    x + 10, ey - 0, CYAN, false);
            Component st = Component.translatable(r.get("status").getAsString());
            String status = r.get("status").getAsString();
            // Same suffix colouring as the distributor, except that .off is also dimmed.
            boolean good = status.endsWith(".working") || status.endsWith(".full");
            g.drawString(font, st, x + W - 10 - font.width(st), ey,
                    good ? OK : status.endsWith(".off") || status.endsWith(".idle") ? DIM : BAD, false);
            // Route row + mode row.
            int by = y + 158;
            g.drawString(font, Component.translatable("pfmicroverse.distributor.from"), x + 10, by + 4, DIM, false);
            // Names are truncated to 70 px and centred between their arrows. From sits at x + 101,
            // midway between x + 64 and x + 138, and To at x + 236, midway between x + 194 and x +
            // 278.
            g.drawCenteredString(font, font.plainSubstrByWidth(name(r.get("fromName").getAsString()), 70),
                    x + 101, by + 4, 0xFFFFFFFF);
            g.drawCenteredString(font, "→", x + 166, by + 4, DIM);
            g.drawCenteredString(font, font.plainSubstrByWidth(name(r.get("toName").getAsString()), 70),
                    x + 236, by + 4, 0xFFFFFFFF);
            if (!r.get("all").getAsBoolean()) {
                // The reserve is centred at x + 154, midway between the -1 button ending at x +
                // 130 and the +1 button at x + 178.
                g.drawCenteredString(font, String.valueOf(r.get("keep").getAsInt()), x + 154, by + 24, 0xFFFFFFFF);
            }
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Click a rule row to select it.
            int x = left(), y = top();
            // The click band covers all rule rows from y + 22, and integer division by ROW gives
            // the index. For example, a click 31 px below y + 22 picks index 2, which is sent as
            // the step of the sel key. Clicks outside the band go to the widgets.
            if (mx >= x + 4 && mx < x + W - 4 && my >= y + 22 && my < y + 22 + NexusLogistics.RULES * ROW) {
                int i = (int) ((my - y - 22) / ROW);
                Net.distributorSet(pos, "sel", i);
                return true;
            }
            return super.mouseClicked(mx, my, button);
        }

        @Override
        public boolean isPauseScreen() { return false; }
    }

    // ---- Linked Teleporter ---------------------------------------------------------------------
    static void openTeleporter(BlockPos pos, String json) {
        // Builds a new screen on every call; there is no in-place refresh here.
        Minecraft.getInstance().setScreen(new TeleporterScreen(pos, JsonParser.parseString(json).getAsJsonObject()));
    }

    /** List of destinations, each a button; rooms can be renamed via the EditBox. */
    static final class TeleporterScreen extends Screen {
        private static final int W = 220;
        private static final int ROW = 22;

        private final BlockPos pos;
        /**
         * The payload is fixed for the screen's lifetime; only scroll and the rename state change
         * locally.
         */
        private final JsonObject o;
        private EditBox name;
        /**
         * A value of -1 means no rename target, so the rename button sends nothing until an edit
         * button sets one.
         */
        private int selected = -1; // room id being renamed
        private int scroll;

        TeleporterScreen(BlockPos pos, JsonObject o) {
            super(Component.translatable("block.pfmicroverse.quantum_teleporter"));
            this.pos = pos;
            this.o = o;
        }

        /**
         * Height 240 gives (240 - 100) / 22 = 6 rows. Small windows still get 3 rows, and large
         * ones get at most 8.
         */
        private int rows() {
            // visible destination rows, fits the screen
            return Math.max(3, Math.min(8, (height - 100) / ROW));
        }
        /**
         * Panel height is 40 for the title and margins, plus the rows, plus 30 for the rename
         * line; 6 rows give 202.
         */
        private int h() { return 40 + rows() * ROW + 30; }

        @Override
        protected void init() {
            int x = (width - W) / 2, y = (height - h()) / 2;
            JsonArray dest = o.getAsJsonArray("dest");
            // Buttons are made only for the visible slice starting at scroll, so showing other
            // destinations requires rebuilding the widgets.
            for (int i = 0; i < rows() && scroll + i < dest.size(); i++) {
                var d = dest.get(scroll + i).getAsJsonObject();
                int ry = y + 24 + i * ROW;
                String key = d.get("key").getAsString();
                // Sends the go action with the destination key, then closes the screen.
                addRenderableWidget(Button.builder(Component.literal(name(d.get("label").getAsString())), b -> {
                    Net.teleporterAction(pos, "go", key);
                    onClose();
                }).bounds(x + 10, ry, d.has("room") ? W - 44 : W - 20, 20).build());
                // Entries with a room id get a narrower go button plus an edit button. The edit
                // button stores the id, copies the current name into the box and focuses it.
                if (d.has("room")) {
                    int id = d.get("room").getAsInt();
                    String cur = d.get("name").getAsString();
                    addRenderableWidget(Button.builder(Component.literal("✎"), b -> {
                        selected = id;
                        // The name box is created further down in init. The lambda reads the field
                        // when clicked, by which time it holds the current box.
                        name.setValue(cur);
                        setFocused(name);
                    }).bounds(x + W - 30, ry, 20, 20).build());
                }
            }
            // The rename line sits below the last row slot, whether or not every slot is filled.
            int by = y + 28 + rows() * ROW;
            name = new EditBox(font, x + 10, by, 130, 18, Component.literal(""));
            // Caps a new name at 24 characters.
            name.setMaxLength(24);
            name.setHint(Component.translatable("pfmicroverse.teleporter.name_hint"));
            addRenderableWidget(name);
            addRenderableWidget(Button.builder(Component.translatable("pfmicroverse.teleporter.rename"), b -> {
                // Sends the room id and the new text joined by |, for example 7|Farm.
                if (selected >= 0) Net.teleporterAction(pos, "rename", selected + "|" + name.getValue());
            }).bounds(x + W - 76, by - 1, 66, 20).build());
        }

        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
            super.renderBackground(g, mx, my, pt);
            // Recomputed from the current height on every frame, so the frame follows a resized
            // window.
            int x = (width - W) / 2, y = (height - h()) / 2;
            g.fill(x, y, x + W, y + h(), 0xF00A1018);
            g.renderOutline(x, y, W, h(), 0xFFB070FF);
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            int x = (width - W) / 2, y = (height - h()) / 2;
            g.drawString(font, title, x + 10, y + 8, 0xFFB070FF, false);
            // Once a room is picked, the rename note appears just above the text box.
            if (selected >= 0) {
                g.drawString(font, Component.translatable("pfmicroverse.teleporter.renaming", "#" + selected),
                        x + 10, y + 16 + rows() * ROW + 2, 0xFF6A8090, false);
            }
        }

        @Override
        public boolean mouseScrolled(double mx, double my, double dx, double dy) {
            int n = o.getAsJsonArray("dest").size();
            // Same clamp as the Nexus list, but using the dynamic rows(): 10 destinations and 6
            // rows allow scroll 0 to 4. Nothing is rebuilt when the clamped value equals the old
            // one.
            int s = Math.max(0, Math.min(Math.max(0, n - rows()), scroll - (int) Math.signum(dy)));
            if (s != scroll) {
                scroll = s;
                // keep in-progress rename text across the list re-layout
                String keep = name.getValue();
                // rebuildWidgets reruns init, which creates a fresh EditBox and would lose the
                // typed text. selected is a field, so it survives without help.
                rebuildWidgets();
                name.setValue(keep);
            }
            return true;
        }

        @Override
        public boolean isPauseScreen() { return false; }
    }
}
