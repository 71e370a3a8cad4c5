package dev.zalvadex.microverse;

/**
 * The Teleporter block: lists destinations for the player's own team — every room of the team
 * (renamable), the team's nexus (3 blocks out through the anchor's facing), and the Nether and
 * The End when the player may enter them — and carries out the chosen one.
 */
public final class NexusTeleporter {
	private NexusTeleporter() {}

	public static final class TeleporterBlock extends net.minecraft.world.level.block.Block {
		public static final com.mojang.serialization.MapCodec<TeleporterBlock> CODEC = simpleCodec(TeleporterBlock::new);
		TeleporterBlock(Properties props) { super(props); }
		@Override protected com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.block.Block> codec() { return CODEC; }

		@Override
		protected net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state,
				net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
				net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
			if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
				// The destination list is built on the server for the player's own team.
				Net.sendTeleporter(sp, pos, list(sp));
			}
			return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
		}
	}

	/** Display label for a room destination: custom name, else its id and cuboid size. */
	static String label(Rooms.Room room) {
		if (!room.name.isEmpty()) return room.name;
		Themes.Size s = Themes.get().sizes().get(room.size);
		// A room with id 7 and no name shows as "#7 5×5×5" when its size is known to the themes,
		// otherwise as "#7" and the raw size key.
		return "#" + room.id + " " + (s == null ? room.size : s.x() + "×" + s.y() + "×" + s.z());
	}

	/** JSON destination list for this player: own rooms, own nexus, then nether/end. */
	static String list(net.minecraft.server.level.ServerPlayer sp) {
		com.google.gson.JsonObject root = new com.google.gson.JsonObject();
		com.google.gson.JsonArray dest = new com.google.gson.JsonArray();
		Rooms.Data data = Rooms.data(sp.server);
		String team = Rooms.teamOf(sp);
		for (Rooms.Room r : data.rooms) {
			if (!team.equals(r.team)) continue;
			com.google.gson.JsonObject e = new com.google.gson.JsonObject();
			e.addProperty("key", "room:" + r.id);
			e.addProperty("label", label(r));
			e.addProperty("room", r.id);
			e.addProperty("name", r.name);
			dest.add(e);
		}
		Rooms.TeamData td = data.teams.get(team);
		// Long.MIN_VALUE means the team has no nexus; listing requires Overworld access.
		if (td != null && td.nexus != Long.MIN_VALUE && Rooms.allowed(sp, net.minecraft.world.level.Level.OVERWORLD))
			dest.add(dest("nexus", "@pfmicroverse.teleporter.nexus"));
		if (Rooms.allowed(sp, net.minecraft.world.level.Level.NETHER)) dest.add(dest("nether", "@pfmicroverse.teleporter.nether"));
		if (Rooms.allowed(sp, net.minecraft.world.level.Level.END))    dest.add(dest("end", "@pfmicroverse.teleporter.end"));
		root.add("dest", dest);
		return root.toString();
	}

	private static com.google.gson.JsonObject dest(String key, String label) {
		com.google.gson.JsonObject e = new com.google.gson.JsonObject();
		e.addProperty("key", key);
		e.addProperty("label", label);
		return e;
	}

	/** Apply the client screen's chosen action — only if a Teleporter is at {@code pos} and the player is within 8 blocks of it. */
	static void handle(net.minecraft.server.level.ServerPlayer sp, net.minecraft.core.BlockPos pos, String action, String arg) {
		// Both checks repeat on the server because position and action come from the client; 64 is
		// 8 blocks squared.
		// The distance comes first, so a far position never makes the server load its chunk.
		if (sp.distanceToSqr(pos.getCenter()) > 64) return; // must still be at the teleporter
		if (!(sp.level().getBlockState(pos).getBlock() instanceof TeleporterBlock)) return;
		Rooms.Data data = Rooms.data(sp.server);
		String team = Rooms.teamOf(sp);
		if (action.equals("rename")) {
			// The argument is "id|name"; only the first bar splits, so the name may contain
			// further bars.
			int bar = arg.indexOf('|');
			if (bar < 0) return;
			Rooms.Room room = data.room(parse(arg.substring(0, bar)));
			if (room != null && team.equals(room.team)) {
				String nm = arg.substring(bar + 1).trim(); // trimmed, capped at 24 chars
				room.name = nm.length() > 24 ? nm.substring(0, 24) : nm;
				data.setDirty();
			}
			// Sent even when the rename is refused, so the screen shows the stored names.
			Net.sendTeleporter(sp, pos, list(sp)); // refresh the open screen
			return;
		}
		if (!action.equals("go")) return;
		// The five characters of "room:" are skipped; a bad id parses to -1.
		if (arg.startsWith("room:")) {
			Rooms.Room room = data.room(parse(arg.substring(5)));
			if (room != null && team.equals(room.team)) Rooms.sendTo(sp, room);
		} else if (arg.equals("nexus")) {
			Rooms.TeamData td = data.teams.get(team);
			net.minecraft.server.level.ServerLevel nexusLevel = (td == null || td.nexus == Long.MIN_VALUE) ? null
					: sp.server.getLevel(net.minecraft.resources.ResourceKey.create(
							net.minecraft.core.registries.Registries.DIMENSION,
							net.minecraft.resources.ResourceLocation.parse(td.nexusDim)));
			// Access is checked against the dimension actually stored for the nexus.
			if (nexusLevel != null && Rooms.allowed(sp, nexusLevel.dimension())) {
				net.minecraft.core.BlockPos anchor = net.minecraft.core.BlockPos.of(td.nexus);
				net.minecraft.world.level.block.state.BlockState as = nexusLevel.getBlockState(anchor);
				// Without a facing property on the anchor block, NORTH is assumed.
				net.minecraft.core.Direction face = as.hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
						? as.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING) : net.minecraft.core.Direction.NORTH;
				net.minecraft.core.BlockPos dst = anchor.relative(face, 3); // 3 blocks out of the anchor's face
				// An anchor at (10, 64, 10) facing east lands the player at (13, 64, 10), turned
				// west to look back at the anchor.
				sp.teleportTo(nexusLevel, dst.getX() + 0.5, dst.getY(), dst.getZ() + 0.5, face.getOpposite().toYRot(), 0);
			}
		} else if (arg.equals("nether") || arg.equals("end")) {
			net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim = arg.equals("nether")
					? net.minecraft.world.level.Level.NETHER : net.minecraft.world.level.Level.END;
			net.minecraft.server.level.ServerLevel lvl = sp.server.getLevel(dim);
			// Only nether and end failures show the locked message; rejected rooms and nexus
			// targets stay silent.
			if (lvl == null || !Rooms.allowed(sp, dim)) {
				sp.displayClientMessage(net.minecraft.network.chat.Component.translatable("pfmicroverse.teleporter.locked")
						.withStyle(net.minecraft.ChatFormatting.RED), true);
				return;
			}
			net.minecraft.core.BlockPos dst = arg.equals("nether") ? Rooms.netherArrival(lvl) : Rooms.endArrival(lvl);
			// The player keeps their current view direction.
			sp.teleportTo(lvl, dst.getX() + 0.5, dst.getY(), dst.getZ() + 0.5, sp.getYRot(), sp.getXRot());
		}
		// Reached by every "go" except a locked nether or end, including targets that were
		// rejected above.
		sp.level().playSound(null, sp.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, .8f, 1.2f);
		sp.closeContainer();
	}

	/**
	 * Surrounding spaces are allowed; anything else that is not a number yields -1.
	 */
	private static int parse(String s) { try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; } }
}
