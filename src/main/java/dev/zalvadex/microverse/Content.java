/*
 * Declares the mod's blocks, items, block entity types, menu types and creative tab as static
 * entries in five deferred registers under the pfmicroverse namespace, and holds the small block
 * and item classes for the key door, the sky and the keys. Java runs the static fields and static
 * blocks in textual order when Content is first touched, so every entry is queued before
 * register(IEventBus) attaches the registers to the bus. The suppliers themselves run later,
 * during the game's registry events, which is why they may call get() on blocks declared earlier.
 * The door and the key items pass the actual travel work to Rooms: DoorBlock sends the key tier
 * and the door's lowest position to Rooms.openDoor, and the dimension and world keys call Rooms on
 * use.
 */
package dev.zalvadex.microverse;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All blocks, items, block entities, menus and the creative tab for the dimension pack.
 */
public final class Content {

    /** Number of key tiers (1..7). */
    public static final int TIERS = 7;

    // === Registries ===
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("pfmicroverse");
    /**
     * Items share the pfmicroverse namespace with the blocks, so a block item registered under the
     * block's path ends up with the same ID as its block, for example pfmicroverse:wall.
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("pfmicroverse");
    /**
     * Block entity types are held in their own register. Names here may repeat block names,
     * because IDs only need to be unique within one registry.
     */
    private static final DeferredRegister<BlockEntityType<?>> BES =
            DeferredRegister.create(net.minecraft.core.registries.Registries.BLOCK_ENTITY_TYPE, "pfmicroverse");
    /**
     * Menu types registered here are looked up by the block entities and screens that open them.
     * IDs only need to be unique within this registry.
     */
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.MENU, "pfmicroverse");
    /**
     * Holds the single creative tab, TAB, built lazily from the entries declared in this class.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, "pfmicroverse");

    /** Unbreakable purple wall block. */
    public static final DeferredBlock<Block> WALL = BLOCKS.register("wall", () -> new Block(unbreakable()
            .mapColor(MapColor.COLOR_PURPLE).sound(SoundType.AMETHYST)));
    /** The sky: a transparent unbreakable block that lets skylight through. */
    public static final DeferredBlock<SkyBlock> SKY = BLOCKS.register("sky", () -> new SkyBlock(unbreakable()
            .mapColor(MapColor.COLOR_LIGHT_BLUE).sound(SoundType.GLASS).noOcclusion()
            .isViewBlocking((s, l, p) -> false).isSuffocating((s, l, p) -> false)));
    /** The key door — right-click it with a key item. */
    public static final DeferredBlock<DoorBlock> DOOR = BLOCKS.register("door", () -> new DoorBlock(unbreakable()
            .mapColor(MapColor.COLOR_CYAN).sound(SoundType.AMETHYST).lightLevel(s -> 10)));

    static {
        // Each block gets exactly one item registration. A second item under the same path would
        // clash in the item registry.
        ITEMS.registerSimpleBlockItem(WALL);
        // The sky block's item uses the plain block item with default properties.
        ITEMS.registerSimpleBlockItem(SKY);
        // Gives the door a plain BlockItem under the path "door", matching the block's ID. The
        // supplier calls DOOR.get() only when items are registered, after the block exists.
        ITEMS.register("door", () -> new net.minecraft.world.item.BlockItem(DOOR.get(), new net.minecraft.world.item.Item.Properties()));
    }

    // === Materials ===
    public static final DeferredItem<Item> MINERAL_DUST = ITEMS.registerSimpleItem("mineral_dust");
    /**
     * Plain crafting materials with default item properties. They are listed in the creative tab
     * next to mineral dust.
     */
    public static final DeferredItem<Item> PLANT_FIBER = ITEMS.registerSimpleItem("plant_fiber");
    /**
     * Registered under raw_stone. The block of the same name does not exist here, so the path is
     * free in both registries.
     */
    public static final DeferredItem<Item> RAW_STONE = ITEMS.registerSimpleItem("raw_stone");
    /**
     * The last of the simple materials. The tab lists it after organic matter.
     */
    public static final DeferredItem<Item> RAW_CARBON = ITEMS.registerSimpleItem("raw_carbon");

    /** Organic matter — a small, fast-to-eat food. */
    public static final DeferredItem<Item> ORGANIC_MATTER = ITEMS.registerSimpleItem("organic_matter",
            new Item.Properties().food(new net.minecraft.world.food.FoodProperties.Builder()
                    .nutrition(2).saturationModifier(0.3f).fast().build()));
    /** Manual synthesizer. */
    public static final DeferredBlock<Primitive.SynthBlock> SYNTH = BLOCKS.register("manual_synthesizer", () -> new Primitive.SynthBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f).sound(SoundType.STONE)));
    /**
     * Reusing "manual_synthesizer" across the block, block entity and menu registers is allowed,
     * since each registry keeps its own ID space. Primitive.type builds the type from the SYNTH
     * holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Primitive.SynthEntity>> SYNTH_BE =
            BES.register("manual_synthesizer", () -> Primitive.type(SYNTH));
    /** Primitive motor. */
    public static final DeferredBlock<Motor.MotorBlock> MOTOR = BLOCKS.register("primitive_motor", () -> new Motor.MotorBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD)));
    /**
     * Block entity type for the motor, built by Motor.type from the MOTOR holder so it is tied to
     * that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Motor.MotorEntity>> MOTOR_BE =
            BES.register("primitive_motor", () -> Motor.type(MOTOR));
    /** Mechanical combiner. */
    public static final DeferredBlock<Combiner.CombinerBlock> COMBINER = BLOCKS.register("mechanical_combiner", () -> new Combiner.CombinerBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f).sound(SoundType.STONE)));
    /**
     * The combiner has both a block entity type and a menu type. The menu uses the two-argument
     * CombinerMenu constructor through the plain MenuType factory.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Combiner.CombinerEntity>> COMBINER_BE =
            BES.register("mechanical_combiner", () -> Combiner.type(COMBINER));
    /**
     * A plain MenuType creates the client-side menu from only the window ID and the player
     * inventory, so no extra data travels with the open request.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<Combiner.CombinerMenu>> COMBINER_MENU =
            MENUS.register("mechanical_combiner", () -> new MenuType<>(Combiner.CombinerMenu::new, FeatureFlags.DEFAULT_FLAGS));
    /** Primitive heater — lights up while its heat level is above NONE. */
    public static final DeferredBlock<Heater.HeaterBlock> HEATER = BLOCKS.register("primitive_heater", () -> new Heater.HeaterBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f).sound(SoundType.STONE)
                    .lightLevel(s -> s.getValue(com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HEAT_LEVEL)
                            == com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel.NONE ? 0 : 13)));
    /**
     * Block entity type for the heater. The light function above reads the HEAT_LEVEL property, so
     * HeaterBlock's state definition must include that property, or getValue throws for every
     * heater state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Heater.HeaterEntity>> HEATER_BE =
            BES.register("primitive_heater", () -> Heater.type(HEATER));
    /**
     * Menu type for the heater, created with the same plain two-argument factory as the other
     * machine menus.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<Heater.HeaterMenu>> HEATER_MENU =
            MENUS.register("primitive_heater", () -> new MenuType<>(Heater.HeaterMenu::new, FeatureFlags.DEFAULT_FLAGS));
    /** Primitive crucible. */
    public static final DeferredBlock<Crucible.CrucibleBlock> CRUCIBLE = BLOCKS.register("primitive_crucible", () -> new Crucible.CrucibleBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f).sound(SoundType.STONE)));
    /**
     * Block entity type for the crucible, built from the CRUCIBLE holder by Crucible.type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Crucible.CrucibleEntity>> CRUCIBLE_BE =
            BES.register("primitive_crucible", () -> Crucible.type(CRUCIBLE));
    /**
     * Menu type for the crucible, made like the combiner and heater menus.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<Crucible.CrucibleMenu>> CRUCIBLE_MENU =
            MENUS.register("primitive_crucible", () -> new MenuType<>(Crucible.CrucibleMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // === Steam synthesizer ===
    public static final DeferredBlock<SteamSynth.SteamSynthBlock> STEAM_SYNTH = BLOCKS.register("steam_synthesizer", () -> new SteamSynth.SteamSynthBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(2.0f).sound(SoundType.METAL)));
    /**
     * Block entity type for the steam synthesizer, tied to STEAM_SYNTH through SteamSynth.type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamSynth.SteamSynthEntity>> STEAM_SYNTH_BE =
            BES.register("steam_synthesizer", () -> SteamSynth.type(STEAM_SYNTH));
    /**
     * Menu type for the steam synthesizer, again a plain MenuType with default feature flags.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SteamSynth.SteamSynthMenu>> STEAM_SYNTH_MENU =
            MENUS.register("steam_synthesizer", () -> new MenuType<>(SteamSynth.SteamSynthMenu::new, FeatureFlags.DEFAULT_FLAGS));

    // === Electric synthesizer ===
    public static final DeferredBlock<ElectricSynth.ElectricSynthBlock> ELECTRIC_SYNTH = BLOCKS.register("electric_synthesizer", () -> new ElectricSynth.ElectricSynthBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.5f).sound(SoundType.METAL)));
    /**
     * Block entity type for the electric synthesizer, built by ElectricSynth.type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ElectricSynth.ElectricSynthEntity>> ELECTRIC_SYNTH_BE =
            BES.register("electric_synthesizer", () -> ElectricSynth.type(ELECTRIC_SYNTH));
    /**
     * Menu type for the electric synthesizer, the last of the machine menus made with the
     * two-argument constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ElectricSynth.ElectricSynthMenu>> ELECTRIC_SYNTH_MENU =
            MENUS.register("electric_synthesizer", () -> new MenuType<>(ElectricSynth.ElectricSynthMenu::new, FeatureFlags.DEFAULT_FLAGS));

    static {
        // Items for the seven machine blocks above. This block runs after their fields are set,
        // because static initializers run in textual order.
        ITEMS.registerSimpleBlockItem(SYNTH);
        ITEMS.registerSimpleBlockItem(MOTOR);
        ITEMS.registerSimpleBlockItem(COMBINER);
        ITEMS.registerSimpleBlockItem(HEATER);
        ITEMS.registerSimpleBlockItem(CRUCIBLE);
        ITEMS.registerSimpleBlockItem(STEAM_SYNTH);
        ITEMS.registerSimpleBlockItem(ELECTRIC_SYNTH);
    }

    // === Nexus multiblock ===
    public static final DeferredBlock<Block> NEXUS_CASING = BLOCKS.register("nexus_casing",
            () -> new Block(nexusProps()));
    public static final DeferredBlock<Block> REINFORCED_NEXUS_CASING = BLOCKS.register("reinforced_nexus_casing",
            () -> new Block(nexusProps()));
    /** Cyan nexus glass. */
    public static final DeferredBlock<Block> NEXUS_GLASS = BLOCKS.register("nexus_glass",
            () -> new Block(nexusProps().mapColor(MapColor.COLOR_CYAN).sound(SoundType.GLASS)
                    .lightLevel(s -> 12)));
    /** The nexus core: a full-brightness light source. */
    public static final DeferredBlock<Block> NEXUS_CORE = BLOCKS.register("nexus_core",
            () -> new Block(nexusProps().mapColor(MapColor.SNOW).sound(SoundType.AMETHYST)
                    .lightLevel(s -> 15)));
    /** The controller; its brightness reflects whether the structure is formed. */
    public static final DeferredBlock<Nexus.ControllerBlock> NEXUS_CONTROLLER = BLOCKS.register("nexus_controller",
            () -> new Nexus.ControllerBlock(nexusProps().lightLevel(s ->
                    s.getValue(Nexus.FORMED) ? 12 : 4)));

    static {
        // The two casings and the glass get plain block items. The core and controller get EPIC
        // rarity below instead.
        ITEMS.registerSimpleBlockItem(NEXUS_CASING);
        ITEMS.registerSimpleBlockItem(REINFORCED_NEXUS_CASING);
        ITEMS.registerSimpleBlockItem(NEXUS_GLASS);
        // Registered by hand rather than through registerSimpleBlockItem so the item can carry
        // EPIC rarity.
        ITEMS.register("nexus_core", () -> new net.minecraft.world.item.BlockItem(NEXUS_CORE.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)));
        // The controller item also gets EPIC rarity. Its block's light level reads Nexus.FORMED:
        // 12 when formed, 4 otherwise.
        ITEMS.register("nexus_controller", () -> new net.minecraft.world.item.BlockItem(NEXUS_CONTROLLER.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)));
    }

    // === Dimensional network ===
    public static final DeferredBlock<NexusLink.LinkBlock> DIMENSIONAL_LINK = BLOCKS.register("dimensional_link",
            () -> new NexusLink.LinkBlock(nexusProps().lightLevel(s -> 7)));
    /**
     * MACHINE_LINK differs from DIMENSIONAL_LINK only in the extra constructor argument
     * NexusRoom.MACHINES.
     */
    public static final DeferredBlock<NexusLink.LinkBlock> MACHINE_LINK = BLOCKS.register("machine_link",
            () -> new NexusLink.LinkBlock(nexusProps().lightLevel(s -> 7), NexusRoom.MACHINES));
    /**
     * The port is the only block in this group with its own block entity type, NEXUS_PORT_BE,
     * registered further down.
     */
    public static final DeferredBlock<NexusLink.PortBlock> NEXUS_PORT = BLOCKS.register("nexus_port",
            () -> new NexusLink.PortBlock(nexusProps()));
    static {
        // Plain block items for the two link variants and the port.
        ITEMS.registerSimpleBlockItem(DIMENSIONAL_LINK);
        ITEMS.registerSimpleBlockItem(MACHINE_LINK);
        ITEMS.registerSimpleBlockItem(NEXUS_PORT);
    }

    // === Logistics, storage and the fabricator ===
    public static final DeferredBlock<NexusLogistics.DistributorBlock> RESOURCE_DISTRIBUTOR = BLOCKS.register("resource_distributor",
            () -> new NexusLogistics.DistributorBlock(nexusProps().lightLevel(s -> 5)));
    static {
        // The distributor item gets RARE rarity. Its block entity type, DISTRIBUTOR_BE, is
        // registered further down.
        ITEMS.register("resource_distributor", () -> new net.minecraft.world.item.BlockItem(RESOURCE_DISTRIBUTOR.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)));
    }
    /**
     * The generator and the storage have separate block entity types further down, from
     * NexusStorage.generatorType and NexusStorage.storageType.
     */
    public static final DeferredBlock<NexusStorage.GeneratorBlock> STABILITY_GENERATOR = BLOCKS.register("stability_generator",
            () -> new NexusStorage.GeneratorBlock(nexusProps().lightLevel(s -> 9)));
    /**
     * Uses plain nexusProps with no light level, unlike the other blocks in this group.
     */
    public static final DeferredBlock<NexusStorage.StorageBlock> DIMENSIONAL_STORAGE = BLOCKS.register("dimensional_storage",
            () -> new NexusStorage.StorageBlock(nexusProps()));
    /**
     * Light level 7. Its block entity type comes from NexusLogistics.quantumType.
     */
    public static final DeferredBlock<NexusLogistics.QuantumBlock> QUANTUM_LOGISTICS = BLOCKS.register("quantum_logistics",
            () -> new NexusLogistics.QuantumBlock(nexusProps().lightLevel(s -> 7)));
    static {
        // The generator and storage items are RARE, and quantum logistics is EPIC.
        ITEMS.register("stability_generator", () -> new net.minecraft.world.item.BlockItem(STABILITY_GENERATOR.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)));
        ITEMS.register("dimensional_storage", () -> new net.minecraft.world.item.BlockItem(DIMENSIONAL_STORAGE.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)));
        ITEMS.register("quantum_logistics", () -> new net.minecraft.world.item.BlockItem(QUANTUM_LOGISTICS.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)));
    }
    public static final DeferredBlock<NexusFabricator.FabricatorBlock> NEXUS_FABRICATOR = BLOCKS.register("nexus_fabricator",
            () -> new NexusFabricator.FabricatorBlock(nexusProps().lightLevel(s -> 9)));
    static {
        // The fabricator item is EPIC. The divine forge gets its item in the endgame loop below.
        ITEMS.register("nexus_fabricator", () -> new net.minecraft.world.item.BlockItem(NEXUS_FABRICATOR.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)));
    }
    /**
     * Simple material with RARE rarity. The tab lists it first among the materials.
     */
    public static final DeferredItem<Item> NEXUS_ALLOY_INGOT = ITEMS.registerSimpleItem("nexus_alloy_ingot",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /** The divine forge — a second fabricator variant sharing the fabricator block entity. */
    public static final DeferredBlock<NexusFabricator.FabricatorBlock> DIVINE_FORGE = BLOCKS.register("divine_forge",
            () -> new NexusFabricator.FabricatorBlock(nexusProps().lightLevel(s -> 15), 1));

    // === Endgame machines ===
    public static final DeferredBlock<NexusEndgame.MachineBlock> ORE_PROCESSOR = BLOCKS.register("ore_processor",
            () -> new NexusEndgame.MachineBlock(nexusProps().lightLevel(s -> 9), NexusEndgame.ORE));
    /**
     * Each endgame machine passes a different kind (NexusEndgame.ORE to GENERATOR) to
     * MachineBlock. All four share MACHINE_BE and MACHINE_MENU.
     */
    public static final DeferredBlock<NexusEndgame.MachineBlock> SINGULARITY_REACTOR = BLOCKS.register("singularity_reactor",
            () -> new NexusEndgame.MachineBlock(nexusProps().lightLevel(s -> 12), NexusEndgame.REACTOR));
    /**
     * The infinite energy core shines at full level 15, and its item is EPIC, unlike the other
     * three endgame machines.
     */
    public static final DeferredBlock<NexusEndgame.MachineBlock> INFINITE_ENERGY_CORE = BLOCKS.register("infinite_energy_core",
            () -> new NexusEndgame.MachineBlock(nexusProps().lightLevel(s -> 15), NexusEndgame.CORE));
    /**
     * The registry path is universal_resource_generator, while the field name is shorter. The item
     * loop below takes the path from getId(), so the item matches it.
     */
    public static final DeferredBlock<NexusEndgame.MachineBlock> RESOURCE_GENERATOR = BLOCKS.register("universal_resource_generator",
            () -> new NexusEndgame.MachineBlock(nexusProps().lightLevel(s -> 12), NexusEndgame.GENERATOR));
    /**
     * Plain casing blocks with no block entity. They get simple block items below.
     */
    public static final DeferredBlock<Block> ORE_PROCESSOR_CASING = BLOCKS.register("ore_processor_casing",
            () -> new Block(nexusProps()));
    /**
     * Casing block with the shared nexus properties and no light of its own.
     */
    public static final DeferredBlock<Block> REACTOR_CASING = BLOCKS.register("reactor_casing",
            () -> new Block(nexusProps()));
    /**
     * Reactor core block with full light level 15 and a RARE item.
     */
    public static final DeferredBlock<Block> REACTOR_CORE = BLOCKS.register("reactor_core",
            () -> new Block(nexusProps().lightLevel(s -> 15)));
    /**
     * Teleporter block with light level 10. Its item is RARE and is made in the loop below.
     */
    public static final DeferredBlock<NexusTeleporter.TeleporterBlock> QUANTUM_TELEPORTER = BLOCKS.register("quantum_teleporter",
            () -> new NexusTeleporter.TeleporterBlock(nexusProps().lightLevel(s -> 10)));

    static {
        // b.getId().getPath() reuses each block's registry path as the item path, so for example
        // the divine_forge block gets a divine_forge item. The enhanced-for variable is fresh on
        // each pass, which lets the lambda capture it.
        for (DeferredBlock<? extends net.minecraft.world.level.block.BaseEntityBlock> b :
                java.util.List.of(DIVINE_FORGE, INFINITE_ENERGY_CORE))
            ITEMS.register(b.getId().getPath(), () -> new net.minecraft.world.item.BlockItem(b.get(),
                    new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)));
        // Same pattern with RARE rarity. This list's element type is only Block, because
        // REACTOR_CORE is a plain Block.
        for (DeferredBlock<? extends net.minecraft.world.level.block.Block> b :
                java.util.List.of(ORE_PROCESSOR, SINGULARITY_REACTOR, RESOURCE_GENERATOR, REACTOR_CORE, QUANTUM_TELEPORTER))
            ITEMS.register(b.getId().getPath(), () -> new net.minecraft.world.item.BlockItem(b.get(),
                    new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)));
        // The casings get items without rarity, which completes the item set for the endgame
        // group.
        ITEMS.registerSimpleBlockItem(ORE_PROCESSOR_CASING);
        ITEMS.registerSimpleBlockItem(REACTOR_CASING);
    }

    /**
     * RARE material listed in the tab after the alloy ingot.
     */
    public static final DeferredItem<Item> SINGULARITY_DUST = ITEMS.registerSimpleItem("singularity_dust",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));

    // === Divine components ===
    public static final DeferredItem<Item> TECH_CORE = ITEMS.registerSimpleItem("core_of_technology",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC));
    /**
     * The magic and power cores mirror the technology core: simple EPIC items.
     */
    public static final DeferredItem<Item> MAGIC_CORE = ITEMS.registerSimpleItem("core_of_magic",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC));
    /**
     * Same properties as the other two cores.
     */
    public static final DeferredItem<Item> POWER_CORE = ITEMS.registerSimpleItem("core_of_power",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC));
    /**
     * Limited to stacks of 1 and fire resistant, so it survives lava and fire as a dropped item.
     */
    public static final DeferredItem<Item> NEXUS_OMEGA = ITEMS.registerSimpleItem("nexus_omega",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC).stacksTo(1).fireResistant());
    /** One module item per entry of NexusDivine.MODULES. */
    public static final java.util.List<DeferredItem<NexusDivine.ModuleItem>> MODULES = new java.util.ArrayList<>();
    static {
        // Registers one item per name, in the order of NexusDivine.MODULES, under the path
        // "module_" + name. The list order is also the tab order. The loop variable m is captured
        // for ModuleItem, and a duplicate name would make two items share one ID.
        for (String m : NexusDivine.MODULES)
            MODULES.add(ITEMS.register("module_" + m, () -> new NexusDivine.ModuleItem(m,
                    new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC).stacksTo(1))));
    }

    /** The divine crown: unstackable, fire resistant and unbreakable. */
    public static final DeferredItem<NexusDivine.CrownItem> DIVINE_CROWN = ITEMS.register("divine_crown",
            () -> new NexusDivine.CrownItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)
                    .stacksTo(1).fireResistant()
                    .component(net.minecraft.core.component.DataComponents.UNBREAKABLE,
                            new net.minecraft.world.item.component.Unbreakable(false))));

    /** One block entity type serves all four endgame machines, with one shared menu type. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusEndgame.MachineEntity>> MACHINE_BE =
            BES.register("nexus_machine", () -> NexusEndgame.type(
                    ORE_PROCESSOR, SINGULARITY_REACTOR, INFINITE_ENERGY_CORE, RESOURCE_GENERATOR));
    /**
     * IMenuTypeExtension.create makes a menu type whose client factory also receives the extra
     * buffer the server writes when it opens the menu. This differs from the plain MenuType menus
     * in this class, so the opener must send that data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<NexusEndgame.MachineMenu>> MACHINE_MENU =
            MENUS.register("nexus_machine", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                    NexusEndgame.MachineMenu::new));
    /**
     * Builder.of lists every block allowed to host this entity, so both the fabricator and the
     * divine forge can hold a FabricatorEntity. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusFabricator.FabricatorEntity>> FABRICATOR_BE =
            BES.register("nexus_fabricator", () -> BlockEntityType.Builder.of(NexusFabricator.FabricatorEntity::new,
                    NEXUS_FABRICATOR.get(), DIVINE_FORGE.get()).build(null));
    /**
     * The fabricator menu uses the plain two-argument factory, unlike MACHINE_MENU.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<NexusFabricator.FabricatorMenu>> FABRICATOR_MENU =
            MENUS.register("nexus_fabricator", () -> new MenuType<>(NexusFabricator.FabricatorMenu::new, net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));

    // === Nexus terminal ===
    public static final DeferredBlock<NexusTerminal.TerminalBlock> NEXUS_TERMINAL =
            BLOCKS.register("nexus_terminal", () -> new NexusTerminal.TerminalBlock(
                    nexusProps().lightLevel(s -> 7)));
    static {
        // The terminal's item is a NexusTerminal.TerminalItem rather than a plain BlockItem. It
        // still wraps the terminal block.
        ITEMS.register("nexus_terminal", () -> new NexusTerminal.TerminalItem(NEXUS_TERMINAL.get(),
                new net.minecraft.world.item.Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)));
    }
    /**
     * Block entity type for the terminal, built from the NEXUS_TERMINAL holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusTerminal.TerminalEntity>> TERMINAL_BE =
            BES.register("nexus_terminal", () -> NexusTerminal.type(NEXUS_TERMINAL));
    /**
     * The generator and storage types come from separate factory methods in NexusStorage, one per
     * block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusStorage.GeneratorEntity>> STABILITY_GENERATOR_BE =
            BES.register("stability_generator", () -> NexusStorage.generatorType(STABILITY_GENERATOR));
    /**
     * Ties StorageEntity to the dimensional storage block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusStorage.StorageEntity>> DIMENSIONAL_STORAGE_BE =
            BES.register("dimensional_storage", () -> NexusStorage.storageType(DIMENSIONAL_STORAGE));
    /**
     * Ties the quantum entity to QUANTUM_LOGISTICS. The distributor's type follows from
     * NexusLogistics.type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusLogistics.QuantumEntity>> QUANTUM_BE =
            BES.register("quantum_logistics", () -> NexusLogistics.quantumType(QUANTUM_LOGISTICS));
    /**
     * Block entity type for the resource distributor.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusLogistics.DistributorEntity>> DISTRIBUTOR_BE =
            BES.register("resource_distributor", () -> NexusLogistics.type(RESOURCE_DISTRIBUTOR));
    /**
     * Block entity type for the nexus port, built by NexusLink.portType. The link blocks have none
     * here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NexusLink.PortEntity>> NEXUS_PORT_BE =
            BES.register("nexus_port", () -> NexusLink.portType(NEXUS_PORT));
    /**
     * The controller's block entity type is registered under the same path as its block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Nexus.ControllerEntity>> NEXUS_BE =
            BES.register("nexus_controller", () -> Nexus.type(NEXUS_CONTROLLER));

    // === Crafting materials ===
    public static final DeferredItem<Item> DIMENSIONAL_MATRIX = ITEMS.registerSimpleItem("dimensional_matrix",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * This and the following materials are plain RARE items with no behavior of their own. Their
     * tab order is set in the displayItems list below.
     */
    public static final DeferredItem<Item> QUANTUM_CIRCUIT = ITEMS.registerSimpleItem("quantum_circuit",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * Plain RARE material.
     */
    public static final DeferredItem<Item> NEXUS_ENERGY_CELL = ITEMS.registerSimpleItem("nexus_energy_cell",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * Plain RARE material.
     */
    public static final DeferredItem<Item> DIMENSIONAL_INTERFACE = ITEMS.registerSimpleItem("dimensional_interface",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * Plain RARE material.
     */
    public static final DeferredItem<Item> QUANTUM_TRANSFER_CORE = ITEMS.registerSimpleItem("quantum_transfer_core",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * Plain RARE material.
     */
    public static final DeferredItem<Item> STABILITY_COIL = ITEMS.registerSimpleItem("stability_coil",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * Plain RARE material.
     */
    public static final DeferredItem<Item> NEXUS_PROCESSING_UNIT = ITEMS.registerSimpleItem("nexus_processing_unit",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));

    /** The manual synthesizer's menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<Primitive.SynthMenu>> SYNTH_MENU =
            MENUS.register("manual_synthesizer", () -> new MenuType<>(Primitive.SynthMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * RARE item. The tab lists it just before the nexus heart.
     */
    public static final DeferredItem<Item> OVERCLOCK_MODULE = ITEMS.registerSimpleItem("overclock_module",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * EPIC item. It is the last entry of the material list in the tab.
     */
    public static final DeferredItem<Item> NEXUS_HEART = ITEMS.registerSimpleItem("nexus_heart",
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC));

    // === Key tiers (key_1 ... key_7) ===
    public static final List<DeferredItem<KeyItem>> KEYS = new java.util.ArrayList<>();
    static {
        // Registers key_1 through key_7. KEYS.get(0) is key_1, which the tab uses as its icon.
        for (int t = 1; t <= TIERS; t++) {
            // The loop counter changes each pass, so a final copy is taken for the lambda to
            // capture.
            final int tier = t;
            // Rarity by tier: 7 gives EPIC, 5 and 6 give RARE, 3 and 4 give UNCOMMON, 1 and 2 give
            // COMMON. For example, tier 6 fails the first test but passes tier >= 5, so it is
            // RARE.
            KEYS.add(ITEMS.register("key_" + t, () -> new KeyItem(tier,
                    new Item.Properties().rarity(tier >= 7 ? net.minecraft.world.item.Rarity.EPIC
                            : tier >= 5 ? net.minecraft.world.item.Rarity.RARE
                            : tier >= 3 ? net.minecraft.world.item.Rarity.UNCOMMON
                            : net.minecraft.world.item.Rarity.COMMON))));
        }
    }

    /** Dimension keys — right-click to use on their dimension. */
    public static final DeferredItem<DimensionKeyItem> NETHER_KEY = ITEMS.register("nether_key",
            () -> new DimensionKeyItem(net.minecraft.world.level.Level.NETHER,
                    "tooltip.pfmicroverse.nether_key", new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.RARE)));
    /**
     * Same class as NETHER_KEY, pointed at the End with its own tooltip key and EPIC rarity.
     */
    public static final DeferredItem<DimensionKeyItem> END_KEY = ITEMS.register("end_key",
            () -> new DimensionKeyItem(net.minecraft.world.level.Level.END,
                    "tooltip.pfmicroverse.end_key", new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.EPIC)));
    /** World key: the dimension key for the overworld. */
    public static final DeferredItem<WorldKeyItem> WORLD_KEY = ITEMS.register("world_key",
            () -> new WorldKeyItem(new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.EPIC)));

    /**
     * The tab is built in a supplier, so the items it shows already exist when displayItems runs.
     * The order of the accept calls below is the order of the tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("microverse", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pfmicroverse"))
                    .icon(() -> new ItemStack(KEYS.get(0).get()))
                    .displayItems((p, out) -> {
                        // The seven tier keys come first, in tier order, followed by the three
                        // dimension keys.
                        KEYS.forEach(k -> out.accept(k.get()));
                        // Nether key, after the tier keys.
                        out.accept(NETHER_KEY.get());
                        // End key, after the Nether key.
                        out.accept(END_KEY.get());
                        // World key, the last of the key items.
                        out.accept(WORLD_KEY.get());
                        // Nexus blocks, by their block holders. accept takes the block and shows
                        // its registered item.
                        for (var b : List.of(NEXUS_CONTROLLER, NEXUS_CORE, NEXUS_CASING, REINFORCED_NEXUS_CASING,
                                NEXUS_GLASS, DIMENSIONAL_LINK, MACHINE_LINK, NEXUS_PORT, NEXUS_TERMINAL, NEXUS_FABRICATOR, DIVINE_FORGE,
                                ORE_PROCESSOR, ORE_PROCESSOR_CASING, SINGULARITY_REACTOR, REACTOR_CASING, REACTOR_CORE,
                                INFINITE_ENERGY_CORE, QUANTUM_TELEPORTER, RESOURCE_GENERATOR, RESOURCE_DISTRIBUTOR,
                                STABILITY_GENERATOR, DIMENSIONAL_STORAGE, QUANTUM_LOGISTICS))
                            out.accept(b.get());
                        // Crafting materials and divine items in a fixed order.
                        for (var it : List.of(NEXUS_ALLOY_INGOT, SINGULARITY_DUST, TECH_CORE, MAGIC_CORE,
                                POWER_CORE, NEXUS_OMEGA, DIVINE_CROWN, DIMENSIONAL_MATRIX, QUANTUM_CIRCUIT,
                                NEXUS_ENERGY_CELL, DIMENSIONAL_INTERFACE, QUANTUM_TRANSFER_CORE, STABILITY_COIL,
                                NEXUS_PROCESSING_UNIT, OVERCLOCK_MODULE, NEXUS_HEART))
                            out.accept(it.get());
                        // Module items in the order of NexusDivine.MODULES.
                        MODULES.forEach(m -> out.accept(m.get()));
                        // The early materials, with organic matter placed before raw carbon.
                        for (var it : List.of(MINERAL_DUST, PLANT_FIBER, RAW_STONE, ORGANIC_MATTER, RAW_CARBON))
                            out.accept(it.get());
                        // The machine blocks from the manual synthesizer up to the electric
                        // synthesizer, then the structural blocks.
                        out.accept(SYNTH.get());
                        // The motor follows the manual synthesizer.
                        out.accept(MOTOR.get());
                        // The mechanical combiner.
                        out.accept(COMBINER.get());
                        // The primitive heater.
                        out.accept(HEATER.get());
                        // The primitive crucible.
                        out.accept(CRUCIBLE.get());
                        // The steam synthesizer.
                        out.accept(STEAM_SYNTH.get());
                        // The electric synthesizer closes the machine group.
                        out.accept(ELECTRIC_SYNTH.get());
                        // The three unbreakable structural blocks close the tab.
                        out.accept(WALL.get());
                        // The sky block.
                        out.accept(SKY.get());
                        // The key door is the final entry.
                        out.accept(DOOR.get());
                    })
                    .build());

    /**
     * Builds the base for WALL, SKY and DOOR. Each call starts from a fresh Properties, so the
     * mapColor and sound set by each caller do not leak into the others.
     */
    private static BlockBehaviour.Properties unbreakable() {
        // Hardness -1 makes the block unbreakable, and the large second value is its explosion
        // resistance. noLootTable means it drops nothing. PushReaction.BLOCK stops pistons from
        // moving it, and the spawn predicate stops any mob from spawning on it.
        return BlockBehaviour.Properties.of().strength(-1f, 3_600_000f).noLootTable()
                .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK)
                .isValidSpawn((s, l, p, e) -> false);
    }

    /** Shared properties for the nexus blocks: hard, blast resistant, and need the right tool to drop. */
    private static BlockBehaviour.Properties nexusProps() {
        // Gray map color, hardness 5 and blast resistance 1200. Callers such as NEXUS_GLASS
        // override the color and sound on the returned copy.
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
                .strength(5.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK)
                .requiresCorrectToolForDrops();
    }

    /**
     * The private constructor stops instantiation, since Content only holds static registrations.
     */
    private Content() {}

    /**
     * Must be given the mod event bus. Touching BLOCKS here first forces Content's static
     * initializer, which queues every entry before the registers subscribe. Calling it twice would
     * register the same DeferredRegister on the bus twice.
     */
    static void register(IEventBus bus) {
        // Blocks are attached first, in the same order the registries are declared.
        BLOCKS.register(bus);
        // Items are attached after the blocks.
        ITEMS.register(bus);
        // Block entity types are attached next.
        BES.register(bus);
        // Menu types are attached next.
        MENUS.register(bus);
        // The creative tab register is attached last.
        TABS.register(bus);
    }

    /** The key door: a key item opens it, an empty hand gets a hint. */
    public static final class DoorBlock extends Block {
        /**
         * simpleCodec builds a codec that creates a DoorBlock from its Properties, which is why
         * the constructor takes only Properties.
         */
        public static final com.mojang.serialization.MapCodec<DoorBlock> CODEC =
                simpleCodec(DoorBlock::new);

        /**
         * Package-private constructor, called only by the DOOR supplier and by CODEC.
         */
        DoorBlock(Properties props) {
            // Block's constructor builds the state definition from createBlockStateDefinition, so
            // FACING and DOUBLE_BLOCK_HALF exist before the setValue calls below.
            super(props);
            // The default state is facing north and the lower half. No other placement logic
            // appears in this class.
            registerDefaultState(defaultBlockState()
                    .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, net.minecraft.core.Direction.NORTH)
                    .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF,
                            net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER));
        }

        /**
         * Returns the codec that Block requires each subclass to expose.
         */
        @Override
        protected com.mojang.serialization.MapCodec<? extends Block> codec() {
            // Returns the same shared CODEC instance.
            return CODEC;
        }

        /**
         * Declares the two state properties. Removing either would make the setValue calls in the
         * constructor, and the FACING read in useItemOn, throw.
         */
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            // FACING and DOUBLE_BLOCK_HALF are the only two properties declared for this block.
            b.add(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF);
        }

        /**
         * Handles a key click. Any other item passes on to the default block interaction, which
         * ends in useWithoutItem, so both non-key items and an empty hand get the hint.
         */
        @Override
        protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, net.minecraft.world.level.block.state.BlockState state,
                Level level, BlockPos pos, net.minecraft.world.entity.player.Player player,
                net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
            // Any KeyItem is accepted. The tier check, and whatever a tier unlocks, is up to
            // Rooms.openDoor. This code never takes the key from the stack.
            if (stack.getItem() instanceof KeyItem key) {
                // Only the server moves or changes anything. The client skips this block and only
                // reports success, so the arm swings.
                if (player instanceof ServerPlayer sp) {
                    // Walk down to the lowest door block of this column.
                    BlockPos lower = pos;
                    while (level.getBlockState(lower.below()).is(this)) lower = lower.below();
                    // Example: if door blocks sit at y 64 and 65 and the player clicks y 65, the
                    // loop moves to 64, stops at 63, and openDoor receives y 64. FACING is taken
                    // from the clicked state, not from the lowest block.
                    Rooms.openDoor(sp, lower, state.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING), key.tier);
                }
                // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // Lets the click fall through to useWithoutItem.
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        /**
         * Empty-hand clicks land here, as do non-key items passed on from useItemOn.
         */
        @Override
        protected net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state,
                Level level, BlockPos pos, net.minecraft.world.entity.player.Player player,
                net.minecraft.world.phys.BlockHitResult hit) {
            // Only the server sends the message. The true flag shows it in the action bar rather
            // than in chat.
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("pfmicroverse.door.need_key")
                        .withStyle(net.minecraft.ChatFormatting.AQUA), true);
            // Returns success on both sides, so the click is used up even though nothing opens.
            return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** The sky: transparent, but propagates skylight downward. */
    public static final class SkyBlock extends TransparentBlock {
        /**
         * Takes the Properties from SKY's supplier, which include noOcclusion and non-suffocating
         * settings.
         */
        SkyBlock(Properties props) {
            super(props);
        }

        /**
         * Always true, so skylight passes straight down through every sky block, whatever its
         * state or position.
         */
        @Override
        protected boolean propagatesSkylightDown(net.minecraft.world.level.block.state.BlockState state, BlockGetter level, BlockPos pos) {
            // Returns true in every case.
            return true;
        }
    }

    /** Dimension key: on use, hands the player to Rooms for its target dimension (60-tick cooldown). */
    public static final class DimensionKeyItem extends Item {
        /**
         * Target dimension passed to Rooms.dimensionKey on each use.
         */
        private final net.minecraft.resources.ResourceKey<Level> dim;
        /**
         * Translation key for the tooltip. It is shadowed by the tooltip list parameter in
         * appendHoverText, which is why that method reads this.tooltip.
         */
        private final String tooltip;

        /**
         * NETHER_KEY and END_KEY each create one instance with their own dimension and tooltip
         * key.
         */
        DimensionKeyItem(net.minecraft.resources.ResourceKey<Level> dim, String tooltip, Properties props) {
            super(props);
            this.dim = dim;
            this.tooltip = tooltip;
        }

        /**
         * The stack is never shrunk, so the key is reusable. Only the cooldown limits repeat use.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, net.minecraft.world.InteractionHand hand) {
            // The held stack is returned unchanged in the result.
            ItemStack stack = player.getItemInHand(hand);
            // Rooms is called only for a ServerPlayer, so the client does nothing but report
            // success.
            if (player instanceof ServerPlayer sp) {
                Rooms.dimensionKey(sp, dim);
                // A 60-tick cooldown is about 3 seconds at 20 ticks per second. It is added after
                // the Rooms call, whatever that call did.
                sp.getCooldowns().addCooldown(this, 60);
            }
            // SUCCESS on the client and CONSUME on the server, with the same stack.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        /**
         * Always true, so the key always shows the enchantment glint.
         */
        @Override
        public boolean isFoil(ItemStack stack) {
            // Returns true for every stack.
            return true;
        }

        /**
         * Adds the per-instance tooltip key in gray.
         */
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                net.minecraft.world.item.TooltipFlag flag) {
            // this.tooltip is the field. The bare name would refer to the list parameter.
            tooltip.add(Component.translatable(this.tooltip).withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }

    /** World key: unlocks all three worlds and moves between the microverse and the last spot outside it. */
    public static final class WorldKeyItem extends Item {
        /**
         * WORLD_KEY creates the only instance in this class. There is no field, because the target
         * is left to Rooms.worldKey.
         */
        WorldKeyItem(Properties props) {
            super(props);
        }

        /**
         * Same flow as DimensionKeyItem.use, but it calls Rooms.worldKey with no dimension.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, net.minecraft.world.InteractionHand hand) {
            // Taken from the used hand and returned unchanged, so the key is never consumed.
            ItemStack stack = player.getItemInHand(hand);
            // Only a ServerPlayer triggers the world key logic.
            if (player instanceof ServerPlayer sp) {
                Rooms.worldKey(sp);
                // The same 60-tick cooldown as the dimension keys, added on the server after the
                // Rooms call.
                sp.getCooldowns().addCooldown(this, 60);
            }
            // Success on the client and consume on the server, with the unchanged stack.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        /**
         * The world key also always glints.
         */
        @Override
        public boolean isFoil(ItemStack stack) {
            // Returns true for every stack.
            return true;
        }

        /**
         * Uses a fixed translation key, unlike DimensionKeyItem.
         */
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                net.minecraft.world.item.TooltipFlag flag) {
            // Adds the world key's fixed tooltip line in gray.
            tooltip.add(Component.translatable("tooltip.pfmicroverse.world_key").withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }

    /** A tiered key: use it on a door to open it. */
    public static final class KeyItem extends Item {
        /**
         * DoorBlock reads this field and passes it to Rooms.openDoor. It ranges from 1 to TIERS,
         * as set by the KEYS loop.
         */
        public final int tier;

        /**
         * Only the KEYS loop calls this, with tiers 1 to 7.
         */
        KeyItem(int tier, Properties props) {
            super(props);
            // The tier is fixed for the life of the item.
            this.tier = tier;
        }

        /**
         * Shows the tier in the tooltip. Stacks of the same key all show the same number.
         */
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                net.minecraft.world.item.TooltipFlag flag) {
            // The tier is passed as a translation argument, so the language file decides where the
            // number appears.
            tooltip.add(Component.translatable("tooltip.pfmicroverse.key", tier).withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }
}
