// Stand-in for AE2: what a storage holds, without an amount.
package appeng.api.stacks;

public abstract class AEKey {}
