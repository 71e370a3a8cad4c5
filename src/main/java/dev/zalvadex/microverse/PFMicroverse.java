/*
 * Sets up the whole mod and connects the other classes to the game. The constructor runs a check
 * and then init, which registers content, networking, the Nexus and trees, and adds listeners on
 * the mod bus and the game bus. On the mod bus, Create stress values are queued during common
 * setup, and block entities get their item, fluid and energy capabilities. On the game bus, each
 * server tick drives Rooms and Primitive, and login, respawn and dimension-travel events use
 * Rooms.allowed to keep players in allowed dimensions. Finally, init builds the /microverse
 * command tree for players and operators, and root() gives the mod's folder in the game directory.
 */
package dev.zalvadex.microverse;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;
import com.simibubi.create.api.stress.BlockStressValues;

import java.nio.file.Path;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * The annotation value must match the mod id in the mod metadata so NeoForge can build this class
 * and pass in the mod event bus.
 */
@Mod(PFMicroverse.MOD_ID)
public final class PFMicroverse {
    /**
     * This id is the namespace for the mod; the translation keys below use the same
     * "pfmicroverse." prefix.
     */
    public static final String MOD_ID = "pfmicroverse";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * License.check is called first, so init and all of its registrations happen only after the
     * check returns normally.
     */
    public PFMicroverse(IEventBus modBus) {
        License.check("ZalvaDex Microverse");
        init(modBus);
    }

    /**
     * Every Content holder is read with get() only inside listeners, and those fire after
     * registries are filled, not when init itself runs.
     */
    static void init(IEventBus modBus) {
        Content.register(modBus);
        NexusDivine.register(modBus, NeoForge.EVENT_BUS);
        Net.register(modBus);
        Trees.register();

        // enqueueWork runs the Create registrations on the main thread after the parallel setup
        // phase, because the stress registries are shared maps.
        modBus.addListener(FMLCommonSetupEvent.class, e -> e.enqueueWork(() -> {
            BlockStressValues.IMPACTS.register(Content.SYNTH.get(), () -> 4.0);
            BlockStressValues.IMPACTS.register(Content.COMBINER.get(), () -> 4.0);
            // Le Motor fournit de la force Create : capacité et RPM déclarés ici
            BlockStressValues.CAPACITIES.register(Content.MOTOR.get(), () -> 4.0);
            // Create multiplies impact and capacity by speed. At the declared 16 RPM, one Motor
            // supplies 4.0 × 16 = 64 stress units, and a Synth or Combiner at 16 RPM uses 4.0 × 16
            // = 64, so one Motor drives exactly one of them.
            BlockStressValues.RPM.register(Content.MOTOR.get(), new BlockStressValues.GeneratedRpm(16, false));
        }));

        // The Synth ignores the side argument and exposes the same output handler on every face.
        modBus.addListener(RegisterCapabilitiesEvent.class, e ->
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.SYNTH_BE.get(),
                (be, side) -> Primitive.outputHandler(be)));
        // Combiner : items selon la face
        modBus.addListener(RegisterCapabilitiesEvent.class, e ->
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.COMBINER_BE.get(),
                (be, side) -> Combiner.handler(be, side)));
        // Capacités des autres machines (items, fluides, énergie)
        modBus.addListener(RegisterCapabilitiesEvent.class, e -> {
            // Heater and Crucible also ignore the side: the Heater offers its fuel slot and tank
            // on all faces, and the Crucible offers item input and its output tank.
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.HEATER_BE.get(),
                (be, side) -> Heater.fuelHandler(be));
            e.registerBlockEntity(Capabilities.FluidHandler.BLOCK, Content.HEATER_BE.get(),
                (be, side) -> be.tank);
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.CRUCIBLE_BE.get(),
                (be, side) -> Crucible.inputHandler(be));
            e.registerBlockEntity(Capabilities.FluidHandler.BLOCK, Content.CRUCIBLE_BE.get(),
                (be, side) -> be.output);
            // The Steam Synth passes the side to its item handler, but its fluid handler is the
            // same on every face.
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.STEAM_SYNTH_BE.get(),
                (be, side) -> SteamSynth.handler(be, side));
            e.registerBlockEntity(Capabilities.FluidHandler.BLOCK, Content.STEAM_SYNTH_BE.get(),
                (be, side) -> SteamSynth.fluidHandler(be));
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.ELECTRIC_SYNTH_BE.get(),
                (be, side) -> ElectricSynth.handler(be, side));
            // The Nexus Port exposes its own item, fluid and energy fields directly, with no
            // wrapper.
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.NEXUS_PORT_BE.get(),
                (be, side) -> be.handler);
            e.registerBlockEntity(Capabilities.FluidHandler.BLOCK, Content.NEXUS_PORT_BE.get(),
                (be, side) -> be.fluids);
            e.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, Content.NEXUS_PORT_BE.get(),
                (be, side) -> be.energy);
            e.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, Content.NEXUS_BE.get(),
                (be, side) -> be.energyHandler);
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.DIMENSIONAL_STORAGE_BE.get(),
                (be, side) -> be.handler);
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.FABRICATOR_BE.get(),
                (be, side) -> NexusFabricator.handler(be));
            // Returning null from a provider means the block has no capability there, so only a
            // Fabricator whose kind() is 1 accepts energy.
            e.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, Content.FABRICATOR_BE.get(),
                (be, side) -> be.kind() == 1 ? be.forgeEnergy : null);
            // A machine of kind CORE exposes no item handler, while every other kind uses
            // NexusEndgame.handler; energy is exposed for all kinds.
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.MACHINE_BE.get(),
                (be, side) -> be.kind == NexusEndgame.CORE ? null : NexusEndgame.handler(be));
            e.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, Content.MACHINE_BE.get(),
                (be, side) -> be.energyHandler);
            e.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, Content.ELECTRIC_SYNTH_BE.get(),
                (be, side) -> ElectricSynth.energyHandler(be));
        });

        // Tick serveur : salles et machines primitives
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> {
            // Runs once per server tick at the Post stage, with Rooms updated before Primitive
            // machines.
            Rooms.tick(e.getServer());
            Primitive.tick(e.getServer());
        });

        // Connexion dans une dimension non autorisée : retour au Microverse
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            // Only the dimension the player logs in to is checked; when it is not allowed, the
            // move back is handed to the server executor rather than called inline.
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p
                    && !Rooms.allowed(p, p.level().dimension()))
                p.server.execute(() -> Rooms.backToMicroverse(p));
        });

        // Réapparition dans une dimension non autorisée : retour chez soi
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerRespawnEvent.class, e -> {
            // On respawn, a player in a disallowed dimension is sent home directly, not back to
            // the Microverse as on login.
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p
                    && !Rooms.allowed(p, p.level().dimension()))
                Rooms.sendHome(p);
        });

        // Voyage vers une dimension non autorisée : annulé ; vers l'Overworld,
        // retour au Microverse, sinon message de verrouillage
        NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent.class, e -> {
            // Non-player entities are never checked and travel normally.
            if (!(e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
            // For an allowed destination the event is left untouched and vanilla travel continues.
            if (Rooms.allowed(p, e.getDimension())) return;
            // Cancelling first blocks every disallowed destination. After that, the Overworld
            // becomes a return to the Microverse, the Nether shows the nether key, and any other
            // destination shows the end key on the action bar.
            e.setCanceled(true);
            if (e.getDimension().equals(net.minecraft.world.level.Level.OVERWORLD))
                p.server.execute(() -> Rooms.backToMicroverse(p));
            else
                p.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    e.getDimension().equals(net.minecraft.world.level.Level.NETHER)
                        ? "pfmicroverse.nether.locked" : "pfmicroverse.end.locked")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
        });

        // /microverse home and /microverse info are open to everyone; unlock, test, nexus, grow
        // and node need permission level 2.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(Commands.literal("microverse")
            .then(Commands.literal("home").executes(c -> {
                // getPlayerOrException makes the command fail when it is run from the console,
                // since there is no player to move.
                Rooms.sendHome(c.getSource().getPlayerOrException());
                return 1;
            }))
            // OPÉRATEUR : déverrouille les mondes
            .then(Commands.literal("unlock").requires(s -> s.hasPermission(2))
                .executes(c -> {
                    // Unlocking applies to the player running the command, so an operator must run
                    // it in game.
                    Rooms.unlockWorlds(c.getSource().getPlayerOrException());
                    c.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                        .translatable("pfmicroverse.worlds.unlocked"), true);
                    return 1;
                }))
            // OPÉRATEUR : commandes de test
            .then(Commands.literal("test").requires(s -> s.hasPermission(2))
                .then(Commands.literal("nexuslink")
                    .then(Commands.argument("team", StringArgumentType.word())
                        .then(Commands.argument("nexus", BlockPosArgument.blockPos())
                            .then(Commands.argument("link", BlockPosArgument.blockPos())
                                .then(Commands.argument("face", StringArgumentType.word())
                                    .executes(c -> {
                                        // Fakes a built Nexus for a team: each links entry is a
                                        // pair holding the Link position packed as a long and a
                                        // face code.
                                        Rooms.Data d = Rooms.data(c.getSource().getServer());
                                        Rooms.TeamData td = d.team(StringArgumentType.getString(c, "team"));
                                        BlockPos link = BlockPosArgument.getBlockPos(c, "link");
                                        String face = StringArgumentType.getString(c, "face");
                                        // face : une direction, ou "storage" (6) / "machines" (7) ;
                                        // lu avant toute écriture, un mot inconnu ne change rien
                                        td.links.add(new long[]{link.asLong(),
                                            face.equals("storage") ? NexusRoom.STORAGE : face.equals("machines") ? NexusRoom.MACHINES : net.minecraft.core.Direction.byName(face).get3DDataValue()});
                                        // The Nexus position is stored packed, its dimension is
                                        // fixed to the Overworld, and its MK is set to 1
                                        // regardless of the blocks actually in the world.
                                        td.nexus = BlockPosArgument.getBlockPos(c, "nexus").asLong();
                                        td.nexusDim = "minecraft:overworld";
                                        td.nexusMk = 1;
                                        // setDirty marks the saved data so the changed team is
                                        // written to disk.
                                        d.setDirty();
                                        // Force le chargement du chunk du Link
                                        c.getSource().getServer().getLevel(Rooms.DIM).setChunkForced(
                                            link.getX() >> 4, link.getZ() >> 4, true);
                                        c.getSource().sendSuccess(() -> Component.literal(
                                            "nexus + link pour " + StringArgumentType.getString(c, "team")), false);
                                        return 1;
                                    }))))))
                // fixe le MK du Nexus d'une équipe
                .then(Commands.literal("nexusmk")
                    .then(Commands.argument("team", StringArgumentType.word())
                        .then(Commands.argument("mk", IntegerArgumentType.integer(0, 5))
                            .executes(c -> {
                                // Brigadier already limits mk to 0 through 5, so out-of-range
                                // values never reach the team data.
                                Rooms.Data d = Rooms.data(c.getSource().getServer());
                                d.team(StringArgumentType.getString(c, "team")).nexusMk =
                                    IntegerArgumentType.getInteger(c, "mk");
                                d.setDirty();
                                c.getSource().sendSuccess(() -> Component.literal(
                                    "nexus MK" + IntegerArgumentType.getInteger(c, "mk")), false);
                                return 1;
                            }))))
                // affiche la salle d'accueil d'une équipe
                .then(Commands.literal("home")
                    .then(Commands.argument("team", StringArgumentType.word()).executes(c -> {
                        // Prints the team's home room id with its two corner coordinates.
                        Rooms.Room r = Rooms.home(c.getSource().getServer(),
                            StringArgumentType.getString(c, "team"));
                        c.getSource().sendSuccess(() -> Component.literal(
                            "salle " + r.id + " " + r.x0 + "," + r.y0 + "," + r.z0
                                + " -> " + r.x1 + "," + r.y1 + "," + r.z1), false);
                        return 1;
                    })))
                // génère une salle enfant (id parent, face, thème, taille)
                .then(Commands.literal("open")
                    .then(Commands.argument("room", IntegerArgumentType.integer(0))
                        .then(Commands.argument("side", StringArgumentType.word())
                            .then(Commands.argument("theme", StringArgumentType.word())
                                .then(Commands.argument("size", StringArgumentType.word()).executes(c -> {
                            // Builds a child room off an existing one. If the room id is unknown
                            // or Direction.byName does not recognise the side name, r stays null
                            // and only the "impossible" message is sent.
                            Rooms.Data d = Rooms.data(c.getSource().getServer());
                            Rooms.Room from = d.room(IntegerArgumentType.getInteger(c, "room"));
                            net.minecraft.core.Direction dir = net.minecraft.core.Direction.byName(
                                StringArgumentType.getString(c, "side"));
                            Themes.Config cfg = Themes.get();
                            net.minecraft.server.level.ServerLevel level =
                                c.getSource().getServer().getLevel(Rooms.DIM);
                            // The theme and size words are looked up in the Themes config maps,
                            // and the new room belongs to the parent room's team.
                            Rooms.Room r = from == null || dir == null ? null : Rooms.create(level,
                                Rooms.doorOf(from, dir), dir,
                                cfg.themes().get(StringArgumentType.getString(c, "theme")),
                                cfg.sizes().get(StringArgumentType.getString(c, "size")), from.team);
                            c.getSource().sendSuccess(() -> Component.literal(
                                r == null ? "impossible (pas de place ?)"
                                    : "salle " + r.id + " " + r.x0 + "," + r.y0 + "," + r.z0
                                        + " -> " + r.x1 + "," + r.y1 + "," + r.z1
                                        + " noeuds " + r.nodePos.length), false);
                            return 1;
                        })))))))
            // OPÉRATEUR : le Nexus — construction et vérification
            .then(Commands.literal("nexus").requires(s -> s.hasPermission(2))
                // pose tous les blocs de structure du Nexus autour de pos
                .then(Commands.literal("build")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                        // The facing comes from the block already at pos, and defaults to NORTH
                        // when that block has no horizontal FACING property.
                        net.minecraft.server.level.ServerLevel level = c.getSource().getLevel();
                        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                        net.minecraft.world.level.block.state.BlockState st = level.getBlockState(pos);
                        net.minecraft.core.Direction facing = st.hasProperty(HorizontalDirectionalBlock.FACING)
                            ? st.getValue(HorizontalDirectionalBlock.FACING) : net.minecraft.core.Direction.NORTH;
                        // Each structure in Nexus.levels() is placed in turn, so the total counts
                        // blocks across all levels, not just the final level.
                        int n = 0;
                        // Blocks are placed for every level up to the maximum, and n counts the
                        // total. Block.UPDATE_CLIENTS sends the change to clients without
                        // triggering neighbour updates.
                        for (Nexus.Structure s : Nexus.levels())
                            for (int i = 0; i < s.pos().size(); i++, n++)
                                level.setBlock(Nexus.world(pos, facing, s.pos().get(i), s.controller()),
                                    s.blocks().get(i).defaultBlockState(), Block.UPDATE_CLIENTS);
                        // n changes inside the loop, so its final value is copied into an
                        // effectively final local that the message lambda can capture.
                        final int total = n;
                        c.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                            .literal("Nexus MK" + Nexus.maxLevel() + " : " + total + " blocs posés"), true);
                        return 1;
                    })))
                // vérifie la progression (et le MK affiché du contrôleur)
                .then(Commands.literal("check").then(Commands.argument("pos", BlockPosArgument.blockPos())
                    .executes(c -> {
                        // Reads the facing from the controller block and recomputes which MK is
                        // actually formed.
                        net.minecraft.server.level.ServerLevel level = c.getSource().getLevel();
                        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                        net.minecraft.world.level.block.state.BlockState st = level.getBlockState(pos);
                        net.minecraft.core.Direction facing = st.getValue(HorizontalDirectionalBlock.FACING);
                        // setFormed writes the measured MK back to the controller, so the check
                        // also refreshes what it displays.
                        int mk = Nexus.formedLevel(level, pos, facing);
                        Nexus.setFormed(level, pos, st, mk);
                        // Missing blocks are listed only for the next level. For example, with mk
                        // 2 and a maximum of 3, the message gives the count missing for MK3 and
                        // the first missing position; at the maximum, the list is empty.
                        java.util.List<BlockPos> miss = mk < Nexus.maxLevel()
                            ? Nexus.missing(level, pos, facing, mk + 1) : java.util.List.of();
                        c.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                            .literal("Nexus MK" + mk + (miss.isEmpty() ? ""
                                : ", MK" + (mk + 1) + " : manque " + miss.size()
                                    + " (premier : " + miss.get(0).toShortString() + ")")), false);
                        // Returning mk makes the command's result value equal to the formed level.
                        return mk;
                    }))))
            // OPÉRATEUR : fait pousser une pousse dans le monde du Microverse
            .then(Commands.literal("grow").requires(s -> s.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    // The position is always taken in the Microverse dimension, not in the level
                    // the command runs from.
                    net.minecraft.server.level.ServerLevel level =
                        c.getSource().getServer().getLevel(Rooms.DIM);
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    // plusieurs passes de poudre d'os
                    for (int i = 0; i < 4; i++) {
                        // The state is read again on each pass because bonemeal can advance the
                        // sapling's stage or replace it with a tree, and after that later passes
                        // do nothing.
                        var st = level.getBlockState(pos);
                        if (st.getBlock() instanceof net.minecraft.world.level.block.SaplingBlock sb)
                            sb.performBonemeal(level, level.getRandom(), pos, st);
                    }
                    c.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                        .literal("pousse : " + level.getBlockState(pos)), false);
                    return 1;
                })))
            // OPÉRATEUR : casse un nœud de ressource d'une salle
            .then(Commands.literal("node").requires(s -> s.hasPermission(2))
                .then(Commands.argument("room", IntegerArgumentType.integer(0))
                    .then(Commands.argument("index", IntegerArgumentType.integer(0))
                        .executes(c -> {
                            // Removes one resource node so its regrowth can be watched.
                            Rooms.Data d = Rooms.data(c.getSource().getServer());
                            Rooms.Room r = d.room(IntegerArgumentType.getInteger(c, "room"));
                            int i = IntegerArgumentType.getInteger(c, "index");
                            // A missing room or an index past the end returns 0 with no message;
                            // negative indexes are already rejected by the argument type.
                            if (r == null || i >= r.nodePos.length) return 0;
                            BlockPos pos = BlockPos.of(r.nodePos[i]);
                            // UPDATE_ALL notifies neighbours and clients, unlike the structure
                            // build, which only updates clients.
                            c.getSource().getServer().getLevel(Rooms.DIM).setBlock(pos,
                                Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                            // The message gives the node's block state, looked up in the shared
                            // palette by its stored index, and its regrowth time in seconds.
                            c.getSource().sendSuccess(() -> Component.literal("cassé " + pos.toShortString()
                                + " = " + d.palette.get(r.nodeState[i])
                                + " repousse " + r.nodeRegen[i] + " s"), false);
                            return 1;
                        }))))
            .then(Commands.literal("info").executes(c -> {
                // Reports the current numbers of teams and rooms and the number of room
                // generations still queued in Rooms.JOBS.
                Rooms.Data d = Rooms.data(c.getSource().getServer());
                c.getSource().sendSuccess(() -> Component.literal("Microverse : " + d.teams.size()
                    + " équipe(s), " + d.rooms.size() + " salle(s), "
                    + Rooms.JOBS.size() + " génération(s) en cours"), false);
                return 1;
            }))));
    }

    /**
     * Returns a path under the game directory that other code resolves its own files against; this
     * method does not create the folder.
     */
    public static Path root() {
        // All files for the mod are placed under a zalvadex folder in the game directory.
        return FMLPaths.GAMEDIR.get().resolve("zalvadex");
    }
}
