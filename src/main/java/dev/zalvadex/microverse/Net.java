/*
 * Defines the custom payloads that carry screen state and player choices between server and
 * client, and registers a codec and handler for each. Each record pairs a namespaced TYPE with a
 * StreamCodec that reads and writes its fields in the listed order. Server code uses the
 * package-private send helpers to push JSON or timing state to one player. Client code uses the
 * public helpers to send a choice back. Incoming packets reach the main thread through
 * enqueueWork, which hands them to game logic with the sending ServerPlayer, or to client screen
 * classes.
 */
package dev.zalvadex.microverse;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Networking for the door, nexus, distributor, teleporter and primitive screens, e.g.:
 *   server → client  OpenPayload    : "open the theme/size selector for this door"
 *   client → server  ChoosePayload  : chosen theme + size
 * Registered on both sides of the same mod.
 */
public final class Net {
    /**
     * Holds only static members, so no instance is ever made.
     */
    private Net() {}

    /** server → client: the door's current state as JSON. */
    public record OpenPayload(BlockPos pos, String json) implements CustomPacketPayload {
        /**
         * The id must match on both sides, since the receiver looks up the codec by this id.
         */
        public static final CustomPacketPayload.Type<OpenPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "door_open"));
        /**
         * The JSON is capped at 1 << 20 = 1,048,576 characters. A longer string fails to encode on
         * send, and a longer one on the wire fails to decode.
         */
        public static final StreamCodec<ByteBuf, OpenPayload> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenPayload::pos,
                ByteBufCodecs.stringUtf8(1 << 20), OpenPayload::json,
                OpenPayload::new);

        /**
         * Returning TYPE is how the networking layer links an outgoing instance to the codec
         * registered under that id.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** client → server: chosen theme + size. */
    public record ChoosePayload(BlockPos pos, String theme, String size) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ChoosePayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "door_choose"));
        /**
         * STRING_UTF8 uses the library's default cap of 32767 characters for both theme and size.
         * The bytes carry no field names, so both sides must agree on this order.
         */
        public static final StreamCodec<ByteBuf, ChoosePayload> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, ChoosePayload::pos,
                ByteBufCodecs.STRING_UTF8, ChoosePayload::theme,
                ByteBufCodecs.STRING_UTF8, ChoosePayload::size,
                ChoosePayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** server → client: current primitive state for the client. */
    public record PrimitiveState(int action, long start, long end, boolean repeat) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PrimitiveState> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "primitive_state"));
        /**
         * VAR_INT and VAR_LONG grow with magnitude: an action of 5 takes one byte, 300 takes two.
         * A negative value takes the full five or ten bytes.
         */
        public static final StreamCodec<ByteBuf, PrimitiveState> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PrimitiveState::action,
                ByteBufCodecs.VAR_LONG, PrimitiveState::start,
                ByteBufCodecs.VAR_LONG, PrimitiveState::end,
                ByteBufCodecs.BOOL, PrimitiveState::repeat,
                PrimitiveState::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** client → server: start a primitive for the sending player. */
    public record PrimitiveStart(int action, boolean repeat) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PrimitiveStart> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "primitive_start"));
        /**
         * The server adds the player from the connection context, so the packet holds no player
         * id.
         */
        public static final StreamCodec<ByteBuf, PrimitiveStart> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PrimitiveStart::action,
                ByteBufCodecs.BOOL, PrimitiveStart::repeat,
                PrimitiveStart::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** server → client: open the Nexus screen with the given JSON. */
    public record NexusPayload(BlockPos pos, String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<NexusPayload> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "nexus_open"));
        /**
         * Same 1,048,576-character JSON cap as the door payload.
         */
        public static final StreamCodec<ByteBuf, NexusPayload> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, NexusPayload::pos,
                ByteBufCodecs.stringUtf8(1 << 20), NexusPayload::json,
                NexusPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** client → server: ask the nexus to build. */
    public record NexusBuild(BlockPos pos) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<NexusBuild> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "nexus_build"));
        /**
         * The block position is the only field.
         */
        public static final StreamCodec<ByteBuf, NexusBuild> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, NexusBuild::pos,
                NexusBuild::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record DistributorPayload(BlockPos pos, String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DistributorPayload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pfmicroverse", "distributor_open"));
        /**
         * This JSON cap is smaller: 1 << 16 = 65,536 characters. Anything the server builds for
         * this screen must stay under it, or the send fails.
         */
        public static final StreamCodec<ByteBuf, DistributorPayload> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, DistributorPayload::pos,
                ByteBufCodecs.stringUtf8(1 << 16), DistributorPayload::json,
                DistributorPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record DistributorSet(BlockPos pos, String key, int value) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DistributorSet> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pfmicroverse", "distributor_set"));
        /**
         * The key is capped at 32 characters, and a longer one fails to encode on the client.
         */
        public static final StreamCodec<ByteBuf, DistributorSet> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, DistributorSet::pos,
                ByteBufCodecs.stringUtf8(32), DistributorSet::key,
                ByteBufCodecs.VAR_INT, DistributorSet::value,
                DistributorSet::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // --- teleporter menu ---
    public record TeleporterList(BlockPos pos, String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TeleporterList> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pfmicroverse", "teleporter_list"));
        /**
         * The list JSON is capped at 1 << 18 = 262,144 characters.
         */
        public static final StreamCodec<ByteBuf, TeleporterList> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, TeleporterList::pos,
                ByteBufCodecs.stringUtf8(1 << 18), TeleporterList::json,
                TeleporterList::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record TeleporterAction(BlockPos pos, String action, String arg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TeleporterAction> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("pfmicroverse", "teleporter_action"));
        /**
         * The action string is capped at 16 characters and arg at 64, so longer text fails to
         * encode on send.
         */
        public static final StreamCodec<ByteBuf, TeleporterAction> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, TeleporterAction::pos,
                ByteBufCodecs.stringUtf8(16), TeleporterAction::action,
                ByteBufCodecs.stringUtf8(64), TeleporterAction::arg,
                TeleporterAction::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Must be called with the mod's event bus before payload registration fires, or none of these
     * ids are known and sends fail.
     */
    static void register(IEventBus bus) {
        // The registrar version "1" is checked against the peer, so changing any codec's field
        // order or caps should come with a new version string.
        bus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1")
                .playToClient(OpenPayload.TYPE, OpenPayload.CODEC, Net::onOpen)
                .playToServer(NexusBuild.TYPE, NexusBuild.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                    // Server-bound handlers do all their work inside enqueueWork, so game state is
                    // only touched on the main thread. The instanceof check skips any context
                    // without a ServerPlayer.
                    if (ctx.player() instanceof ServerPlayer sp) Nexus.build(sp, p.pos());
                }))
                .playToClient(NexusPayload.TYPE, NexusPayload.CODEC, (p, ctx) -> {
                    // Client-bound handlers test the distribution first, so the client-only screen
                    // classes are only loaded when running on a client. The position and JSON are
                    // passed through unchanged.
                    if (FMLEnvironment.dist.isClient()) ctx.enqueueWork(() -> ClientNexus.open(p.pos(), p.json()));
                })
                .playToClient(DistributorPayload.TYPE, DistributorPayload.CODEC, (p, ctx) -> {
                    if (FMLEnvironment.dist.isClient()) ctx.enqueueWork(() -> ClientNexus.openDistributor(p.pos(), p.json()));
                })
                .playToServer(DistributorSet.TYPE, DistributorSet.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                    // Key and value arrive exactly as the client sent them. Any range checking
                    // happens in handleSet.
                    if (ctx.player() instanceof ServerPlayer sp) NexusLogistics.handleSet(sp, p.pos(), p.key(), p.value());
                }))
                .playToClient(TeleporterList.TYPE, TeleporterList.CODEC, (p, ctx) -> {
                    if (FMLEnvironment.dist.isClient()) ctx.enqueueWork(() -> ClientNexus.openTeleporter(p.pos(), p.json()));
                })
                .playToServer(TeleporterAction.TYPE, TeleporterAction.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                    // The action and arg strings arrive as sent. Which actions are accepted is
                    // decided in the teleporter handler.
                    if (ctx.player() instanceof ServerPlayer sp) NexusTeleporter.handle(sp, p.pos(), p.action(), p.arg());
                }))
                .playToClient(PrimitiveState.TYPE, PrimitiveState.CODEC, (p, ctx) -> {
                    // The whole record is passed on, not its separate fields.
                    if (FMLEnvironment.dist.isClient()) ctx.enqueueWork(() -> ClientPrimitive.state(p));
                })
                .playToServer(PrimitiveStart.TYPE, PrimitiveStart.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                    // The action number and repeat flag arrive as sent. Only the sending player's
                    // own primitive is started.
                    if (ctx.player() instanceof ServerPlayer sp) Primitive.start(sp, p.action(), p.repeat());
                }))
                .playToServer(ChoosePayload.TYPE, ChoosePayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                    // Theme and size arrive as raw strings. Matching them to real options is left
                    // to Rooms.choose.
                    if (ctx.player() instanceof ServerPlayer sp) Rooms.choose(sp, p.pos(), p.theme(), p.size());
                })));
    }

    /**
     * Server side only: sends to the one given player. A JSON string over the 1,048,576-character
     * cap fails to encode.
     */
    static void sendNexus(ServerPlayer p, BlockPos pos, String json) {
        PacketDistributor.sendToPlayer(p, new NexusPayload(pos, json));
    }

    /**
     * The JSON here must fit the 65,536-character distributor cap.
     */
    static void sendDistributor(ServerPlayer p, BlockPos pos, String json) {
        PacketDistributor.sendToPlayer(p, new DistributorPayload(pos, json));
    }

    /**
     * The JSON here must fit the 262,144-character teleporter cap.
     */
    static void sendTeleporter(ServerPlayer p, BlockPos pos, String json) {
        PacketDistributor.sendToPlayer(p, new TeleporterList(pos, json));
    }

    /**
     * Client side: the server pairs this with the sending player and the given block position.
     */
    public static void teleporterAction(BlockPos pos, String action, String arg) {
        PacketDistributor.sendToServer(new TeleporterAction(pos, action, arg));
    }

    /**
     * Called from the client. The value goes out as a VAR_INT, so small non-negative numbers are
     * the cheapest to send.
     */
    public static void distributorSet(BlockPos pos, String key, int value) {
        PacketDistributor.sendToServer(new DistributorSet(pos, key, value));
    }

    /**
     * The server rebuilds from this position for whoever sent the packet.
     */
    public static void nexusBuild(BlockPos pos) {
        PacketDistributor.sendToServer(new NexusBuild(pos));
    }

    /**
     * Opens the door selector on that player's client, with pos sent back later in ChoosePayload.
     */
    static void sendOpen(ServerPlayer p, BlockPos pos, String json) {
        PacketDistributor.sendToPlayer(p, new OpenPayload(pos, json));
    }

    /**
     * start and end are sent as given. This method does not check that end comes after start.
     */
    static void sendPrimitive(ServerPlayer p, int action, long start, long end, boolean repeat) {
        PacketDistributor.sendToPlayer(p, new PrimitiveState(action, start, end, repeat));
    }

    /**
     * The reply, if any, comes back as a PrimitiveState from the server.
     */
    public static void primitiveStart(int action, boolean repeat) {
        PacketDistributor.sendToServer(new PrimitiveStart(action, repeat));
    }

    /**
     * Kept as a named method rather than a lambda. It follows the same distribution check and
     * enqueueWork order as the other client-bound handlers.
     */
    private static void onOpen(OpenPayload p, IPayloadContext ctx) {
        if (FMLEnvironment.dist.isClient()) {
            ctx.enqueueWork(() -> ClientMicroverse.open(p.pos(), p.json()));
        }
    }

    /**
     * Sends the player's door choice with the position from OpenPayload, so the server can find
     * the door again.
     */
    public static void choose(BlockPos pos, String theme, String size) {
        PacketDistributor.sendToServer(new ChoosePayload(pos, theme, size));
    }
}
