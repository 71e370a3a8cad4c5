// Stand-in for Minecraft: RegistryAccess (all registries are built in here).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The access over the built-in registries; a Level's registryAccess() answers this. */
    RegistryAccess BUILTIN = new RegistryAccess() {};
}
