/*
 * Runs the client half of the primitive actions and machine menus: a key and an inventory button
 * open a hub screen, and the hub sends start or stop requests through Net. Broadcast state arrives
 * through state(), which fills the four static fields; progress(), the HUD overlay and the hub all
 * read those fields. A mod-bus nested class registers the key and binds each menu type to its
 * screen class. The machine screens draw their panels with plain fills and read all live numbers
 * from their menus, which hold only what the server synced. Their buttons only send a button id to
 * the server, which applies the change.
 */
package dev.zalvadex.microverse;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Client side of the primitive actions: the key (default C), the tool hub
 * screen, the machine screens and the small progress bar above the hotbar.
 * The bar is computed from the broadcast start and end ticks.
 */
@EventBusSubscriber(modid = "pfmicroverse", value = Dist.CLIENT)
public final class ClientPrimitive {

    /**
     * Registered in ModEvents.keys and polled once per client tick in tick().
     * PrimitiveScreen.keyPressed also matches it, so the same key opens and closes the hub.
     */
    static final KeyMapping KEY = new KeyMapping("key.pfmicroverse.primitive",
            InputConstants.Type.KEYSYM, InputConstants.KEY_C, "key.categories.pfmicroverse");

    /** Last broadcast action - drives the HUD bar. */
    static int action = -1;
    /**
     * start and end are game ticks taken from the latest state packet; progress() measures the
     * level's current game time against them.
     */
    static long start;
    static long end;
    /**
     * Mirrors the server's loop flag so the hub's repeat checkbox opens already set to the running
     * state.
     */
    static boolean repeat;

    /**
     * Never instantiated; every member is static and runs as an event handler or a helper for the
     * screens.
     */
    private ClientPrimitive() {
    }

    /**
     * Registration events fire on the mod bus, so these handlers need their own subscriber class;
     * the outer class listens on the game bus for ticks, screens and HUD rendering.
     */
    @EventBusSubscriber(modid = "pfmicroverse", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {

        private ModEvents() {
        }

        @SubscribeEvent
        static void keys(RegisterKeyMappingsEvent e) {
            // Without this registration the key never appears in the controls and consumeClick()
            // in tick() never reports a press.
            e.register(KEY);
        }

        @SubscribeEvent
        static void screens(RegisterMenuScreensEvent e) {
            // Each constructor reference matches the (menu, inventory, title) shape, so when the
            // server opens one of these menus the client builds the matching screen.
            e.register(Content.SYNTH_MENU.get(), SynthScreen::new);
            e.register(Content.COMBINER_MENU.get(), CombinerScreen::new);
            e.register(Content.HEATER_MENU.get(), HeaterScreen::new);
            e.register(Content.CRUCIBLE_MENU.get(), CrucibleScreen::new);
            e.register(Content.STEAM_SYNTH_MENU.get(), SteamSynthScreen::new);
            e.register(Content.ELECTRIC_SYNTH_MENU.get(), ElectricSynthScreen::new);
            e.register(Content.FABRICATOR_MENU.get(), FabricatorScreen::new);
            e.register(Content.MACHINE_MENU.get(), MachineScreen::new);
        }
    }

    /**
     * Overwrites all four fields at once, so the HUD and the hub never mix values from two
     * packets. An action below zero makes every reader treat the state as idle.
     */
    static void state(Net.PrimitiveState p) {
        action = p.action();
        start = p.start();
        end = p.end();
        repeat = p.repeat();
    }

    /**
     * Returns a 0..1 fraction of elapsed ticks. For example, start 100, end 160 and game time 130
     * give 30 / 60 = 0.5. Before start the value clamps to 0, after end to 1. It returns 0 with no
     * action, no level, or end not after start; that last check also keeps the division away from
     * zero.
     */
    static float progress() {
        ClientLevel level = Minecraft.getInstance().level;
        if (action < 0 || level == null || end <= start) {
            return 0f;
        }
        // The cast to float comes before the division, so the long tick counts are not divided as
        // integers and truncated to 0 or 1.
        return Math.min(1f, Math.max(0f, (float) (level.getGameTime() - start) / (end - start)));
    }

    /**
     * i indexes Primitive.ACTIONS; the text comes from the action item's translation key, so it
     * follows the client language.
     */
    static Component itemName(int i) {
        return Component.translatable(Primitive.ACTIONS.get(i).item().get().getDescriptionId());
    }

    @SubscribeEvent
    static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // The while loop drains every press queued since the last tick. The first press opens the
        // hub; setScreen makes mc.screen non-null, so later presses in the same tick are consumed
        // and ignored. Pressing the key while another screen is open does nothing.
        while (KEY.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                mc.setScreen(new PrimitiveScreen());
            }
        }
    }

    /** A quick access button on the player inventory screen. */
    @SubscribeEvent
    static void inventoryButton(ScreenEvent.Init.Post e) {
        // The button goes only on the player inventory. It sits 20 pixels above the panel's top
        // edge at x offset 154, measured from the inventory's current guiLeft and guiTop, so it
        // follows the panel when the window is resized.
        if (e.getScreen() instanceof InventoryScreen inv) {
            e.addListener(Button.builder(Component.literal("\u2692"),
                            b -> Minecraft.getInstance().setScreen(new PrimitiveScreen()))
                    .bounds(inv.getGuiLeft() + 154, inv.getGuiTop() - 20, 20, 18)
                    .tooltip(Tooltip.create(Component.translatable("pfmicroverse.primitive.title")))
                    .build());
        }
    }

    // --- HUD progress bar ---

    @SubscribeEvent
    static void hud(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Skips drawing when nothing runs, when the GUI is hidden, or while the hub is open,
        // because the hub draws its own larger bar.
        if (action < 0 || mc.options.hideGui || mc.screen instanceof PrimitiveScreen) {
            return;
        }
        GuiGraphics g = e.getGuiGraphics();
        int w = 100;
        // Centers a 100-pixel bar horizontally; a 480-wide GUI gives x = 190. The bar sits 62
        // pixels above the bottom edge.
        int x = (g.guiWidth() - w) / 2;
        int y = g.guiHeight() - 62;
        // The dark backing extends one pixel past the bar on each side and below it. The fill
        // grows with progress(); 0.5 fills 50 of the 100 pixels.
        g.fill(x - 1, y - 1, x + w + 1, y + 4, 0xA0000000);
        g.fill(x, y, x + (int) (w * progress()), y + 3, 0xFF7FD8FF);
        // Draws the running action's item 19 pixels left of the bar, so an action index outside
        // ACTIONS would fail here.
        g.renderItem(new ItemStack(Primitive.ACTIONS.get(action).item().get()), x - 19, y - 7);
    }

    // --- the tool hub ---

    static final class PrimitiveScreen extends Screen {
        /**
         * Fixed panel size; left() and top() center it on the current screen size, and every
         * widget and row position is an offset from that corner.
         */
        private static final int W = 230;
        private static final int H = 156;
        /**
         * Created in init after the Go buttons, which is fine because their lambdas read
         * loop.selected() only when clicked.
         */
        private Checkbox loop;

        PrimitiveScreen() {
            super(Component.translatable("pfmicroverse.primitive.title"));
        }

        /**
         * Computed from the live width and height rather than cached, so the positions stay
         * correct when init runs again after a resize.
         */
        private int left() {
            return (width - W) / 2;
        }

        private int top() {
            return (height - H) / 2;
        }

        @Override
        protected void init() {
            // row counts only the actions with hand() set, so skipped entries leave no gaps. If
            // actions 0 and 2 are hand actions, their buttons land at top+24 and top+48. render
            // uses the same counting so text and buttons line up.
            int row = 0;
            for (int i = 0; i < Primitive.ACTIONS.size(); i++) {
                if (!Primitive.ACTIONS.get(i).hand()) {
                    continue;
                }
                // A copy of the loop counter, because a lambda can capture only an effectively
                // final local.
                int idx = i;
                // Sends the action's index in ACTIONS, not its row, together with the current
                // repeat checkbox state.
                addRenderableWidget(Button.builder(Component.translatable("pfmicroverse.primitive.go"),
                        b -> Net.primitiveStart(idx, loop.selected()))
                        .bounds(left() + W - 62, top() + 24 + row++ * 24, 54, 20).build());
            }
            // Set from the last broadcast repeat value so the checkbox shows what the server is
            // doing when the hub opens.
            loop = addRenderableWidget(Checkbox.builder(Component.translatable("pfmicroverse.primitive.repeat"), font)
                    .pos(left() + 8, top() + H - 26).selected(ClientPrimitive.repeat).build());
            // Index -1 with repeat off asks the server to stop; the server's next broadcast then
            // sets action below zero here.
            addRenderableWidget(Button.builder(Component.translatable("pfmicroverse.primitive.stop"),
                    b -> Net.primitiveStart(-1, false))
                    .bounds(left() + W - 62, top() + H - 26, 54, 20).build());
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            // super.render draws the background and widgets first, so the rows, text and bar drawn
            // afterward appear on top.
            super.render(g, mx, my, pt);
            int x = left();
            int y = top();
            g.drawCenteredString(font, title, x + W / 2, y + 8, 0xFFFFFF);

            // Must skip the same non-hand actions as init, or the rows would drift away from their
            // Go buttons.
            int row = 0;
            for (int i = 0; i < Primitive.ACTIONS.size(); i++) {
                Primitive.Action a = Primitive.ACTIONS.get(i);
                if (!a.hand()) {
                    continue;
                }
                int ry = y + 24 + row++ * 24;
                // action holds the broadcast index into ACTIONS, so comparing it with i marks the
                // row that is running.
                if (i == action) {
                    g.fill(x + 4, ry - 2, x + W - 4, ry + 22, 0x402080C0);
                }
                // renderItemDecorations overlays the stack count, showing how many items one run
                // yields.
                g.renderItem(new ItemStack(a.item().get(), a.count()), x + 8, ry + 2);
                g.renderItemDecorations(font, new ItemStack(a.item().get(), a.count()), x + 8, ry + 2);
                g.drawString(font, itemName(i), x + 30, ry + 2, 0xFFFFFF);
                // The seconds value fills the translation's placeholder, so the language file
                // controls the wording and units.
                g.drawString(font, Component.translatable("pfmicroverse.primitive.time", a.seconds()),
                        x + 30, ry + 12, 0xA0A0A0);
            }

            // progress bar for the running action
            int by = y + H - 40;
            // The dark track always shows; the fill appears only while an action runs. It sits 40
            // pixels above the panel bottom, above the checkbox and stop row at H - 26.
            g.fill(x + 8, by, x + W - 8, by + 6, 0xFF202020);
            if (action >= 0) {
                g.fill(x + 8, by, x + 8 + (int) ((W - 16) * progress()), by + 6, 0xFF7FD8FF);
            }
        }

        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
            // The standard background goes first, then the opaque panel and its outline over it,
            // so the panel is not dimmed.
            super.renderBackground(g, mx, my, pt);
            g.fill(left(), top(), left() + W, top() + H, 0xE0101820);
            g.renderOutline(left(), top(), W, H, 0xFF4FA8D8);
        }

        @Override
        public boolean keyPressed(int key, int scan, int mods) {
            // Closes the hub with the same key that opens it. Every other key falls through to
            // super, which keeps Escape and other default handling.
            if (KEY.matches(key, scan)) {
                onClose();
                return true;
            }
            return super.keyPressed(key, scan, mods);
        }

        @Override
        public boolean isPauseScreen() {
            // Returning false keeps the game running while the hub is open, so ticks and the
            // broadcast progress keep advancing behind it.
            return false;
        }
    }

    // --- the synthesis module ---

    static final class SynthScreen extends AbstractContainerScreen<Primitive.SynthMenu> {
        /**
         * 176 by 166 is the usual container panel size; the inventory label lands at y 72, just
         * above the player slots.
         */
        SynthScreen(Primitive.SynthMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        /**
         * Sends the button id to the server's menu, which decides whether to change mode; the
         * client never changes the mode itself. Nothing is sent while gameMode is absent.
         */
        private void click(int id) {
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
            }
        }

        @Override
        protected void init() {
            super.init();
            // One button per action, including non-hand ones, 26 pixels apart. Each button has an
            // empty label because render draws the item icon over it, and its tooltip shows the
            // name and the crank count.
            for (int i = 0; i < Primitive.ACTIONS.size(); i++) {
                int idx = i;
                addRenderableWidget(Button.builder(Component.empty(), b -> click(idx))
                        .bounds(leftPos + 8 + i * 26, topPos + 16, 24, 24)
                        .tooltip(Tooltip.create(Component.translatable("pfmicroverse.synth.choice",
                                itemName(idx), Primitive.ACTIONS.get(idx).cranks())))
                        .build());
            }
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            // The mode comes from synced menu data. Icons sit 4 pixels inside each button (8 +
            // i*26 + 4), and the 26-pixel outline starting 5 pixels up-left of the icon frames the
            // 24-pixel button with one pixel to spare on each side.
            int sel = menu.mode();
            for (int i = 0; i < Primitive.ACTIONS.size(); i++) {
                Primitive.Action a = Primitive.ACTIONS.get(i);
                ItemStack s = new ItemStack(a.item().get(), a.count());
                int x = leftPos + 12 + i * 26;
                int y = topPos + 20;
                g.renderItem(s, x, y);
                g.renderItemDecorations(font, s, x, y);
                if (i == sel) {
                    g.renderOutline(x - 5, y - 5, 26, 26, 0xFF7FD8FF);
                }
            }
            // Called last so the hovered slot's tooltip draws above the icons and outline.
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            // A solid fill and outline stand in for a texture; coordinates are absolute here,
            // unlike in renderLabels.
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF0101820);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFF4FA8D8);

            // Each slot gets an 18-pixel frame and a 16-pixel inner square at the slot's own
            // position, so moving slots in the menu moves their frames too.
            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF4FA8D8);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF1C2833);
            }

            // crank progress for the chosen action's target count
            Primitive.Action a = Primitive.ACTIONS.get(menu.mode());
            int bx = x + 8;
            int by = y + 45;
            int bw = 124;
            g.fill(bx, by, bx + bw, by + 5, 0xFF202020);
            // The width multiplies before dividing to keep integer precision. Progress 3 of 8
            // cranks gives 124*3/8 = 46 pixels. The min() keeps the fill inside the bar when
            // progress passes the target.
            g.fill(bx, by, bx + bw * Math.min(menu.progress(), a.cranks()) / a.cranks(), by + 5, 0xFF7FD8FF);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            // renderLabels draws relative to the panel corner, so these coordinates need no
            // leftPos or topPos.
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFF, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            Primitive.Action a = Primitive.ACTIONS.get(menu.mode());
            Component turns = Component.translatable("pfmicroverse.synth.turns", menu.progress(), a.cranks());
            // Centered on x 147; a 40-pixel-wide text starts at 127.
            g.drawString(font, turns, 147 - font.width(turns) / 2, 58, 0xA0A0A0, false);
            // Shows the speed when rpm is positive, otherwise the stopped text, with a matching
            // color.
            Component speed = menu.rpm() > 0
                    ? Component.translatable("pfmicroverse.synth.rpm", menu.rpm())
                    : Component.translatable("pfmicroverse.synth.stopped");
            g.drawString(font, speed, 8, 58, menu.rpm() > 0 ? 0x7FD8FF : 0xFF8080, false);
        }
    }

    static final class CombinerScreen extends AbstractContainerScreen<Combiner.CombinerMenu> {
        /**
         * Kept as a field so render can toggle its visibility every frame.
         */
        private Button choose;

        CombinerScreen(Combiner.CombinerMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        protected void init() {
            super.init();
            // switches between the possible recipes
            choose = addRenderableWidget(Button.builder(Component.literal("\u27F3"),
                            b -> {
                                // Button id 0 asks the server to step to the next possible recipe;
                                // the server picks it and syncs the new shown item back.
                                if (minecraft != null && minecraft.gameMode != null) {
                                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                                }
                            })
                    .bounds(leftPos + 124, topPos + 14, 16, 16)
                    .tooltip(Tooltip.create(Component.translatable("pfmicroverse.combiner.choose")))
                    .build());
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            // Set before super.render, so with zero or one choice the button is neither drawn nor
            // clickable in that frame.
            choose.visible = menu.choices() > 1;
            super.render(g, mx, my, pt);
            // The preview is not a slot, so it is drawn by hand, and its hover test covers exactly
            // the 16-pixel square at (90, 18).
            ItemStack shown = menu.shown();
            if (!shown.isEmpty()) {
                g.renderItem(shown, leftPos + 90, topPos + 18);
                if (mx >= leftPos + 90 && mx < leftPos + 106 && my >= topPos + 18 && my < topPos + 34) {
                    g.renderTooltip(font, shown, mx, my);
                }
            }
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF0101820);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFF4FA8D8);

            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF4FA8D8);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF1C2833);
            }

            // the "+" between the two inputs
            g.drawString(font, "+", x + 46, y + 39, 0xFF7FD8FF, false);

            // crank progress for the chosen recipe's target count
            int bx = x + 76;
            // The bar runs from x 76 to 120 between the inputs and the output.
            int by = y + 41;
            int bw = 44;
            g.fill(bx, by, bx + bw, by + 4, 0xFF202020);
            // The turn target can be 0, for example with no matching recipe. The guard skips the
            // fill then, since the integer division would throw.
            if (menu.turns() > 0) {
                g.fill(bx, by, bx + bw * Math.min(menu.progress(), menu.turns()) / menu.turns(), by + 4, 0xFF7FD8FF);
            }
            // the arrow into the output
            g.fill(bx + bw, by - 2, bx + bw + 2, by + 6, 0xFF4FA8D8);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFF, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            // The turn counter appears only when a recipe sets a target; it is centered on x 98,
            // below the bar.
            if (menu.turns() > 0) {
                Component turns = Component.translatable("pfmicroverse.synth.turns",
                        menu.progress(), menu.turns());
                g.drawString(font, turns, 98 - font.width(turns) / 2, 48, 0xA0A0A0, false);
            }
            Component speed = menu.rpm() > 0
                    ? Component.translatable("pfmicroverse.synth.rpm", menu.rpm())
                    : Component.translatable("pfmicroverse.synth.stopped");
            // The speed text shares its position and colors with the synthesis screen.
            g.drawString(font, speed, 8, 58, menu.rpm() > 0 ? 0x7FD8FF : 0xFF8080, false);
        }
    }

    static final class HeaterScreen extends AbstractContainerScreen<Heater.HeaterMenu> {
        /**
         * Tank rectangle relative to the panel, shared by the hover test in render and the drawing
         * in renderBg so both cover the same area.
         */
        private static final int TX = 100;
        private static final int TY = 17;
        private static final int TW = 16;
        private static final int TH = 52;

        HeaterScreen(Heater.HeaterMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            // The hover test uses absolute positions, since render is not translated like
            // renderLabels.
            if (mx >= leftPos + TX && mx < leftPos + TX + TW && my >= topPos + TY && my < topPos + TY + TH) {
                FluidStack f = menu.fluid();
                // An amount of zero or less shows the empty text; otherwise the tooltip shows the
                // fluid's name, the amount and the capacity Heater.TANK.
                g.renderTooltip(font, menu.fluidAmount() <= 0
                                ? Component.translatable("pfmicroverse.heater.empty")
                                : Component.translatable("pfmicroverse.heater.tank",
                                f.getHoverName(), menu.fluidAmount(), Heater.TANK),
                        mx, my);
            }
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF0101820);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFF4FA8D8);

            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF4FA8D8);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF1C2833);
            }

            // the fire, filled by the remaining burn time
            int fx = x + 57;
            int fy = y + 34;
            int fh = 14;
            g.fill(fx, fy, fx + 14, fy + fh, 0xFF202020);
            // The flame height rounds 14 times the burn ratio; 0.5 gives 7. It is drawn from the
            // bottom up, so the flame sinks as the fuel burns down, and a narrower, brighter core
            // sits in the middle.
            int lit = Math.round(fh * menu.burnRatio());
            if (lit > 0) {
                g.fill(fx, fy + fh - lit, fx + 14, fy + fh, 0xFFFF8A1E);
                g.fill(fx + 4, fy + fh - lit, fx + 10, fy + fh, 0xFFFFD34A);
            }

            // the fluid tank
            g.fill(x + TX - 1, y + TY - 1, x + TX + TW + 1, y + TY + TH + 1, 0xFF4FA8D8);
            g.fill(x + TX, y + TY, x + TX + TW, y + TY + TH, 0xFF1C2833);
            // The fill height is the share of capacity times 52, rounded; half full gives 26. The
            // float division avoids integer truncation, and min(1) keeps an overfull tank inside
            // its frame.
            int h = Math.round(TH * Math.min(1f, menu.fluidAmount() / (float) Heater.TANK));
            if (h > 0) {
                FluidStack f = menu.fluid();
                // Lava gets a fixed color. Other fluids use their client tint with the top (alpha)
                // byte forced on, so a tint without alpha still draws opaque.
                int c = f.getFluid().isSame(Fluids.LAVA)
                        ? 0xFFE85A10
                        : 0xFF000000 | IClientFluidTypeExtensions.of(f.getFluid()).getTintColor(f);
                g.fill(x + TX, y + TY + TH - h, x + TX + TW, y + TY + TH, c);
            }
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFF, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            // A heater counts as on whenever any burn time remains.
            boolean on = menu.burnRatio() > 0f;
            g.drawString(font, Component.translatable(on ? "pfmicroverse.heater.on" : "pfmicroverse.heater.off"),
                    8, 20, on ? 0xFFB050 : 0x808080, false);
        }
    }

    static final class CrucibleScreen extends AbstractContainerScreen<Crucible.CrucibleMenu> {
        /**
         * Same tank size as the heater's, moved to x 110 to leave room for the melt bar.
         */
        private static final int TX = 110;
        private static final int TY = 17;
        private static final int TW = 16;
        private static final int TH = 52;

        CrucibleScreen(Crucible.CrucibleMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            if (mx >= leftPos + TX && mx < leftPos + TX + TW && my >= topPos + TY && my < topPos + TY + TH) {
                FluidStack f = menu.fluid();
                // Reuses the heater's tank text key, with the crucible's own capacity as the last
                // argument.
                g.renderTooltip(font, menu.fluidAmount() <= 0
                                ? Component.translatable("pfmicroverse.crucible.empty")
                                : Component.translatable("pfmicroverse.heater.tank",
                                f.getHoverName(), menu.fluidAmount(), Crucible.TANK),
                        mx, my);
            }
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF0101820);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFF4FA8D8);

            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF4FA8D8);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF1C2833);
            }

            // melt progress between the inputs and the tank
            int bx = x + 66;
            int by = y + 41;
            int bw = 36;
            g.fill(bx, by, bx + bw, by + 4, 0xFF202020);
            // progress() here is a 0..1 fraction, so the width rounds directly; 0.25 of 36 gives 9
            // pixels.
            g.fill(bx, by, bx + Math.round(bw * menu.progress()), by + 4, 0xFF7FD8FF);

            // the fluid tank
            g.fill(x + TX - 1, y + TY - 1, x + TX + TW + 1, y + TY + TH + 1, 0xFF4FA8D8);
            g.fill(x + TX, y + TY, x + TX + TW, y + TY + TH, 0xFF1C2833);
            int h = Math.round(TH * Math.min(1f, menu.fluidAmount() / (float) Crucible.TANK));
            if (h > 0) {
                FluidStack f = menu.fluid();
                // Colors are checked in order: lava by Crucible.isLava, then water with a fixed
                // color, then the fluid's tint forced opaque.
                int c = Crucible.isLava(f)
                        ? 0xFFE85A10
                        : f.getFluid().isSame(Fluids.WATER)
                        ? 0xFF3F76E4
                        : 0xFF000000 | IClientFluidTypeExtensions.of(f.getFluid()).getTintColor(f);
                g.fill(x + TX, y + TY + TH - h, x + TX + TW, y + TY + TH, c);
            }
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFF, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            // Heat state 0 shows nothing, 1 shows the hot text, and any other positive value shows
            // the cold text in red.
            int hs = menu.heatState();
            if (hs > 0) {
                g.drawString(font, Component.translatable(hs == 1
                                ? "pfmicroverse.crucible.hot" : "pfmicroverse.crucible.cold"),
                        8, 60, hs == 1 ? 0xFFB050 : 0xFF8080, false);
            }
        }
    }

    static final class FabricatorScreen extends AbstractContainerScreen<NexusFabricator.FabricatorMenu> {
        FabricatorScreen(NexusFabricator.FabricatorMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            // These two screens use a darker panel and their own accent color instead of the
            // shared blue.
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF00A1018);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFF3FE0FF);

            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF24404E);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF0C161E);
            }

            // crafting progress
            int bx = x + 88;
            int by = y + 41;
            int bw = 30;
            g.fill(bx, by, bx + bw, by + 4, 0xFF202020);
            // Crafting progress is a 0..1 fraction; 0.5 of 30 fills 15 pixels.
            g.fill(bx, by, bx + Math.round(bw * menu.progress()), by + 4, 0xFF3FE0FF);

            // energy bar up the left edge, always shown for the Divine Forge
            if (menu.forgeEnergy() > 0f || title.getString()
                    .equals(Content.DIVINE_FORGE.get().getName().getString())) {
                g.fill(x + 8, y + 17, x + 14, y + 69, 0xFF202020);
                // The bar shows whenever energy is above zero, or when the screen title text
                // equals the Divine Forge block's name, so that machine shows an empty bar too.
                // The fill rounds 52 times the energy fraction and grows up from y 69; 0.75 gives
                // 39.
                int h = Math.round(52 * menu.forgeEnergy());
                g.fill(x + 8, y + 69 - h, x + 14, y + 69, 0xFFFFC040);
            }
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFF3FE0FF, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            int s = menu.status();
            // Status 0 and 1 show nothing. From 2 up, STATUS[s] picks the translation key suffix,
            // needMk fills its placeholder, and the text is right-aligned to 8 pixels from the
            // panel edge on the inventory label row.
            if (s >= 2) {
                Component c = Component.translatable("pfmicroverse.fabricator." + NexusFabricator.STATUS[s], menu.needMk());
                g.drawString(font, c, imageWidth - 8 - font.width(c), inventoryLabelY, 0xFFFF6A6A, false);
            }
        }
    }

    static final class MachineScreen extends AbstractContainerScreen<NexusEndgame.MachineMenu> {
        MachineScreen(NexusEndgame.MachineMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            super.render(g, mx, my, pt);
            // The hover box matches the energy bar drawn in renderBg, 6 by 52 pixels at (8, 17).
            // The text shows the fraction as a rounded percent, so 0.456 gives 46 %.
            if (mx >= leftPos + 8 && mx < leftPos + 14 && my >= topPos + 17 && my < topPos + 69) {
                g.renderTooltip(font, net.minecraft.network.chat.Component.literal(
                        Math.round(menu.energy() * 100) + " %"), mx, my);
            }
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF00A1018);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFFFFB040);

            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF4A3A20);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF0C161E);
            }

            // the energy bar, red for the reactor
            g.fill(x + 8, y + 17, x + 14, y + 69, 0xFF202020);
            // The fill rounds 52 times the energy fraction and grows upward from the bar's bottom
            // at y 69.
            int h = Math.round(52 * menu.energy());
            g.fill(x + 8, y + 69 - h, x + 14, y + 69,
                    menu.kind == NexusEndgame.REACTOR ? 0xFFFF5030 : 0xFFFFC040);

            // crafting progress
            int bx = x + 56;
            int by = y + 41;
            int bw = 30;
            g.fill(bx, by, bx + bw, by + 4, 0xFF202020);
            // The crafting bar shares the border color and uses the same 0..1 rounding as the
            // other machine screens.
            g.fill(bx, by, bx + Math.round(bw * menu.progress()), by + 4, 0xFFFFB040);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFB040, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            int s = menu.status();
            // A status of 2 or more shows the matching STATUS message. Otherwise the ore processor
            // shows its speed multiplier, x4 or x8 when overclocked, the reactor shows a fixed
            // 50,000 FE/t with locale digit grouping, and any other kind shows nothing.
            net.minecraft.network.chat.Component c = s >= 2
                    ? net.minecraft.network.chat.Component.translatable("pfmicroverse.machine." + NexusEndgame.STATUS[s])
                    : menu.kind == NexusEndgame.ORE
                    ? net.minecraft.network.chat.Component.literal("x" + (NexusEndgame.ORE_MULT
                            * (menu.overclocked() ? 2 : 1)))
                    : menu.kind == NexusEndgame.REACTOR
                    ? net.minecraft.network.chat.Component.literal(String.format("%,d FE/t", NexusEndgame.REACTOR_FE))
                    : net.minecraft.network.chat.Component.empty();
            // Right-aligned 8 pixels from the panel edge on the inventory label row, red for
            // status messages and the border color otherwise.
            g.drawString(font, c, imageWidth - 8 - font.width(c), inventoryLabelY,
                    s >= 2 ? 0xFFFF6A6A : 0xFFFFB040, false);
        }
    }

    static final class SteamSynthScreen extends AbstractContainerScreen<SteamSynth.SteamSynthMenu> {
        /**
         * Tank rectangle at the right edge of the panel, shared by the hover test and renderBg.
         */
        private static final int TX = 152;
        private static final int TY = 17;
        private static final int TW = 14;
        private static final int TH = 52;
        private Button choose;

        SteamSynthScreen(SteamSynth.SteamSynthMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        protected void init() {
            super.init();
            // Same recipe-switch request as the combiner: button id 0, with the server choosing
            // the next recipe.
            choose = addRenderableWidget(Button.builder(Component.literal("\u27F3"),
                            b -> {
                                if (minecraft != null && minecraft.gameMode != null) {
                                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                                }
                            })
                    .bounds(leftPos + 112, topPos + 14, 16, 16)
                    .tooltip(Tooltip.create(Component.translatable("pfmicroverse.combiner.choose")))
                    .build());
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            // Hidden unless more than one recipe fits, set before super.render so hidden means
            // unclickable too.
            choose.visible = menu.choices() > 1;
            super.render(g, mx, my, pt);
            ItemStack shown = menu.shown();
            if (!shown.isEmpty()) {
                // The preview sits at (82, 18) with a 16-pixel hover box, since it is not a slot.
                g.renderItem(shown, leftPos + 82, topPos + 18);
                if (mx >= leftPos + 82 && mx < leftPos + 98 && my >= topPos + 18 && my < topPos + 34) {
                    g.renderTooltip(font, shown, mx, my);
                }
            }
            // The steam tooltip always shows amount and capacity, even at zero, unlike the fluid
            // tanks, which have an empty text.
            if (mx >= leftPos + TX && mx < leftPos + TX + TW && my >= topPos + TY && my < topPos + TY + TH) {
                g.renderTooltip(font, Component.translatable("pfmicroverse.steam_synth.tank",
                        menu.steam(), SteamSynth.TANK), mx, my);
            }
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF0101820);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFFD89A4F);

            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFFD89A4F);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF1C2833);
            }

            // recipe progress
            int bx = x + 78;
            int by = y + 41;
            int bw = 30;
            g.fill(bx, by, bx + bw, by + 4, 0xFF202020);
            // Recipe progress is a 0..1 fraction; 0.5 of 30 fills 15 pixels.
            g.fill(bx, by, bx + Math.round(bw * menu.progress()), by + 4, 0xFFF0F0F0);

            // the steam tank
            g.fill(x + TX - 1, y + TY - 1, x + TX + TW + 1, y + TY + TH + 1, 0xFFD89A4F);
            g.fill(x + TX, y + TY, x + TX + TW, y + TY + TH, 0xFF1C2833);
            // Same height rule as the fluid tanks: capacity share times 52, rounded and capped at
            // full. Half of SteamSynth.TANK gives 26.
            int h = Math.round(TH * Math.min(1f, menu.steam() / (float) SteamSynth.TANK));
            if (h > 0) {
                g.fill(x + TX, y + TY + TH - h, x + TX + TW, y + TY + TH, 0xFFDDDDDD);
            }
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFF, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            // The warning appears whenever the tank is empty, whether or not a recipe is waiting.
            if (menu.steam() <= 0) {
                g.drawString(font, Component.translatable("pfmicroverse.steam_synth.nosteam"),
                        8, 60, 0xFF8080, false);
            }
        }
    }

    static final class ElectricSynthScreen extends AbstractContainerScreen<ElectricSynth.ElectricSynthMenu> {
        /**
         * Same tank geometry as the steam synth, used here for stored energy.
         */
        private static final int TX = 152;
        private static final int TY = 17;
        private static final int TW = 14;
        private static final int TH = 52;
        private Button choose;

        ElectricSynthScreen(ElectricSynth.ElectricSynthMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        protected void init() {
            super.init();
            choose = addRenderableWidget(Button.builder(Component.literal("\u27F3"),
                            b -> {
                                if (minecraft != null && minecraft.gameMode != null) {
                                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
                                }
                            })
                    .bounds(leftPos + 112, topPos + 14, 16, 16)
                    .tooltip(Tooltip.create(Component.translatable("pfmicroverse.combiner.choose")))
                    .build());
        }

        @Override
        public void render(GuiGraphics g, int mx, int my, float pt) {
            // Visibility follows the number of possible recipes each frame, as in the other two
            // choosing screens.
            choose.visible = menu.choices() > 1;
            super.render(g, mx, my, pt);
            ItemStack shown = menu.shown();
            if (!shown.isEmpty()) {
                // The preview sits at (92, 18) with a 16-pixel hover box, since it is not a slot.
                g.renderItem(shown, leftPos + 92, topPos + 18);
                if (mx >= leftPos + 92 && mx < leftPos + 108 && my >= topPos + 18 && my < topPos + 34) {
                    g.renderTooltip(font, shown, mx, my);
                }
            }
            // Shows stored energy against ElectricSynth.ENERGY, the capacity the fill height is
            // scaled to.
            if (mx >= leftPos + TX && mx < leftPos + TX + TW && my >= topPos + TY && my < topPos + TY + TH) {
                g.renderTooltip(font, Component.translatable("pfmicroverse.electric_synth.energy",
                        menu.energy(), ElectricSynth.ENERGY), mx, my);
            }
            renderTooltip(g, mx, my);
        }

        @Override
        protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xF0101820);
            g.renderOutline(x, y, imageWidth, imageHeight, 0xFFE8D040);

            for (Slot slot : menu.slots) {
                g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFFE8D040);
                g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF1C2833);
            }

            // recipe progress
            int bx = x + 86;
            int by = y + 41;
            int bw = 26;
            g.fill(bx, by, bx + bw, by + 4, 0xFF202020);
            // The bar is 26 pixels wide, so 0.5 progress fills 13.
            g.fill(bx, by, bx + Math.round(bw * menu.progress()), by + 4, 0xFFFFE060);

            // the energy tank
            g.fill(x + TX - 1, y + TY - 1, x + TX + TW + 1, y + TY + TH + 1, 0xFFE8D040);
            g.fill(x + TX, y + TY, x + TX + TW, y + TY + TH, 0xFF1C2833);
            // The fill height is the energy share of ElectricSynth.ENERGY times 52, rounded and
            // capped at full.
            int h = Math.round(TH * Math.min(1f, menu.energy() / (float) ElectricSynth.ENERGY));
            if (h > 0) {
                g.fill(x + TX, y + TY + TH - h, x + TX + TW, y + TY + TH, 0xFFD02020);
            }
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mx, int my) {
            g.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFF, false);
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xA0A0A0, false);
            // With no stored energy a red warning replaces the otherwise empty label row.
            if (menu.energy() <= 0) {
                g.drawString(font, Component.translatable("pfmicroverse.electric_synth.noenergy"),
                        8, 60, 0xFF8080, false);
            }
        }
    }
}
